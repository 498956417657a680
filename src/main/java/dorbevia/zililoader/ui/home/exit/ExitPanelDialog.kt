/*
 * Shows an exit confirmation panel as a dialog fragment, with the exit layout supplied through
 * getExtraView. Confirm runs the caller's callback and cancel closes the panel. A banner ad loads
 * into the layout's container when the ad setting allows it.
 */
package dorbevia.zililoader.ui.home.exit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dorbevia.zililoader.R
import dorbevia.zililoader.ads.AdManager
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.setting.AdSettings
import dorbevia.zililoader.dialog.BaseDialogFragment

class ExitPanelDialog : BaseDialogFragment() {
    /**
     * Can be read from outside but is only assigned through setExitCallback; while it is null, the
     * confirm button does nothing.
     */
    var callback: (() -> Unit)? = null
        private set

    /**
     * Uses the state-loss variant so that dismissing after the host has saved its state does not
     * fail; any exception is printed, not rethrown.
     */
    private fun dismissSafely() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getExtraView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.exit_panel_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logEvent("check_result_show")

        // Confirm only invokes the callback; the panel is not dismissed here.
        requireView().findViewById<TextView>(R.id.confirm_exit).setOnClickListener {
            callback?.invoke()
        }
        requireView().findViewById<TextView>(R.id.cancel_exit).setOnClickListener {
            dismissSafely()
        }

        // When the setting is off, the banner container is left as the layout defines it.
        if (AdSettings.isBannerOtherPageOn()) {
            AdManager.showBannerAd(
                requireContext(),
                requireView().findViewById<FrameLayout>(R.id.banner_container),
                "YOUR_BANNER_PLACEMENT_ID"
            )
        }
    }

    fun setExitCallback(cb: () -> Unit) {
        callback = cb
    }
}
