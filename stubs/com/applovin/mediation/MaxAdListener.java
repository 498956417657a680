/*
 * Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: no network; the SDK is ready at
 * once and every load completes at once with a blank ad, a plain view marked "Ad".
 */
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
