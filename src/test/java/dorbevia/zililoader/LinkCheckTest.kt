/*
 * Drives a link check end to end. A local HTTP server from serve answers the share page and the
 * video, the home screen checks the link, and the result dialog opens. Picking the high quality
 * then starts a download that shows in the home page's list. sendVideo splits the body at a
 * CountDownLatch, so a test can act while a download is exactly half done and then finish it
 * through a range request. JUnit makes a new instance for each test, so each test has its own
 * latch and video URL. downloadListeners reads the downloader's listeners by reflection, so tests
 * can show that the listeners are back to their earlier set once a download ends or is removed.
 */
package dorbevia.zililoader

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpExchange
import com.tonyodev.fetch2.Fetch
import dorbevia.zililoader.ui.home.HomeLoadingListAdapter
import dorbevia.zililoader.ui.home.loader.checker.WebPageChecker
import dorbevia.zililoader.ui.home.result.CheckResultDialog
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class LinkCheckTest : AppTest() {
    /**
     * The byte values cycle through 0 to 250, so the two halves differ: byte 0 is 0, while byte
     * 4096 is 4096 % 251 = 80. A missing or misplaced half therefore fails the content check.
     */
    private val video = ByteArray(8192) { (it % 251).toByte() }
    /**
     * Holds back the second half of the first response until a test counts it down.
     */
    private val gate = CountDownLatch(1)
    /**
     * Set once the server's base is known, because the state page must name the video's full URL;
     * the page handler reads it at request time.
     */
    private var serverVideo = ""

    /** Sends the first half of the video, then waits for the gate; a range request gets the rest. */
    private fun sendVideo(exchange: HttpExchange) {
        val range = exchange.requestHeaders.getFirst("Range")
        if (range != null) {
            // Only the open form "bytes=N-" is parsed; "bytes=4096-" gives from = 4096 and a 206
            // reply of 8192 - 4096 = 4096 bytes.
            val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
            exchange.sendResponseHeaders(206, (video.size - from).toLong())
            exchange.responseBody.write(video, from, video.size - from)
            return
        }
        // The full length is declared but only 4096 bytes are sent first, so the client sees
        // progress 50 and then waits.
        exchange.sendResponseHeaders(200, video.size.toLong())
        exchange.responseBody.write(video, 0, 4096)
        // The flush gets the first half to the client before the handler blocks on the gate.
        exchange.responseBody.flush()
        // The wait times out after 60 seconds, so a test that never counts down still lets the
        // handler end.
        gate.await(60, TimeUnit.SECONDS)
        exchange.responseBody.write(video, 4096, 4096)
    }

    /** The listeners that the downloader calls. */
    private fun downloadListeners() = (Fetch::class.java.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as Map<*, *>)
        .values.flatMap { Fetch::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(it) as Set<*> }

    /**
     * The nullable cast gives null until the dialog's fragment has been added.
     */
    private fun dialog(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("CheckResultDialog") as CheckResultDialog?

    private fun openResult(home: HomeActivity, base: String): View {
        check(home, "$base/moj/v1")
        // The dialog opens only after the page has been fetched, so its view is polled.
        waitFor("the result dialog") { dialog(home)?.view != null }
        return dialog(home)!!.requireView()
    }

    /** Picks the video of a moj page, served by the given handler; gives the downloading list. */
    private fun pickTheVideo(video: (HttpExchange) -> Unit): RecyclerView {
        // The page handler reads serverVideo on each request, so setting it on the next line,
        // before any check runs, is early enough.
        val base = serve("/moj" to { it.reply(statePage(serverVideo).toByteArray()) }, "/video.mp4" to video)
        serverVideo = "$base/video.mp4"
        val home = startHome()
        // Picking high quality adds the video as a row in the downloading list.
        openResult(home, base).findViewById<View>(R.id.video_quality_high).performClick()
        return homePage(home).findViewById(R.id.recyclerView)
    }

    /** Picks the video and waits until its download is half done; gives the list. */
    private fun downloadHalfTheVideo(): RecyclerView = pickTheVideo(::sendVideo).also { list ->
        waitFor("half the video") { (list.adapter as HomeLoadingListAdapter).data.firstOrNull()?.progress == 50 }
    }

    @Test
    fun mojLinkOpensTheResultWithNicknameAndDescription() {
        val base = serve("/moj" to { it.reply(statePage("/video.mp4").toByteArray()) })
        val result = openResult(startHome(), base)
        assertEquals("Ann", result.findViewById<TextView>(R.id.nickname).text)
        assertEquals("A clip", result.findViewById<TextView>(R.id.desc).text)
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.video_quality_high).visibility)
    }

    @Test
    fun pagesWithoutStateOrVideoEndInTheInitialState() {
        // Swapping the empty content_url entry for another key gives a state page that has no
        // video URL at all.
        val noVideo = statePage("").replace("\"content_url\":\"\"", "\"other\":1")
        // The moj page has a script but no state to read.
        val base = serve("/moj" to { it.reply("<html><head><script>var a = 1</script></head></html>".toByteArray()) },
            "/mxtakatak" to { it.reply(noVideo.toByteArray()) })
        val home = startHome()
        for (link in listOf("$base/moj/v1", "$base/mxtakatak/v1")) {
            check(home, link)
            val button = homePage(home).findViewById<TextView>(R.id.btn_show)
            assertEquals("Checking…", button.text)
            // Each failure brings the button back to its initial text; after both links, the test
            // checks that neither failure left a dialog or a row.
            waitFor("the initial state") { button.text == "Check link" }
        }
        assertNull(dialog(home))
        assertEquals(0, homePage(home).findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun ziliPageReadBackThroughTheWebViewOpensTheResult() {
        val home = startHome()
        val web = homePage(home).findViewById<WebView>(R.id.webview)
        // The WebView is shadowed and only records loads, so nothing is fetched from this address;
        // the test supplies the page's HTML itself.
        check(home, "http://127.0.0.1:1/zili/v1")
        assertEquals("http://127.0.0.1:1/zili/v1", shadowOf(web).lastLoadedUrl)
        // The page-finished callback is invoked by hand, and the checker answers by loading a
        // javascript: URL that passes the page's HTML to the HtmlReader interface.
        shadowOf(web).webViewClient.onPageFinished(web, "http://127.0.0.1:1/zili/v1")
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:window.HtmlReader.onHtml("))

        val html = """<video class="video-player__video" src="//cdn/v.mp4"></video>
            <div class="main-content__user-info"><img src="a.png"><span>Bob</span></div>"""
        (shadowOf(web).getJavascriptInterface("HtmlReader") as WebPageChecker.HtmlReader).onHtml(html)
        // The dialog's fragment transaction runs only when the looper is idled.
        ShadowLooper.idleMainLooper()
        val result = dialog(home)!!.requireView()
        assertEquals("Bob", result.findViewById<TextView>(R.id.nickname).text)
        // The page has no description, so the dialog shows this fixed text instead.
        assertEquals("@Share From Zili", result.findViewById<TextView>(R.id.desc).text)
    }

    @Test
    fun pickedVideoDownloadsWithProgressPauseAndResumeAndIsStored() {
        // Taken before any download, so it can be compared with the set after the download ends.
        val listeners = downloadListeners()
        val list = downloadHalfTheVideo()
        val adapter = list.adapter as HomeLoadingListAdapter
        // Half of the 8192 bytes have arrived: progress 50.
        assertEquals(50, list.getChildAt(0).findViewById<ProgressBar>(R.id.progress_bar).progress)
        val bean = adapter.data[0]
        // Pressing the state button during a download pauses it, and the state becomes 1.
        list.getChildAt(0).findViewById<View>(R.id.download_state).performClick()
        assertEquals(1, bean.downloadState)
        // The gate opens while the download is paused; after the short wait, the file still holds
        // only the first 4096 bytes.
        gate.countDown()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(4096L, File(bean.filePath).length())
        // Resuming sets the state back to 0, and the rest of the video is served to a range
        // request from byte 4096.
        list.getChildAt(0).findViewById<View>(R.id.download_state).performClick()
        assertEquals(0, bean.downloadState)

        waitFor("the download to finish") { ShadowToast.getTextOfLatestToast() == "Download finished" }
        // A finished download leaves the downloading list.
        assertEquals(0, adapter.itemCount)
        // The whole file matches byte for byte, so the two halves were joined in order.
        assertTrue(video.contentEquals(File(bean.filePath).readBytes()))
        waitFor("the stored row") {
            // The row is written some time after the toast, so the table is polled;
            // subscribeOn(Schedulers.io()) runs each query on an io thread.
            dao().getAllDownloads().subscribeOn(Schedulers.io()).blockingGet().singleOrNull()?.fileName == bean.fileName
        }
        assertTrue(bean.fileName.endsWith(".mp4"))
        // The same listeners as before the download, so none added for it remain.
        assertEquals(listeners, downloadListeners())
    }

    @Test
    fun removeStopsTheDownload() {
        val listeners = downloadListeners()
        val list = downloadHalfTheVideo()
        val adapter = list.adapter as HomeLoadingListAdapter
        val bean = adapter.data[0]

        // Remove is pressed while the file holds its first half.
        list.getChildAt(0).findViewById<View>(R.id.download_remove).performClick()
        waitFor("the row to leave") { adapter.itemCount == 0 }
        // Opening the gate after the removal shows that nothing more is written: the file stays at
        // 4096 bytes and no row is stored.
        gate.countDown()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(4096L, File(bean.filePath).length())
        assertTrue(dao().getAllDownloads().subscribeOn(Schedulers.io()).blockingGet().isEmpty())
        assertEquals(listeners, downloadListeners())
    }

    @Test
    fun aVideoUrlThatAnswersAnErrorLeavesTheRowInTheErrorStateWithTheErrorsName() {
        // A 404 with length -1 sends no body, so the download fails.
        val list = pickTheVideo { it.sendResponseHeaders(404, -1) }
        // The toast shows the error's name as it stands.
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "REQUEST_NOT_SUCCESSFUL" }
        // State 2 marks the error, and the row's button shows the start icon.
        assertEquals(2, (list.adapter as HomeLoadingListAdapter).data.single().downloadState)
        val state = list.getChildAt(0).findViewById<ImageView>(R.id.download_state)
        assertEquals(R.drawable.ic_start_download, shadowOf(state.drawable).createdFromResId)
    }
}
