/*
 * Finds the head script that assigns JSON to window._state, parses that JSON and reads one video
 * entity from it. The entity is chosen by the video id under router.params, which keys into the
 * entities object. When no script, entity or video URL is found, the callback gets false.
 * Otherwise it gets true, any earlier result dialog from this parser is dismissed, and a new
 * CheckResultDialog is shown and kept. Picking the video hands a TikTokBean with normalized URLs
 * to onVideoSelected.
 */
package dorbevia.zililoader.ui.home.parser

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import dorbevia.zililoader.dialog.BaseDialogFragment
import dorbevia.zililoader.model.TikTokBean
import dorbevia.zililoader.ui.home.result.CheckResultDialog
import dorbevia.zililoader.ui.home.result.CheckingResultModel
import dorbevia.zililoader.ui.home.result.VideoData
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Reads the video info from the JSON assigned to `window._state` in a head script of the page.
 */
class WindowStateParser :SiteParseResult(){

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
            // The first script containing the marker is split into lines, and the first such line
            // has the marker removed, so a line `window._state = {"router":…}` leaves
            // `{"router":…}`.
            val stateJson = doc.select("head").select("script").find {
                it.data().contains("window._state = ")
            }?.data()?.split("\n")?.find {
                it.contains("window._state = ")
            }?.replace("window._state = ", "")

            if (stateJson.isNullOrEmpty()) {
                callback?.invoke(false)
            } else {
                val rootObject = JSONObject(stateJson)
                val router = rootObject.optJSONObject("router")
                // optString gives "" when video_id is absent, so that lookup finds no entity, and
                // video_url ends up null, failing the check below.
                val videoId = router?.optJSONObject("params")?.optString("video_id")

                val entities = rootObject.optJSONObject("entities")
                val resultObject = entities?.optJSONObject(videoId)
                val user_name = resultObject?.optString("owner_name")
                val user_avatar = resultObject?.optString("owner_avatar")
                val desc = resultObject?.optString("desc")
                val cover_url = resultObject?.optString("thumbnail")
                // optString gives "" for a missing key, so an empty original url falls back to content_url
                val video_url = resultObject?.optString("content_url_orig")?.takeIf { it.isNotEmpty() }.let { it ?: resultObject?.optString("content_url") }

                if (video_url.isNullOrEmpty()) {
                    callback?.invoke(false)
                    return
                }

                val resultModel = CheckingResultModel(
                    videoCover = cover_url,
                    avatar = user_avatar,
                    nickname = user_name,
                    desc = desc,
                    videoList = mutableListOf(VideoData(url = video_url))
                )

                // With any other context type, no dialog is shown and the callback is never
                // called.
                if (context is AppCompatActivity) {
                    callback?.invoke(true)
                    bottomSheetDialogFragment?.dismissAllowingStateLoss()

                    val checkResultDialog = CheckResultDialog().apply {
                        setData(resultModel) {
                            // Only values starting with "//" get "https:" prepended; other values,
                            // including an empty cover, are passed on unchanged.
                            val videoUrl = if (it.url.startsWith("//")) "https:" + it.url else it.url
                            val videoCover = (resultModel.videoCover ?: "").let { cover ->
                                if (cover.startsWith("//")) "https:$cover" else cover
                            }
                            onVideoSelected?.invoke(TikTokBean(-1, link, "", videoUrl, videoCover))
                        }
                    }
                    checkResultDialog.show(context.supportFragmentManager)
                    bottomSheetDialogFragment = checkResultDialog

                }
            }
        } catch (e: Exception) {
            // Text after the marker that is not valid JSON makes JSONObject throw; the exception
            // ends up here, and the callback is not called.
            e.printStackTrace()
        }
    }
}
