/*
 * Builds the download folder path. On Android Q and above it is downloadFolder under the app's
 * external Movies directory, falling back to filesDir when that directory is null. On earlier
 * versions it is downloadFolder under rootPath.
 */
package dorbevia.zililoader

import android.content.Context
import android.os.Build
import android.os.Environment

object DownloadPaths {

    var rootPath = Environment.getExternalStorageDirectory().absolutePath

    var downloadFolder = "ZiliDownloader"

    fun getDownloadPath(context: Context): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        "${context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath ?: context.filesDir.absolutePath}/$downloadFolder"
    } else {
        "$rootPath/$downloadFolder"
    }

}
