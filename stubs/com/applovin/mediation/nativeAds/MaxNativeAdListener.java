/*
 * Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: no network; the SDK is ready at
 * once and every load completes at once with a blank ad, a plain view marked "Ad".
 */
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public abstract class MaxNativeAdListener {
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdClicked(MaxAd ad) {
    }
}
