/*
 * Checks the parameters of logged events. Switching to page 1 logs tab_change with the selected
 * index, the app version, the model and the SDK level.
 */
package dorbevia.zililoader

import android.os.Build
import androidx.viewpager.widget.ViewPager
import dorbevia.zililoader.analytics.Analytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : AppTest() {
    /** The last event that the analytics stand-in logged ("name Bundle[{key=value, ...}]"). */
    private fun lastEvent(): Pair<String, Map<String, String>> {
        // The log message is split once at the Bundle marker, then its pairs are split at ", " and
        // each pair at its first "=".
        val (name, params) = ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg.split(" Bundle[{", limit = 2)
        return name to params.removeSuffix("}]").split(", ").associate { it.substringBefore("=") to it.substringAfter("=") }
    }

    @Test
    fun eventsCarryTheCallersValuesAndTheDeviceFields() {
        startHome().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val (name, params) = lastEvent()
        assertEquals("tab_change", name)
        assertEquals("1", params["selected"])
        assertEquals("1.0", params["app_version"])
        assertEquals(Build.MODEL, params["model"])
        assertEquals(Build.VERSION.SDK_INT.toString(), params["OS_VERSION"])

        // The caller's OS value "other" comes out as "Android", so the device fields override the
        // caller's values.
        Analytics.logEvent("mine") { putString("OS", "other") }
        assertEquals("mine" to "Android", lastEvent().let { it.first to it.second["OS"] })
    }
}
