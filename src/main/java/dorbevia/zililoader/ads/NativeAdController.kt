/*
 * Prefetches one native ad through a MAX loader, shows it in a NativeAdDialog, and on dismissal
 * destroys it and prefetches the next. loadNativeAd and showNativeAdDialog share the held view,
 * the ad and the loading flag: a held view or a load in flight blocks new loads, and a missing
 * view makes showing a no-op. Each attempt counts against AdLimiter, and failures and clicks feed
 * back into it.
 */
package dorbevia.zililoader.ads

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import dorbevia.zililoader.setting.AdSettings

class NativeAdController {
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var nativeAd: MaxAd? = null
    private var isNativeAdLoading = false
    private var nativeAdView: MaxNativeAdView? = null
    private var nativeAdDialog: DialogFragment? = null

    fun loadNativeAd(context: Context) {
        // Returns when native ads are disabled or the limiter refuses; both must allow the load.
        if (!AdSettings.prefetchSplashAd() || !AdLimiter.canShowInterstitialAd()) {
            return
        }
        // At most one ad is held or loading at a time.
        if (nativeAdView != null || isNativeAdLoading) {
            return
        }
        if (nativeAdLoader == null) {
            nativeAdLoader = MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID", context)
        }
        isNativeAdLoading = true
        // The request is counted before its result is known, so failed loads still raise the
        // persisted total.
        AdLimiter.addSplashRequestTimeCount()
        nativeAdLoader?.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Destroys a previously held ad before the new one replaces it.
                if (nativeAd != null) {
                    nativeAdLoader?.destroy(nativeAd!!)
                }
                Log.d("ad_tag", "onNativeAdLoaded")
                nativeAd = ad
                isNativeAdLoading = false
                this@NativeAdController.nativeAdView = nativeAdView
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                AdLimiter.countLoadFailure()
                isNativeAdLoading = false
            }
            override fun onNativeAdClicked(ad: MaxAd) {
                AdLimiter.countClick()
            }
        })
        nativeAdLoader?.loadAd()
    }

    fun showNativeAdDialog(activity: AppCompatActivity) {
        if (nativeAdView == null) {
            return
        }
        if (nativeAdDialog != null && nativeAdDialog!!.isVisible) {
            return
        }
        // The view is detached from any earlier parent before the dialog adds it to its own
        // container.
        val parent = nativeAdView!!.parent as? ViewGroup
        parent?.removeView(nativeAdView)
        nativeAdDialog = NativeAdDialog.showDialog(activity, nativeAdView) {

            // The view must be cleared before loadNativeAd runs, because a non-null view would
            // block the reload.
            nativeAdView = null
            if (nativeAd != null) {
                nativeAdLoader?.destroy(nativeAd!!)
                nativeAd = null
            }
            loadNativeAd(activity)
        }
    }
}
