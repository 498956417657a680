/*
 * Shows the result of a link check as a dialog. setData stores the parsed model and a selection
 * callback, and onViewCreated reads them to fill the cover, avatar, nickname and description. It
 * reveals up to two quality cards, one for each of the first two entries of the video list.
 * Tapping a card passes its VideoData to the callback, closes the dialog and logs a per-quality
 * event.
 */
package dorbevia.zililoader.ui.home.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import dorbevia.zililoader.R
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.json.ImageLoader
import dorbevia.zililoader.dialog.BaseDialogFragment
import dorbevia.zililoader.util.dpToPx

class CheckResultDialog : BaseDialogFragment() {
    /**
     * Null until setData runs; if it is still null, the images load from empty strings, the texts
     * are set to null and no card is revealed.
     */
    private var model: CheckingResultModel? = null
    private var callback: ((VideoData) -> Unit)? = null

    private fun dismissSafely() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getExtraView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_result_check_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logEvent("check_result_show")

        // The last argument is 5 dp converted to pixels; a missing cover URL becomes an empty
        // string.
        ImageLoader.loadImage(requireContext(), requireView().findViewById(R.id.cover), model?.videoCover ?: "",5.dpToPx().toInt())
        ImageLoader.loadCroppedImage(
            requireContext(),
            requireView().findViewById(R.id.avatar),
            model?.avatar ?: "",
        )

        requireView().findViewById<TextView>(R.id.nickname).text = model?.nickname
        requireView().findViewById<TextView>(R.id.desc).text = model?.desc

        // Index 0 fills the high card. With an empty or null list, neither card is made visible
        // here, so both keep the visibility their layout defines.
        model?.videoList?.getOrNull(0)?.let { videoData ->

            val highQualityCard: CardView =
                requireView().findViewById<CardView>(R.id.video_quality_high).apply {
                    visibility = View.VISIBLE
                }
            requireView().findViewById<TextView>(R.id.video_quality_high_content).apply {
                text = resources.getString(R.string.download)
            }

            highQualityCard.setOnClickListener(
                HighQualityClickListener(
                    videoData, this
                )
            )
        }

        // Index 1 fills the middle card, so a list of three or more shows only its first two
        // entries.
        model?.videoList?.getOrNull(1)?.let { videoData ->

            val middleQualityCard: CardView =
                requireView().findViewById<CardView>(R.id.video_quality_middle).apply {
                    visibility = View.VISIBLE
                }
            requireView().findViewById<TextView>(R.id.video_quality_middle_content).apply {
                text = resources.getString(R.string.download)
            }

            middleQualityCard.setOnClickListener(
                MiddleQualityClickListener(
                    videoData, this
                )
            )
        }
    }

    /**
     * Only stores the values; because onViewCreated reads them once, this must run before the view
     * is created for the content to appear.
     */
    fun setData(checkingResultModel: CheckingResultModel, selectedCallback: (VideoData) -> Unit) {
        this.model = checkingResultModel
        this.callback = selectedCallback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nested inside the dialog so it can reach the private callback and dismissSafely; the
     * callback runs before the dialog closes.
     */
    private class HighQualityClickListener(
        private val item: VideoData,
        private val dialog: CheckResultDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.callback?.invoke(item)
            dialog.dismissSafely()
            Analytics.logEvent("check_result_click_high")
        }
    }

    private class MiddleQualityClickListener(
        private val item: VideoData,
        private val dialog: CheckResultDialog
    ) : View.OnClickListener {
        /**
         * Logs its own event name, so the two clicks are told apart in analytics.
         */
        override fun onClick(v: View?) {
            dialog.callback?.invoke(item)
            dialog.dismissSafely()
            Analytics.logEvent("check_result_click_middle")
        }
    }
}
