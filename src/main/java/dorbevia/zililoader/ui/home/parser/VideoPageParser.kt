/*
 * Pulls a video link, cover image and uploader avatar and name out of a page's HTML with Jsoup,
 * and reports failure through the callback when no video source is found. On success it reports
 * true, replaces any result dialog this parser showed before with a new CheckResultDialog, and
 * hands the picked video back as a TikTokBean. The last dialog shown is kept in a field so that
 * the next parse can dismiss it.
 */
package dorbevia.zililoader.ui.home.parser

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import dorbevia.zililoader.dialog.BaseDialogFragment
import dorbevia.zililoader.model.TikTokBean
import dorbevia.zililoader.ui.home.result.CheckResultDialog
import dorbevia.zililoader.ui.home.result.CheckingResultModel
import dorbevia.zililoader.ui.home.result.VideoData
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Reads the video, cover and uploader info from the player markup of a video page.
 */
class VideoPageParser :SiteParseResult(){
    private var bottomSheetDialogFragment: BaseDialogFragment? = null

    override fun parseShareHtml(
        context: Context,
        link: String,
        html: String,
        callback: ((Boolean) -> Unit)?,
        onVideoSelected: ((TikTokBean) -> Unit)?
    ) {
        try {
            val doc: Document = Jsoup.parse(html)
            val realVideo = doc.select("video.video-player__video")
            // Only the first matching video element counts; a missing element and an empty src
            // both end the parse as a failure.
            val videoUrl = realVideo.getOrNull(0)?.attr("src")

            if (videoUrl.isNullOrEmpty()) {
                callback?.invoke(false)
                return
            }
            val cover_url = doc.select("img.video-player__cover").getOrNull(0)?.attr("src")
            val conInfo = doc.select("div.main-content__user-info").first()
            // Elements.attr reads the first matched img that has a src, while text() below joins
            // the text of every span in the block with spaces; both stay null when the block is
            // absent.
            val avatar = conInfo?.select("img")?.attr("src")
            val nick = conInfo?.select("span")?.text()

            val resultModel = CheckingResultModel(
                videoCover = cover_url,
                avatar = avatar,
                nickname = nick,
                desc = "@Share From Zili",
                videoList =  mutableListOf(VideoData(url = videoUrl))
            )

            if (context is AppCompatActivity) {
                callback?.invoke(true)
                bottomSheetDialogFragment?.dismissAllowingStateLoss()

                val checkResultDialog = CheckResultDialog().apply {
                    setData(resultModel) {
                        val videoUrl = if (it.url.startsWith("//")) "https:" + it.url else it.url
                        val videoCover = (resultModel.videoCover ?: "").let { cover ->
                            if (cover.startsWith("//")) "https:$cover" else cover
                        }
                        onVideoSelected?.invoke(
                            TikTokBean(-1, link, "", videoUrl, videoCover)
                        )
                    }
                }
                checkResultDialog.show(context.supportFragmentManager)
                bottomSheetDialogFragment = checkResultDialog
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
