/*
 * Base activity that places each subclass's layout under a shared toolbar and a status bar spacer
 * view. onCreate chooses the fullscreen or the normal root layout from isFullscreen, appends the
 * toolbar layout to base_root, and sizes the spacer to the status bar height. It then installs the
 * toolbar as the support action bar with its title hidden. The subclass layout from getLayoutResId
 * goes into base_content when fullscreen, or below the toolbar in base_root otherwise. mToolbar
 * and mStatusBar are lateinit, so the color and background helpers work only after this onCreate
 * has run.
 */
package dorbevia.zililoader

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import dorbevia.zililoader.json.StatusBarUtils

abstract class BaseToolbarActivity : AppCompatActivity() {

    protected fun inflateToolbarLayout(): View {
        // Inflated with a null parent, so the XML root's layout params are dropped and the later
        // addView decides the size.
        return LayoutInflater.from(this).inflate(R.layout.layout_toolbar, null)
    }

    protected fun setStatusBarBackground(drawable: Drawable) {
        mStatusBar.background = drawable
    }

    protected fun setToolbarBackground(drawable: Drawable) {
        mToolbar.background = drawable
    }

    protected fun setToolbarColor(@ColorRes colorRes: Int) {
        val color = ContextCompat.getColor(this, colorRes)
        mToolbar.setBackgroundColor(color)
        mStatusBar.setBackgroundColor(color)
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    open fun isFullscreen(): Boolean {
        return false
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mToolbar : Toolbar

    lateinit var mStatusBar : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullscreen()) {
            setContentView(R.layout.activity_base_toolbar_fullscreen)
        } else {
            setContentView(R.layout.activity_base_toolbar)
        }

        findViewById<ViewGroup>(R.id.base_root).addView(inflateToolbarLayout())

        val appbar = findViewById<LinearLayout>(R.id.appbar)

        mStatusBar = findViewById(R.id.status_bar)
        // Set during onCreate, before the first layout pass, so the new height is used when the
        // spacer is first measured.
        mStatusBar.layoutParams.height = StatusBarUtils.getStatusBarHeight(this@BaseToolbarActivity)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        if (isFullscreen()) {
            findViewById<ViewGroup>(R.id.base_content).addView(layoutInflater.inflate(getLayoutResId(), null, false))
        } else {
            // A height of 0 with weight 1 makes the content fill the vertical space the toolbar
            // leaves; the weight only takes effect if base_root is a LinearLayout.
            findViewById<ViewGroup>(R.id.base_root).addView(
                layoutInflater.inflate(getLayoutResId(), null, false),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            )
        }

        // Runs the normal back handling and then finishes the activity, even if that handling did
        // not.
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
            finish()
        }
    }

}
