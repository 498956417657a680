/*
 * Shows the settings screen: once the base class has set up the activity, it fills in the
 * toolbar's title, back icon and colour, and writes the installed package's version into the
 * version text.
 */
package dorbevia.zililoader.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import dorbevia.zililoader.BaseToolbarActivity
import dorbevia.zililoader.R

/**
 * Settings screen: a titled toolbar with back, and the app's version.
 */
class SettingActivity : BaseToolbarActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(R.string.settings)
        mToolbar.setNavigationIcon(R.drawable.ic_back)
        setToolbarColor(R.color.colorPrimary)
        // With no versionName the helper returns "", so the text is formatted with an empty
        // version.
        findViewById<TextView>(R.id.version).text = getString(R.string.version, VersionHelper.getVersionName(this))
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
