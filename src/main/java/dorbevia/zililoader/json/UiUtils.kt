/*
 * UI helpers built on the application context: a confirmation dialog, dp-to-pixel conversion,
 * screen height and short toasts.
 */
package dorbevia.zililoader.json

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import dorbevia.zililoader.BaseApplication

object UiUtils {
    fun showConfirmDialog(
        activity: Activity,
        title: String = "", content: String = "",
        positiveBtn: String = "确认", negativeBtn: String = "取消",
        cancelable: Boolean = true,
        callback: ((Boolean, Boolean) -> Unit)? = null
    ): AlertDialog? {
        // Returns null and shows nothing when the activity is finishing.
        if (activity.isFinishing) return null
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle(title)
        if (!TextUtils.isEmpty(content)) {
            alertDialog.setMessage(content)
        }
        // An empty label leaves that button out. The positive button calls back (true, false), the
        // negative one (false, true).
        if (!TextUtils.isEmpty(positiveBtn)) {
            alertDialog.setPositiveButton(positiveBtn) { _: DialogInterface, _: Int ->
                callback?.invoke(true, false)
            }
        }
        if (!TextUtils.isEmpty(negativeBtn)) {
            alertDialog.setNegativeButton(negativeBtn) { _: DialogInterface, _: Int ->
                callback?.invoke(false, true)
            }
        }
        // When cancelable, closing the dialog by back press or an outside touch does not call the
        // callback.
        alertDialog.setCancelable(cancelable)
        val dialog = alertDialog.create()
        dialog.show()
        return dialog
    }

    fun dp2px(dp: Float): Int {
        val displayMetrics = BaseApplication.getInstance().resources.displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 获取屏幕的高度
     */
    fun getScreenHeight(): Int {
        return BaseApplication.getInstance().resources.displayMetrics.heightPixels
    }

    fun showToast(message: String?) {
        // Null or empty messages show no toast.
        if (TextUtils.isEmpty(message)) return
        Toast.makeText(BaseApplication.getInstance(), message.toString(), Toast.LENGTH_SHORT).show()
    }
}
