/*
 * Shows a held native ad view in a full-screen dialog with a transparent window and reports
 * dismissal to the caller. showDialog builds the fragment with the view and callback and shows it
 * through the activity's fragment manager. onViewCreated inflates the layout, puts the view into
 * its container and makes the close layout dismiss the dialog. onDismiss runs the callback after
 * the base dismissal.
 */
package dorbevia.zililoader.ads

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import dorbevia.zililoader.R
import com.applovin.mediation.nativeAds.MaxNativeAdView

/**
 * Holds the ad view and the callback to run on dismissal. Both have defaults, so the fragment
 * manager can re-create the dialog after the activity is re-created; it then has no ad to show.
 */
class NativeAdDialog(
    private val nativeAdView: MaxNativeAdView? = null,
    private val dismissCallback: () -> Unit = {}
) : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_ad_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 设置Dialog的背景为透明色
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The size is set once the dialog exists so the ad covers the whole screen rather than the
        // default dialog width.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This callback lets NativeAdController destroy the shown ad and start the next load.
        dismissCallback()
    }

    private fun setupContent(rootView: View) {
        val nativeAdContainer = rootView.findViewById<FrameLayout>(
            R.id.native_ad_layout
        )
        // The container is cleared first so the view isn't added to it twice, and a null ad leaves
        // it empty.
        nativeAdContainer.removeAllViews()
        nativeAdView?.let { nativeAdContainer.addView(it) }

        rootView.findViewById<LinearLayout>(R.id.closeLayout)
            .setOnClickListener { this.dismiss() }
    }


    companion object {
        fun showDialog(
            activity: AppCompatActivity,
            nativeAdView: MaxNativeAdView?,
            dismissCallback: () -> Unit
        ): DialogFragment {
            // Returned so the caller can check whether the dialog is visible before showing
            // another.
            val fragment = NativeAdDialog(nativeAdView, dismissCallback)
            val fm = activity.supportFragmentManager
            fragment.show(fm, NativeAdDialog::class.java.simpleName)
            return fragment
        }
    }
}
