/*
 * Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: no network; the SDK is ready at
 * once and every load completes at once with a blank ad, a plain view marked "Ad".
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;

/** Each loadAd hands the listener a new blank native ad; the loader keeps none, so destroy has nothing to free. */
public class MaxNativeAdLoader {
    private final Context context;
    private MaxNativeAdListener listener;

    /**
     * The ad unit id is ignored here.
     */
    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAd ad = new MaxAd() {
        };
        if (listener != null) {
            listener.onNativeAdLoaded(new MaxNativeAdView(context), ad);
        }
    }

    public void destroy(MaxAd ad) {
    }
}
