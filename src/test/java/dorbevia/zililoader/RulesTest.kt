/*
 * Tests the download table's writes by record id through dao(), the window-state parser's choice
 * of video URL, the video-page parser with a missing src and with a null activity, and FileSaver's
 * failure on a missing file. Each query or write is subscribed on the io scheduler and blocked on,
 * so each assertion sees the finished result.
 */
package dorbevia.zililoader

import android.view.View
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.json.FileSaver
import dorbevia.zililoader.model.TikTokBean
import dorbevia.zililoader.ui.home.parser.VideoPageParser
import dorbevia.zililoader.ui.home.parser.WindowStateParser
import dorbevia.zililoader.ui.home.result.CheckResultDialog
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.io.IOException

/** The rules that the jobs rest on: the table's writes and the parsers' edge cases. */
class RulesTest : AppTest() {
    /**
     * Maps every stored row by recordId, so a row can be looked up by its id.
     */
    private fun stored() = dao().getAllDownloads().subscribeOn(Schedulers.io()).blockingGet().associateBy { it.recordId }

    @Test
    fun rowsAreInsertedReplacedUpdatedAndDeletedByTheirRecordId() {
        val a = storeRow("a.mp4", 1)
        val b = storeRow("b.mp4", 2)
        // Ids grow with the order of insertion.
        assertTrue(b.recordId > a.recordId)
        // Inserting with an existing recordId replaces that row rather than adding a third, so the
        // stored names become a2 and b.
        dao().insertDownload(DownloadInfo(recordId = a.recordId, fileName = "a2.mp4")).subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("a2.mp4", "b.mp4"), stored().values.map { it.fileName }.sorted())

        b.fileName = "b2.mp4"
        b.readState = 1
        // The update matches rows by recordId, and afterwards b's stored row equals b with both
        // changed fields.
        dao().updateDownloads(listOf(b)).subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(b, stored()[b.recordId])
        assertEquals("a2.mp4", stored()[a.recordId]!!.fileName)
        // b's readState of 1 keeps it out of the unread rows, leaving only a's id.
        assertEquals(listOf(a.recordId), dao().getUnreadDownloads().blockingFirst().map { it.recordId })

        // A row holding only the recordId is enough for the delete to remove a2.
        dao().deleteDownload(DownloadInfo(recordId = a.recordId)).subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(setOf(b.recordId), stored().keys)
    }

    @Test
    fun windowStatePrefersTheOriginalUrlAndCompletesProtocolRelativeOnes() {
        val home = startHome()
        val picked = mutableListOf<TikTokBean>()
        // The page carries both a content URL and an original URL, each protocol-relative.
        val html = statePage("//cdn/low.mp4").replace("\"content_url_orig\":\"\"", "\"content_url_orig\":\"//cdn/orig.mp4\"")
        // With the home activity given, parsing opens the result dialog, and the callback receives
        // the bean for the quality picked there.
        WindowStateParser().parseShareHtml(home, "link", html, null) { picked += it }
        ShadowLooper.idleMainLooper()
        val dialog = home.supportFragmentManager.findFragmentByTag("CheckResultDialog") as CheckResultDialog
        dialog.requireView().findViewById<View>(R.id.video_quality_high).performClick()
        // The original URL wins over the content URL, and the leading "//" gets "https:" in front.
        assertEquals("https://cdn/orig.mp4", picked.single().videoUrl)
        assertEquals("https://img/c.png", picked.single().coverUrl)
        assertEquals("link", picked.single().link)
    }

    @Test
    fun videoPageWithoutAVideoIsUnreadableAndNoActivityOpensNoDialog() {
        val results = mutableListOf<Boolean>()
        // The first page's video has no src, so the callback gets false; the second has a src, but
        // with no activity the callback is never called, as the single false shows.
        VideoPageParser().parseShareHtml(app, "zili", "<video class=\"video-player__video\"></video>", { results += it }, null)
        VideoPageParser().parseShareHtml(app, "zili", "<video class=\"video-player__video\" src=\"v.mp4\"></video>", { results += it }, null)
        assertEquals(listOf(false), results)
    }

    @Test(expected = IOException::class)
    fun savingAMissingFileToTheAlbumFails() {
        // A path that does not exist must raise IOException.
        FileSaver.save(app, "/missing/clip.mp4", 0L, 0L)
    }
}
