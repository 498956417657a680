/*
 * Shows the holder's items as a full-screen vertical pager of video pages, opening at the index
 * passed in the intent. onCreate reads that index, then setupViews lets the window extend into the
 * cutout, styles the toolbar, builds one VideoPlayFragment per item and attaches the adapter.
 * position then tracks the selected page, so the page change listener can pause the page being
 * left and resume the page being entered.
 */
package dorbevia.zililoader.ui.play

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import dorbevia.zililoader.BaseToolbarActivity
import dorbevia.zililoader.R
import fr.castorflex.android.verticalviewpager.VerticalViewPager

class VideoPlayActivity : BaseToolbarActivity() {

    override fun getLayoutResId() = R.layout.activity_video_play

    override fun isFullscreen() = true

    /**
     * Index of the current page; it starts from the intent extra and changes on each page change.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readIntentPosition()

        setupViews()
    }

    private fun readIntentPosition() {
        intent?.let {
            // A missing extra gives 0, the first item.
            position = it.getIntExtra("param_position", 0)
        }
    }

    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Let the content extend into the display cutout area
            val window = this.window
            val attrs = window.attributes
            try {
                val cls = attrs.javaClass
                // The field is reached by reflection; any failure is caught silently and the
                // window keeps its default cutout handling.
                val layoutInDisplayCutoutMode = cls.getField("layoutInDisplayCutoutMode")
                layoutInDisplayCutoutMode.set(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
                //一.带刘海区域，显示内容
                window.attributes = attrs
            } catch (e: Exception) {
            }
        }

        this.setToolbarBackground(resources.getDrawable(R.drawable.slide_video_toolbar_bg))
        this.setStatusBarBackground(resources.getDrawable(R.drawable.slide_video_statusbar_bg))

        mToolbar.setNavigationIcon(R.drawable.ic_back)

        val items = DownloadListHolder.instance.items

        val builder = VideoPagerAdapter.Builder(this.supportFragmentManager)

        // One fragment per item index, so page index, fragment index and item index in the holder
        // all match. After recreation the pager shows the fragments it restored under its tags, so
        // those are the ones listed.
        items.indices.forEach {
            // The tag is built from the pager's view id and the item index, for example index 2
            // looks up "android:switcher:<id>:2"; only when no fragment has that tag is a new one
            // created.
            builder.addFragment(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.verticalViewPager}:$it")
                ?: VideoPlayFragment.newInstance(it))
        }

        val adapter = builder.build()

        findViewById<VerticalViewPager>(R.id.verticalViewPager).adapter = adapter

        findViewById<VerticalViewPager>(R.id.verticalViewPager).setCurrentItem(position)

        // Keeps one page alive on each side, so neighbouring fragments already hold a prepared
        // player before they are shown.
        findViewById<VerticalViewPager>(R.id.verticalViewPager).setOffscreenPageLimit(1)

        findViewById<VerticalViewPager>(R.id.verticalViewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageSelected(position: Int) {
                // A reselect of the current page does nothing. Otherwise both indices go into
                // builder.fragments, which is the adapter's own list; for example, moving from
                // page 3 to page 4 pauses fragment 3, resumes fragment 4 and stores 4.
                if (this@VideoPlayActivity.position != position) {
                    val prevFragment = builder.fragments[this@VideoPlayActivity.position] as VideoPlayFragment

                    prevFragment.pausePlayback()

                    val nextFragment = builder.fragments[position] as VideoPlayFragment

                    nextFragment.resumePlayback()

                    this@VideoPlayActivity.position = position
                }
            }
        })
    }

}
