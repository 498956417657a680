/*
 * Tests the launcher's countdown, the tap that skips it, and that a destroyed launcher starts
 * nothing, moving the clock with ShadowLooper.idleMainLooper. nextStarted reads the next intent
 * that the application started, or null if there is none. Remote-config defaults set with
 * setDefaultsAsync feed AdSettings, which reads JSON values to switch the ad flags and set the
 * splash time. A flag is checked off when its value is not 1, and the splash time falls back when
 * the JSON cannot be parsed.
 */
package dorbevia.zililoader

import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dorbevia.zililoader.setting.AdSettings
import dorbevia.zililoader.ui.launcher.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SplashTest : AppTest() {
    /**
     * Each call consumes one started intent, so a later call sees only later starts.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun countdownOpensHomeWhenItEnds() {
        // Sets a splash time of 2 seconds.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("common" to """{"splash_time":2}"""))
        // Only created: showing the splash runs its logo animation, whose frames move the clock on.
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).create().get()
        // After 1 of the 2 seconds, nothing has started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(nextStarted())
        // Another 2 seconds, 3 in all, passes the end of the countdown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(HomeActivity::class.java.name, nextStarted())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tapOpensHomeAtOnce() {
        // Here the splash is fully shown; the tap comes before the clock is run, so the countdown
        // has not ended.
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.splashRoot).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted())
        assertTrue(splash.isFinishing)
        // Six seconds on, longer than the countdown, no second home has started, so the tap also
        // stopped the countdown.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertNull(nextStarted())
    }

    @Test
    fun aSplashClosedBeforeTheCountdownEndsOpensNothing() {
        // The launcher is destroyed before its countdown can end.
        Robolectric.buildActivity(LauncherActivity::class.java).create().destroy()
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertNull(nextStarted())
    }

    @Test
    fun remoteValuesSwitchTheFlagsAndBadJsonGivesTheDefaults() {
        val config = FirebaseRemoteConfig.getInstance()
        config.setDefaultsAsync(mapOf(
            "ad" to """{"banner_home_page":1,"banner_other_page":1,"interstitial_ad_on":1,"interstitial_video_ad_on":1}""",
            "common" to """{"splash_time":3}"""))
        assertTrue(AdSettings.isBannerHomePageOn() && AdSettings.isBannerOtherPageOn())
        assertTrue(AdSettings.isInterstitialAdOn() && AdSettings.isInterstitialVideoAdOn())
        // The splash time is read from the common JSON: 3.
        assertEquals(3, AdSettings.getSplashTime())

        // A value of 2 leaves the banner flag off, and common JSON that cannot be parsed gives a
        // splash time of 5.
        config.setDefaultsAsync(mapOf("ad" to """{"banner_home_page":2}""", "common" to "{not json"))
        assertFalse(AdSettings.isBannerHomePageOn())
        assertEquals(5, AdSettings.getSplashTime())
        // Ad JSON that cannot be parsed turns off each flag checked here.
        config.setDefaultsAsync(mapOf("ad" to "[1,"))
        assertFalse(AdSettings.isInterstitialAdOn() || AdSettings.isBannerOtherPageOn())
    }
}
