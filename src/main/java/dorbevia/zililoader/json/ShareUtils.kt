/*
 * Reads clipboard text, shows and hides the soft keyboard, and hands a video file to the system
 * share sheet through Share2. shareVideo builds a FileProvider content URI on Android 7.0 (API 24)
 * and later, and a file URI on older versions.
 */
package dorbevia.zililoader.json

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.FileProvider
import gdut.bsx.share2.Share2
import java.io.File

object ShareUtils {
    /**
     * Gives "" when there is no clipboard service, no clip, zero items, or a first item without
     * text; only the first item is read.
     */
    fun getClipboardText(context: Context): String {
        return (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.takeIf { it.hasPrimaryClip() && (it.primaryClip?.itemCount ?: 0) > 0 }
            ?.primaryClip?.getItemAt(0)?.text
            ?.toString() ?: ""
    }

    fun toggleSoftInput(view: View) {
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun shareVideo(context: Context, filePath: String) {
        // Only an empty or null path is rejected, with a toast; whether the file exists is not
        // checked.
        if (TextUtils.isEmpty(filePath)) {
            UiUtils.showToast("file no exit")
            return
        }

        val file = File(filePath)
        val uri: Uri
        val intent = Intent(Intent.ACTION_VIEW)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException for files outside its configured paths.
            uri = FileProvider.getUriForFile(
                context, "com.dorbevia.fileprovider.fileprovider", file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            uri = Uri.fromFile(file)
        }

        // The context is passed only when it is an Activity; any other context becomes null.
        Share2.Builder(context as? Activity).apply {
            setContentType("video/*")
            setShareFileUri(uri)
            setTitle("Share Video")
        }.build().shareBySystem()
    }
}
