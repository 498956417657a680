package dorbevia.zililoader.ui.setting

import android.content.Context

object VersionHelper {
    /**
     * The versionName of the installed package, "" when it has none.
     */
    fun getVersionName(context: Context): String {
        // Flags 0: only the basic package info is needed.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
