package dorbevia.zililoader

import android.os.Build
import androidx.viewpager.widget.ViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import dorbevia.zililoader.analytics.Analytics
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsTest : AppTest() {
    @Test
    fun eventsCarryTheCallersValuesAndTheDeviceFields() {
        startHome().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val event = FirebaseAnalytics.getInstance(app).events.last()
        val params = event.second
        assertEquals("tab_change", event.first)
        assertEquals(1, params.getInt("selected"))
        assertEquals("1.0", params.getString("app_version"))
        assertEquals(Build.MODEL, params.getString("model"))
        assertEquals(Build.VERSION.SDK_INT, params.getInt("OS_VERSION"))

        Analytics.logEvent("mine") { putString("OS", "other") }
        assertEquals("Android", FirebaseAnalytics.getInstance(app).events.last().second.getString("OS"))
    }
}
