/*
 * Base for the app's Robolectric tests. Before each test, resetApp clears the process-wide
 * singletons, counters, parser dialogs and remote config defaults through reflection, and grants
 * the storage permissions. After each test, the HTTP server is stopped if one was started. The
 * helpers start the home screen, store download rows backed by real files, serve pages locally,
 * read texts from views, and pump the main looper while background threads finish.
 */
package dorbevia.zililoader

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.room.InvalidationTracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import dorbevia.zililoader.ads.AdLimiter
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.db.database.AppDataBase
import dorbevia.zililoader.ui.home.HomePageFragment
import dorbevia.zililoader.ui.home.parser.SiteParserRegistry
import dorbevia.zililoader.ui.play.DownloadListHolder
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * What the tests share: the app's process-wide objects set back before each test (Robolectric
 * keeps statics between tests), a local HTTP server, and waiting for background work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var server: HttpServer? = null

    val app: BaseApplication
        get() = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    fun resetApp() {
        (staticField(AppDataBase::class.java, "instance").get(null) as AppDataBase?)?.close()
        // The old database is closed on the line before, because once this field is cleared it can
        // no longer be reached.
        staticField(AppDataBase::class.java, "instance").set(null, null)
        staticField(DownloadListHolder::class.java, "holder").set(null, null)
        listOf("loadFailureCount", "clickCount", "splashRequestTimeCount").forEach {
            staticField(AdLimiter::class.java, it).set(null, 0)
        }
        listOf("firstInterstitialAd", "secondInterstitialAd").forEach { staticField(AdManager::class.java, it).set(null, null) }
        // The registry keeps its parsers for the whole process, so only each parser's last result
        // dialog is cleared.
        listOf("videoPageParser", "windowStateParser").forEach {
            val parser = staticField(SiteParserRegistry::class.java, it).get(null)
            parser.javaClass.getDeclaredField("bottomSheetDialogFragment").apply { isAccessible = true }.set(parser, null)
        }
        // Empty defaults keep ad flags set by an earlier test from carrying over.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun staticField(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    /** Serves each path with its handler on 127.0.0.1; returns the base url. */
    fun serve(vararg routes: Pair<String, (HttpExchange) -> Unit>): String {
        // Port 0 lets the system choose a free port, which is read back to build the url.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets requests be handled at the same time instead of one after another.
        http.executor = Executors.newCachedThreadPool()
        // use closes each exchange after its handler runs, even when the handler throws.
        routes.forEach { (path, handler) -> http.createContext(path) { exchange -> exchange.use(handler) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun HttpExchange.reply(body: ByteArray, type: String = "text/html") {
        responseHeaders.add("Content-Type", type)
        // The length header is sent before the body and must equal the number of bytes written.
        sendResponseHeaders(200, body.size.toLong())
        responseBody.write(body)
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 60 seconds. Each round idles the main looper so work posted from
        // background threads runs, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * The looper is idled after setup so work posted during start-up has run before the test
     * looks.
     */
    fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
        ShadowLooper.idleMainLooper()
    }

    /**
     * Looked up on each call, so it reaches the database instance in use after resetApp.
     */
    fun dao() = AppDataBase.getInstance().downloadDao()

    /** The observers of the database's tables: one for each live query subscription. */
    fun tableObservers(): Int = InvalidationTracker::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }
        .get(AppDataBase.getInstance().invalidationTracker).let { it.javaClass.getMethod("size").invoke(it) as Int }

    /** Stores a row for a file that the test writes. */
    fun storeRow(name: String, time: Long, read: Int = 0, bytes: Int = 1024): DownloadInfo {
        // The file gets the given number of zero bytes, 1024 by default, so size texts can be
        // checked.
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(bytes)) }
        val info = DownloadInfo(fileName = name, localPath = file.absolutePath, downloadTime = time, readState = read)
        // The insert runs on the io scheduler and blocks until done; the id it returns becomes the
        // row's recordId.
        info.recordId = dao().insertDownload(info).subscribeOn(Schedulers.io()).blockingGet()
        return info
    }

    /** A page whose head script assigns window._state, naming one video at videoUrl. */
    fun statePage(videoUrl: String) = """<html><head><script>
window._state = {"router":{"params":{"video_id":"v1"}},"entities":{"v1":{"owner_name":"Ann","desc":"A clip","thumbnail":"//img/c.png","content_url_orig":"","content_url":"$videoUrl"}}}
</script></head><body></body></html>"""

    fun homePage(home: HomeActivity) = home.supportFragmentManager.fragments.first { it is HomePageFragment }.requireView()

    /** Types the link and taps the check button. */
    fun check(home: HomeActivity, link: String) {
        homePage(home).findViewById<EditText>(R.id.input_link).setText(link)
        homePage(home).findViewById<View>(R.id.rl_check).performClick()
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree. Groups are walked child by child, depth first.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
