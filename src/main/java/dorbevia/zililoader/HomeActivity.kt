/*
 * The main screen, a two-page ViewPager (home page and downloaded list) kept in step with a
 * BottomBar. The screen also has a settings button and a badge on the second tab that counts the
 * download records in the database. onCreate sets the layout, starts the badge subscription, logs
 * app_start and wires the views. It then asks BaseApplication to load a native ad and to show its
 * dialog on this activity. Pressing back opens ExitPanelDialog, and only that dialog's exit
 * callback finishes the activity.
 */
package dorbevia.zililoader

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.db.database.AppDataBase
import dorbevia.zililoader.json.StatusBarUtils
import dorbevia.zililoader.ui.download.downloaded.DownloadedFragment
import dorbevia.zililoader.ui.home.HomePageFragment
import dorbevia.zililoader.ui.home.exit.ExitPanelDialog
import dorbevia.zililoader.ui.setting.SettingActivity

import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.OnTabSelectListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class HomeActivity : AppCompatActivity() {
    private var badgeSubscription: Subscription? = null

    private fun observeBadgeCount() {
        // observeAll is queried on the io scheduler and delivered on the main thread, so onNext
        // can update views directly.
        AppDataBase.getInstance()
            .downloadDao()
            .observeAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<DownloadInfo>> {
                // Under Reactive Streams rules an error ends the stream, so after one the badge
                // keeps its last count.
                override fun onError(t: Throwable?) {
                }

                override fun onSubscribe(s: Subscription?) {
                    // Requests without limit so every emission from the database stream is
                    // delivered; kept so that onDestroy can cancel it.
                    badgeSubscription = s
                    s?.request(Long.MAX_VALUE)
                }

                override fun onNext(t: List<DownloadInfo>?) {
                    // Tab 1 matches page 1, DownloadedFragment, and a null list shows 0. For
                    // example, three stored records give a badge of 3.
                    findViewById<BottomBar>(R.id.bottom_bar).getTabAtPosition(1).setBadgeCount(t?.size ?: 0)
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Besides logging app_start, this starts the badge observer. It must run once per onCreate,
     * because a second call would overwrite badgeSubscription and leave the first subscription
     * uncancelled.
     */
    private fun setupAnalytics() {
        observeBadgeCount()
        Analytics.logEvent("app_start")
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.setting_button).setOnClickListener {
            SettingActivity.start(this)
        }
        // Pad the top container by the status bar height, if known; a height of zero or less gives
        // null and skips the padding step.
        StatusBarUtils.getStatusBarHeight(this@HomeActivity)
            .takeIf {
                it > 0
            }?.run {
                findViewById<LinearLayout>(R.id.top_container).apply {
                    post {
                        // this@run is the positive status bar height passed on by takeIf; post
                        // applies the padding in a later main-thread message.
                        setPadding(0, this@run, 0, 0)
                    }
                }
            }
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = HomePagerAdapter(supportFragmentManager)
        findViewById<BottomBar>(R.id.bottom_bar).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelected(i: Int) {
                // Ignores i and reads the position back from getCurrentTabPosition, in a posted
                // message that runs after this callback returns.
                findViewById<BottomBar>(R.id.bottom_bar).post {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = findViewById<BottomBar>(R.id.bottom_bar).getCurrentTabPosition()
                }
            }

        })
        // Added after the adapter above is set, so this listener does not fire for that first
        // assignment, only for later adapter changes.
        viewPager.addOnAdapterChangeListener(object : ViewPager.OnAdapterChangeListener {
            override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
                findViewById<BottomBar>(R.id.bottom_bar).selectTabAtPosition(viewPager.currentItem)
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Every page change, whether by swipe or by tab, selects the matching tab, calls
            // AdManager.showFirstInterstitialAd and logs tab_change with the new position.
            override fun onPageSelected(position: Int) {
                findViewById<BottomBar>(R.id.bottom_bar).selectTabAtPosition(position)
                AdManager.showFirstInterstitialAd()
                Analytics.logEvent("tab_change") {
                    putInt("selected", position)
                }
            }

        })
    }


    override fun onBackPressed() {
        ExitPanelDialog().apply {
            setExitCallback { finish() }
        }.show(supportFragmentManager)
    }

    class HomePagerAdapter(manager: FragmentManager)
        : FragmentPagerAdapter(manager) {

        /**
         * Both fragments are created with the adapter, and getItem hands back these same
         * instances. Position 0 is the home page and position 1 the downloaded list, so getCount
         * is 2.
         */
        private val fragments = mutableListOf<Fragment>().apply {
            add(HomePageFragment())
            add(DownloadedFragment())
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupAnalytics()
        setupViews()
        // Both calls go to BaseApplication's single NativeAdController: the first asks it to load
        // a native ad, and the second asks it to show its dialog on this activity.
        BaseApplication.getInstance().onAppLaunch()
        BaseApplication.getInstance().notifyActivity(this)

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Cancelling stops the database stream from delivering counts into this destroyed
        // activity's views.
        badgeSubscription?.cancel()
        super.onDestroy()
    }

}
