package dorbevia.zililoader.ui.home.exit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dorbevia.zililoader.R
import dorbevia.zililoader.ViewIds
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.settings.AdSettings
import dorbevia.zililoader.base.dialog.BaseDialogFragment

class ExitPanelDialog : BaseDialogFragment() {
    /**
     * Readable from outside, but set only through setExitCallback.
     */
    var callback: (() -> Unit)? = null
        private set

    private fun dismissSafely() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.exit_panel_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reuses the result dialog's show event name.
        Analytics.logEvent("check_result_show")

        // Confirming only invokes the callback and does not dismiss; the callback decides what
        // happens to the dialog.
        requireView().findViewById<TextView>(ViewIds.confirm_exit).setOnClickListener {
            callback?.invoke()
        }
        requireView().findViewById<TextView>(ViewIds.cancel_exit).setOnClickListener {
            dismissSafely()
        }

        // The banner loads only when the ad settings allow it, leaving the container empty
        // otherwise.
        if (AdSettings.AdStateChecker.shouldShowBanner()) {
            AdManager.showBanner(
                requireContext(),
                requireView().findViewById<FrameLayout>(ViewIds.banner_container),
                "YOUR_BANNER_PLACEMENT_ID"
            )
        }
    }

    fun setExitCallback(cb: () -> Unit) {
        callback = cb
    }
}
