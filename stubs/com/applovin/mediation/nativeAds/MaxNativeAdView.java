/*
 * Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: no network; the SDK is ready at
 * once and every load completes at once with a blank ad, a plain view marked "Ad".
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A blank native ad. */
public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, 400));
    }
}
