/*
 * Runs the splash screen: a logo slides and fades in, then the title fades in and a loading
 * indicator appears, while a countdown of the configured splash time runs. Home opens when the
 * countdown ends or when the user taps the screen, and the launcher finishes itself. Between
 * onCreate and onDestroy it listens on the default EventBus, so that once settings are fetched the
 * first interstitial ad is created and the application's launch hook runs.
 */
package dorbevia.zililoader.ui.launcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import dorbevia.zililoader.BaseApplication
import dorbevia.zililoader.HomeActivity
import dorbevia.zililoader.R
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.json.UiUtils
import dorbevia.zililoader.setting.AdSettings
import dorbevia.zililoader.misc.SettingsFetchedEvent
import dorbevia.zililoader.util.dpToPx
import com.safedk.android.utils.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LauncherActivity : AppCompatActivity() {
    private var remainingSeconds = 0L
    private var countDownTimer: CountDownTimer? = null

    private fun startCountdown(time: Long) {
        // The time is in seconds and is turned into milliseconds with one tick per second, e.g. 3
        // gives a 3000 ms timer.
        countDownTimer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 2400 ms left gives 2 + 1 = 3.
                remainingSeconds = millisUntilFinished / 1000 + 1
            }

            override fun onFinish() {
                remainingSeconds = 0
                startHomeActivity()
            }
        }.start()
    }

    private fun initServices() {
        try {
            AdSettings.fetchRemoteConfig()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupClickListeners() {
        // Tapping the splash skips the countdown; startHomeActivity cancels the timer, so the
        // home screen opens only once.
        findViewById<View>(R.id.splashRoot).setOnClickListener {
            startHomeActivity()
            // Only this tap path shows the first interstitial; a countdown that runs out opens
            // home without it.
            AdManager.showFirstInterstitialAd()
        }
    }

    private fun startLogoAnimation() {
        // Final y of the logo, e.g. a 2000 px screen with 90 dp at 270 px gives 730.
        val target = UiUtils.getScreenHeight() / 2 - 90.dpToPx()
        // Posting queues the block behind the view's first layout, so the y values set here are
        // not reset by it.
        findViewById<ImageView>(R.id.splashActivityImage).post {
            val title = findViewById<TextView>(R.id.splashActivityTitle)
            title.y = (UiUtils.getScreenHeight() / 2).toFloat()
            val image = findViewById<ImageView>(R.id.splashActivityImage)
            image.visibility = View.VISIBLE
            ValueAnimator.ofFloat(0.5F, 1.0F).apply {
                addUpdateListener {
                    val animatedValue = it.animatedValue as Float
                    // The logo starts at half the target (365 for a 730 target) and half opacity;
                    // the overshoot interpolator pushes the value briefly past 1.0 before it
                    // settles on the target.
                    image.y = target * animatedValue
                    image.alpha = animatedValue
                }
                interpolator = OvershootInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        showSplashViews()
                    }
                })
                duration = 2500
                start()
            }
        }
    }

    private fun showSplashViews() {
        findViewById<TextView>(R.id.splashActivityTitle).visibility = View.VISIBLE
        ValueAnimator.ofFloat(0f, 1F).apply {
            addUpdateListener {
                val alpha = it.animatedFraction
                val title = findViewById<TextView>(R.id.splashActivityTitle)
                title.alpha = alpha
            }
            duration = 1500
            start()
        }
        // The loading container appears at once, while the title is still fading in.
        findViewById<LinearLayoutCompat>(R.id.loadingContainer).visibility = View.VISIBLE
    }

    private fun startHomeActivity() {
        // Cancelling stops onFinish from opening home a second time after a tap.
        countDownTimer?.cancel()
        startActivityLogged(this, Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Registering before initServices lets a settings event posted during the fetch call reach
        // onSettingUpdate.
        EventBus.getDefault().register(this)

        // Initialize services
        initServices()

        // Start countdown and animation
        startCountdown(AdSettings.getSplashTime().toLong())
        startLogoAnimation()
        setupClickListeners()
    }

    override fun onDestroy() {
        // Unregistering stops events from reaching the destroyed activity; the countdown stops too.
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
        super.onDestroy()
    }

    @Subscribe
    fun onSettingUpdate(settingUpdateEvent: SettingsFetchedEvent) {
        // With the default thread mode, this runs on the thread that posted the event.
        AdManager.createFirstInterstitialAd(this)
        BaseApplication.getInstance().onAppLaunch()
    }

    companion object {
        /** Logs the call, then starts [intent] from [activity]; a null intent is ignored. */
        @JvmStatic
        fun startActivityLogged(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
