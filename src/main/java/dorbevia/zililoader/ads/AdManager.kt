/*
 * Places MAX banner views into containers and manages two interstitial slots, each created once,
 * reloaded when not ready, and shown only when ready. A create method must run before its show
 * method, since showing a slot that was never created does nothing, and each create is skipped
 * when its AdSettings switch is off. The two slots share no state, and their listeners only log
 * load results.
 */
package dorbevia.zililoader.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import dorbevia.zililoader.setting.AdSettings

object AdManager {
    private var firstInterstitialAd: MaxInterstitialAd? = null
    private var secondInterstitialAd: MaxInterstitialAd? = null

    fun showBannerAd(context: Context, container: ViewGroup, adId: String) {
        // A container that already has children is left alone, so repeated calls don't stack
        // banner views.
        if (container.childCount != 0) {
            return
        }
        val bannerAd = MaxAdView(adId, context)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        bannerAd.layoutParams = ViewGroup.LayoutParams(width, height)
        container.addView(bannerAd)
        bannerAd.loadAd()
    }

    fun createFirstInterstitialAd(context: Context) {
        if (!AdSettings.isInterstitialAdOn()) {
            return
        }
        if (firstInterstitialAd == null) {
            // The context is cast to Activity, so a non-Activity context throws ClassCastException
            // here; the instance is then kept and reused on later calls.
            firstInterstitialAd = MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", context as Activity)
            firstInterstitialAd!!.setListener(FirstInterstitialAdListener())
        }
        // A load is requested only when no ad is ready, so repeated create calls keep an already
        // loaded ad.
        firstInterstitialAd?.let {
            if (!it.isReady) {
                it.loadAd()
            }
        }
    }

    fun createSecondInterstitialAd(context: Context) {
        if (!AdSettings.isInterstitialVideoAdOn()) {
            return
        }
        if (secondInterstitialAd == null) {
            secondInterstitialAd = MaxInterstitialAd("YOUR_SECOND_INTERSTITIAL_AD_UNIT_ID", context as Activity)
            secondInterstitialAd!!.setListener(SecondInterstitialAdListener())
        }
        secondInterstitialAd?.let {
            if (!it.isReady) {
                it.loadAd()
            }
        }
    }

    fun showFirstInterstitialAd() {
        firstInterstitialAd?.let {
            // If the ad isn't ready, the call does nothing; nothing here reloads after display, so
            // another create call is needed for the next ad.
            if (it.isReady) {
                it.showAd()
            }
        }
    }

    fun showSecondInterstitialAd() {
        secondInterstitialAd?.let {
            if (it.isReady) {
                it.showAd()
            }
        }
    }

    /**
     * Only load success and failure are logged; the display, hide, click and display-failure
     * callbacks do nothing, and AdLimiter isn't updated.
     */
    class FirstInterstitialAdListener : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd?) {
            Log.d("AdMobManager", "Interst onAdLoaded.")
        }

        override fun onAdDisplayed(ad: MaxAd?) {

        }

        override fun onAdHidden(ad: MaxAd?) {
        }

        override fun onAdClicked(ad: MaxAd?) {
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
            Log.d("AdMobManager", "Interst onAdLoadFailed. ${error?.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        }
    }

    class SecondInterstitialAdListener : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd?) {
            Log.d("AdMobManager", "Interst1 onAdLoaded.")
        }

        override fun onAdDisplayed(ad: MaxAd?) {

        }

        override fun onAdHidden(ad: MaxAd?) {
        }

        override fun onAdClicked(ad: MaxAd?) {
        }

        override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
            Log.d("AdMobManager", "Interst1 onAdLoadFailed. ${error?.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        }
    }
}
