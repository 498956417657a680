package dorbevia.zililoader.ui.home.loader

import dorbevia.zililoader.model.TikTokBean

/**
 * Callbacks for actions on a loaded result; URL, title and tag events carry strings, the rest the
 * whole bean.
 */
interface ResultActionListener {
    fun onUrlCopied(item: String)
    fun onResultShown(item: TikTokBean)
    fun onTitleClicked(item: String)
    fun onTagClicked(item: String)
    fun onItemLongPressed(item: TikTokBean)
    fun onItemDownloaded(item: TikTokBean)
    fun onItemShared(item: TikTokBean)
    fun onItemDeleted(item: TikTokBean)
}
