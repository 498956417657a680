package dorbevia.zililoader.json

import android.content.Context

object StatusBarUtils {
    /**
     * The system's status bar height in pixels, 0 when the system defines none.
     */
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the resource does not exist, hence the check below.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
