/*
 * Checks the downloaded list on the home screen and in its own activity. It covers newest rows
 * first, rows marked read when the tab is shown, the empty image, the item menu's share, save and
 * delete, the rate dialog after a delete, opening the player, and a single list subscription after
 * recreation. Rows are stored through storeRow with real files, and each wait polls the database
 * or the views while the looper runs.
 */
package dorbevia.zililoader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.roughike.bottombar.BottomBar
import dorbevia.zililoader.ui.download.downloaded.DownloadedFragment
import dorbevia.zililoader.ui.download.downloaded.DownloadedListActivity
import dorbevia.zililoader.ui.download.downloaded.DownloadedListAdapter
import dorbevia.zililoader.ui.play.VideoPlayActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

class DownloadedListTest : AppTest() {
    private fun list(activity: androidx.fragment.app.FragmentActivity): RecyclerView {
        // Finds the activity's first DownloadedFragment. Its recyclerView holds a header at
        // position 0, then one view per row.
        val fragment = activity.supportFragmentManager.fragments.first { it is DownloadedFragment }
        return fragment.requireView().findViewById(R.id.recyclerView)
    }

    /** Waits for the stored rows, then gives the row views after the header. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Both the adapter data and the laid-out children must match, with one extra child for the
        // header; for example, 2 rows need 3 children.
        waitFor("$count rows") { (list.adapter as DownloadedListAdapter).data.size == count && list.childCount == count + 1 }
        return (1..count).map { list.getChildAt(it) }
    }

    private fun pick(row: View, label: String) {
        // The row's more button opens a popup menu, and the item is chosen by its shown title.
        row.findViewById<View>(R.id.more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == label }
        menu.performIdentifierAction(item.itemId, 0)
    }

    /**
     * Reads every stored row on the io scheduler, blocking until done.
     */
    private fun stored() = dao().getAllDownloads().subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun rowsShowNewestFirstAndAreMarkedReadWhenTheTabIsShown() {
        // Times 1 and 2 make new.mp4 the newer row, so it shows first.
        storeRow("old.mp4", 1)
        storeRow("new.mp4", 2)
        val home = startHome()
        val rows = rows(list(home), 2)
        assertEquals(listOf("new.mp4", "old.mp4"), rows.map { texts(it)[0] })
        assertEquals(View.GONE, home.findViewById<View>(R.id.iv_empty).visibility)
        // Showing the home tab leaves the rows unread; only selecting the tab at position 1 marks
        // them all read.
        assertTrue(stored().all { it.readState == 0 })

        home.findViewById<BottomBar>(R.id.bottom_bar).getTabAtPosition(1).performClick()
        waitFor("rows marked read") { stored().all { it.readState == 1 } }
    }

    @Test
    fun noRowsShowsTheEmptyImage() {
        val home = startHome()
        waitFor("the empty image") { home.findViewById<View>(R.id.iv_empty).visibility == View.VISIBLE }
    }

    @Test
    fun itemMenuSharesSavesToTheAlbumAndDeletes() {
        val info = storeRow("clip.mp4", 1)
        val home = startHome()
        val row = rows(list(home), 1)[0]

        pick(row, "Share")
        // Share starts a chooser around ACTION_SEND, with a content uri for the file and a read
        // grant.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.dorbevia.fileprovider.fileprovider/files/clip.mp4", uri.toString())
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        pick(row, "Save to album")
        // The copy in the public Movies folder has the 1024 bytes that storeRow wrote.
        waitFor("the saved toast") { ShadowToast.getTextOfLatestToast() == "Saved to album" }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4")
        assertEquals(1024L, saved.length())

        pick(row, "Delete")
        // Advances the main looper by 400 ms so delayed work after the delete runs, then polls
        // until both the row and the file are gone.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        waitFor("the row and file to go") { stored().isEmpty() && !File(info.localPath).exists() }
        assertEquals(0, (list(home).adapter as DownloadedListAdapter).data.size)
    }

    @Test
    fun rateDialogShowsOnceAfterADeleteAndItsAnswerIsRemembered() {
        storeRow("clip.mp4", 1)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        pick(rows(list(controller.get()), 1)[0], "Delete")
        // The rate dialog appears on resume after a delete, and its negative button stores sp_rate
        // as true.
        controller.pause().resume()
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rate.isShowing)
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(app.getSharedPreferences("pref", Activity.MODE_PRIVATE).getBoolean("sp_rate", false))

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        waitFor("the deleted row to go") { stored().isEmpty() }
        // ShadowDialog is reset so the check below sees only dialogs from the new activity. With
        // sp_rate stored, a second delete shows no AlertDialog.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The row is stored after the activity is set up and still appears, so the list follows
        // changes to the table.
        storeRow("other.mp4", 2)
        pick(rows(list(again.get()), 1)[0], "Delete")
        again.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
    }

    @Test
    fun rowWithItsFileOpensThePlayerAndAMissingFileToasts() {
        val clip = storeRow("clip.mp4", 1)
        val gone = storeRow("gone.mp4", 2)
        // gone.mp4 is the newer row, so its missing file is row 0 and the older clip is row 1.
        File(gone.localPath).delete()
        val home = startHome()
        val rows = rows(list(home), 2)

        rows[0].performClick()
        assertEquals("file not exist", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        rows[1].performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, intent.component?.className)
        // The intent carries param_position 0 although the clip is the second row in the list.
        assertEquals(0, intent.getIntExtra("param_position", -1))
        // The player built from that intent plays the clip's path and shows the clip's name as the
        // toolbar title.
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        val media = player.findViewById<PlayerView>(R.id.videoView).player!!.currentMediaItem!!
        assertEquals(clip.localPath, media.playbackProperties!!.uri.toString())
        assertEquals("clip.mp4", player.mToolbar.title)
    }

    @Test
    fun downloadedListScreenShowsTheListUnderItsTitledToolbar() {
        storeRow("clip.mp4", 1)
        val controller = Robolectric.buildActivity(DownloadedListActivity::class.java).setup()
        assertEquals("Downloaded", controller.get().mToolbar.title)
        // 1024 bytes is far below one megabyte, about 0.001, so with two decimals it shows as
        // 0.00M.
        assertEquals(listOf("clip.mp4", "0.00M", "More"), texts(rows(list(controller.get()), 1)[0]))
        // After recreation there is a single fragment, and once the old subscription is released
        // there is exactly one table observer.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is DownloadedFragment })
        rows(list(controller.get()), 1)
        waitFor("one list observer") { tableObservers() == 1 }
    }
}
