/*
 * Exercises the ad flow on the home screen: the native ad dialog and the request count it raises,
 * and AdLimiter's daily limits on requests, load failures and clicks. It also covers banners
 * placed by remote config flags and the first interstitial shown on a page change. Flags are set
 * as the JSON default of the remote config key "ad", which resetApp empties before each test.
 */
package dorbevia.zililoader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dorbevia.zililoader.ads.AdLimiter
import dorbevia.zililoader.ads.NativeAdDialog
import dorbevia.zililoader.json.SpUtils
import dorbevia.zililoader.ui.home.exit.ExitPanelDialog
import dorbevia.zililoader.ui.launcher.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Locale

class AdsTest : AppTest() {
    private fun adFlags(json: String) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ad" to json))

    /**
     * Each shown interstitial is read back from the log under the MaxInterstitialAd tag.
     */
    private fun shownInterstitials() = ShadowLog.getLogsForTag("MaxInterstitialAd").map { it.msg }

    @Test
    fun nativeAdDialogShowsOnHomeAndItsCloseLoadsTheNext() {
        val home = startHome()
        val dialog = home.supportFragmentManager.findFragmentByTag("NativeAdDialog") as NativeAdDialog
        assertEquals(listOf("Ad", "Close"), texts(dialog.requireView()))
        // Opening home requested one ad, so the stored count is 1.
        assertEquals(1, SpUtils.getSplashRequestTimes())

        // Closing removes the dialog after a looper step and requests the next ad, raising the
        // count to 2.
        dialog.requireView().findViewById<View>(R.id.closeLayout).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(home.supportFragmentManager.findFragmentByTag("NativeAdDialog"))
        assertEquals(2, SpUtils.getSplashRequestTimes())
    }

    @Test
    fun homeShowingTheNativeAdDialogCanBeRecreated() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("NativeAdDialog") is NativeAdDialog)
    }

    @Test
    fun noNativeAdIsRequestedOnceTheLimiterRefuses() {
        // A stored count of 8 makes the limiter refuse, so no dialog shows and the count stays at
        // 8.
        SpUtils.setSplashRequestTimes(8)
        val home = startHome()
        assertNull(home.supportFragmentManager.findFragmentByTag("NativeAdDialog"))
        assertEquals(8, SpUtils.getSplashRequestTimes())
    }

    @Test
    fun adLimiterCountsRequestsPerDayAndRefusesAtItsLimits() {
        // Starting at 6, one request stores 7 under today's yyyy-MM-dd key in the "pref" file, and
        // interstitials are still allowed. The next request makes 8, and they are refused.
        SpUtils.setSplashRequestTimes(6)
        AdLimiter.addSplashRequestTimeCount()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
        assertEquals(7, app.getSharedPreferences("pref", Activity.MODE_PRIVATE).getInt(today, 0))
        assertTrue(AdLimiter.canShowInterstitialAd())
        AdLimiter.addSplashRequestTimeCount()
        assertFalse(AdLimiter.canShowInterstitialAd())

        // The stored count is zeroed by hand because resetApp clears only the limiter's static
        // counters. After that, one load failure is still allowed and a second refuses.
        SpUtils.setSplashRequestTimes(0)
        resetApp()
        AdLimiter.countLoadFailure()
        assertTrue(AdLimiter.canShowInterstitialAd())
        AdLimiter.countLoadFailure()
        assertFalse(AdLimiter.canShowInterstitialAd())

        resetApp()
        // Two clicks still allow an interstitial; a third refuses.
        repeat(2) { AdLimiter.countClick() }
        assertTrue(AdLimiter.canShowInterstitialAd())
        AdLimiter.countClick()
        assertFalse(AdLimiter.canShowInterstitialAd())
    }

    @Test
    fun bannersShowOnlyWhereTheirFlagsAllow() {
        app.getSharedPreferences("pref", Activity.MODE_PRIVATE).edit().putBoolean("sp_help_hide", true).commit()
        // Opens a fresh home, presses back to bring up the exit panel, and returns the child
        // counts of the home banner container and the panel's banner container.
        fun banners(): Pair<Int, Int> {
            val home = startHome()
            home.onBackPressed()
            ShadowLooper.idleMainLooper()
            val panel = home.supportFragmentManager.findFragmentByTag("ExitPanelDialog") as ExitPanelDialog
            return homePage(home).findViewById<ViewGroup>(R.id.adContainer).childCount to
                panel.requireView().findViewById<ViewGroup>(R.id.banner_container).childCount
        }
        // Each flag fills only its own container: the home page flag gives 1 to 0, the other page
        // flag gives 0 to 1.
        adFlags("""{"banner_home_page":1}""")
        assertEquals(1 to 0, banners())
        adFlags("""{"banner_other_page":1}""")
        assertEquals(0 to 1, banners())
    }

    @Test
    fun firstInterstitialLoadedBySplashShowsOnPageChangeOnlyWhenOn() {
        // With the flag on, the launcher loads the first interstitial, and moving the pager to
        // page 1 shows it exactly once.
        adFlags("""{"interstitial_ad_on":1}""")
        Robolectric.buildActivity(LauncherActivity::class.java).create()
        startHome().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals(listOf("shown YOUR_INTERSTITIAL_AD_UNIT_ID"), shownInterstitials())

        resetApp()
        // The log is cleared so the earlier show does not count. With the flag off, the same steps
        // show nothing.
        ShadowLog.clear()
        adFlags("""{"interstitial_ad_on":0}""")
        Robolectric.buildActivity(LauncherActivity::class.java).create()
        startHome().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertTrue(shownInterstitials().isEmpty())
    }
}
