/*
 * Tests the home screen under Robolectric through the helpers it inherits from AppTest. Each test
 * starts a home activity and drives its views by clicks or activity callbacks. It then asserts on
 * view state, started intents, toasts or the fragment manager. Work posted to the main looper is
 * run with ShadowLooper.idleMainLooper, and results that arrive later are polled with waitFor. The
 * tests cover the pager and bottom bar staying in step, the badge tracking stored rows, the
 * settings and exit flows, pasting and checking a link, the help panel, and the storage permission
 * request.
 */
package dorbevia.zililoader

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.roughike.bottombar.BottomBar
import dorbevia.zililoader.ui.home.exit.ExitPanelDialog
import dorbevia.zililoader.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    @Test
    fun pagerAndBottomBarFollowEachOtherAndTheBadgeCountsStoredRows() {
        // Two rows are stored before the home starts, so the badge's first count is 2.
        storeRow("a.mp4", 1)
        storeRow("b.mp4", 2)
        val home = startHome()
        val bar = home.findViewById<BottomBar>(R.id.bottom_bar)
        val pager = home.findViewById<ViewPager>(R.id.view_pager)

        bar.getTabAtPosition(1).performClick()
        // The tab click's page change is posted to the main looper, so the looper is run before
        // the pager is read.
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.currentItem)
        // Setting the pager directly checks the other direction: the bar follows the pager without
        // a looper run.
        pager.currentItem = 0
        assertEquals(0, bar.currentTabPosition)
        // The badge shows the stored-row count as a second text after the tab title; the count may
        // arrive after the home is up, hence the poll.
        waitFor("the badge") { texts(bar.getTabAtPosition(1)) == listOf("Downloaded", "2") }
        // A third row, stored while the home is open, must reach the badge without a restart: 2
        // becomes 3.
        storeRow("c.mp4", 3)
        waitFor("the badge to follow the table") { texts(bar.getTabAtPosition(1)) == listOf("Downloaded", "3") }

        // A second home is opened; together with the first home's two observers, the count reaches
        // four.
        val closed = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitFor("the badge's and the list's table observers") { tableObservers() == 4 }
        // Destroying the second home must remove its two observers, leaving the first home's two;
        // a leaked observer would keep the count at 4 and fail the wait.
        closed.destroy()
        waitFor("a closed home's observers to go") { tableObservers() == 2 }
    }

    @Test
    fun settingButtonOpensSettingsWithTheVersion() {
        val home = startHome()
        home.findViewById<View>(R.id.setting_button).performClick()
        // Under Robolectric the click only records the intent, so the settings activity is built
        // from that intent by hand.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component?.className)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        assertEquals("Settings", settings.mToolbar.title)
        assertEquals("Version 1.0", settings.findViewById<TextView>(R.id.version).text)
    }

    @Test
    fun backOpensTheExitPanelWhereCancelStaysAndConfirmFinishes() {
        val home = startHome()
        // Each back press adds a new panel; its fragment is found by tag only after the looper
        // runs the pending transaction.
        fun openPanel(): View {
            home.onBackPressed()
            ShadowLooper.idleMainLooper()
            return (home.supportFragmentManager.findFragmentByTag("ExitPanelDialog") as ExitPanelDialog).requireView()
        }
        openPanel().findViewById<View>(R.id.cancel_exit).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(home.isFinishing)
        // Cancel must remove the panel, so the second openPanel finds a new fragment and not the
        // old one.
        assertTrue(home.supportFragmentManager.findFragmentByTag("ExitPanelDialog") == null)
        openPanel().findViewById<View>(R.id.confirm_exit).performClick()
        // Confirm finishes the activity at once, with no looper run between.
        assertTrue(home.isFinishing)
    }

    @Test
    fun pasteFillsTheInputAndStartsTheCheck() {
        // The server answers the moj path with a state page, so the check started by the paste has
        // a page to fetch; only the button's text is read here.
        val base = serve("/moj" to { it.reply(statePage("x").toByteArray()) })
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "$base/moj/1"))
        val page = homePage(startHome())
        page.findViewById<View>(R.id.iv_paste).performClick()
        assertEquals("$base/moj/1", page.findViewById<EditText>(R.id.input_link).text.toString())
        // "Checking…" shows that the paste alone starts the check, without a press on the check
        // button.
        assertEquals("Checking…", page.findViewById<TextView>(R.id.btn_show).text)
    }

    @Test
    fun anEmptyLinkGivesTheEmptyToast() {
        // With the input left empty, pressing check gives the toast and starts nothing.
        homePage(startHome()).findViewById<View>(R.id.rl_check).performClick()
        assertEquals("The link is empty", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpPanelCloseIsRememberedAcrossLaunches() {
        val page = homePage(startHome())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_container).visibility)
        page.findViewById<View>(R.id.iv_close_help).performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_container).visibility)
        // A second home starts with the panel already hidden, so the close outlives the first
        // activity.
        assertEquals(View.GONE, homePage(startHome()).findViewById<View>(R.id.ll_container).visibility)
    }

    @Test
    fun checkAsksForStorageFirstAndStartsOnceItIsGranted() {
        // Both storage permissions are denied before the home starts, so the check must ask for
        // them instead of starting.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val base = serve("/moj" to { it.reply(statePage("x").toByteArray()) })
        val home = startHome()
        check(home, "$base/moj/1")
        val button = homePage(home).findViewById<TextView>(R.id.btn_show)
        // The button keeps its initial text while the request is open.
        assertEquals("Check link", button.text)

        val request = shadowOf(home).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        // The grant is recorded in the shadow app, then delivered through
        // onRequestPermissionsResult with every entry granted, as the system would do after the
        // user agrees.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The pending link is then checked without another press.
        assertEquals("Checking…", button.text)
    }
}
