package dorbevia.zililoader.ui.home.loader.checker

/**
 * Reports a link check: started, the page's HTML (func is told whether a parser could read it),
 * or failed.
 */
interface CheckCallback {
    fun onCheckStart(link: String)
    fun onCheckContent(link: String, html: String, func: ((Boolean) -> Unit)?)
    fun onCheckFailed(link: String)
}
