/*
 * Wraps one video URL, which is handed to the selection callback.
 */
package dorbevia.zililoader.ui.home.result

data class VideoData(val url: String)
