package dorbevia.zililoader.ui.download.downloaded

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import dorbevia.zililoader.BaseToolbarActivity
import dorbevia.zililoader.R

class DownloadedListActivity : BaseToolbarActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_video_downloaded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // commitAllowingStateLoss lets the commit go through even after state is saved. After
        // recreation the fragment manager restores the fragment, so it is added only the first time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, DownloadedFragment.newInstance(), "DownloadedListFragment")
                .commitAllowingStateLoss()
        }

        val toolbar: Toolbar = mToolbar
        toolbar.setTitle(R.string.downloaded)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        setToolbarColor(R.color.colorPrimary)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen, then the
        // event still goes to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
