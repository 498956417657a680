package dorbevia.zililoader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import dorbevia.zililoader.setting.AdSettings
import dorbevia.zililoader.ui.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app under Robolectric, its host here: the launcher activity, then the main looper
 * through the splash countdown to the home screen. Prints each activity reached and the texts it
 * shows. Not part of the test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Registered before the launcher, so the process lifecycle is ready when the app starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "dorbevia.zililoader.lifecycle-process")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        show(launcher)
        // One second past the countdown, so the home has been started.
        ShadowLooper.idleMainLooper(AdSettings.getSplashTime() + 1L, TimeUnit.SECONDS)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Built from the started intent, as the system would.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        show(home)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped, so only what the screen shows is printed.
        !view.isShown -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
