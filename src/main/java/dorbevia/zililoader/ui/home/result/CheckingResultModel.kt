/*
 * Holds a checked video's display fields, all nullable, and its ordered quality variants.
 */
package dorbevia.zililoader.ui.home.result

data class CheckingResultModel(val videoCover: String?,
                               val avatar: String?,
                               val nickname: String?,
                               val desc: String?,
                               val videoList: List<VideoData>?)
