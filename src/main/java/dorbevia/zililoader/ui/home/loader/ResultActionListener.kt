package dorbevia.zililoader.ui.home.loader

import dorbevia.zililoader.model.TikTokBean

/**
 * Callbacks for a link's check and its download; the check events carry the link, the download
 * events the whole bean.
 */
interface ResultActionListener {
    fun onCheckStarted(item: String)
    fun onDownloadStopped(item: TikTokBean)
    fun onLinkParsed(item: String)
    fun onCheckFailed(item: String)
    fun onDownloadProgress(item: TikTokBean)
    fun onDownloadCompleted(item: TikTokBean)
    fun onDownloadAdded(item: TikTokBean)
    fun onDownloadStarted(item: TikTokBean)
}
