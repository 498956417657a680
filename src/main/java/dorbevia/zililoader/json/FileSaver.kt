package dorbevia.zililoader.json

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

object FileSaver {
    /**
     * Copies the video into the public Movies folder and hands the copy to the media scanner.
     * Blocking: call it off the main thread. Throws when the file is missing or cannot be copied.
     * A createTime above 0 becomes the copy's modification time; the duration is left to the scanner.
     */
    fun save(context: Context, path: String, createTime: Long, duration: Long) {
        val source = File(path)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        // exists() is checked first, so mkdirs runs only for a missing folder; a folder that is
        // missing and cannot be made throws.
        if (!folder.exists() && !folder.mkdirs()) {
            throw IllegalStateException("cannot create $folder")
        }
        // Keeps the source's file name and overwrites a file of that name already in Movies.
        val target = source.copyTo(File(folder, source.name), true)
        if (createTime > 0) {
            target.setLastModified(createTime)
        }
        // The completion callback is null, so the caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), arrayOf("video/*"), null)
    }
}
