package dorbevia.zililoader.ui.home.loader.checker

/**
 * Reports a link check: started, the page's HTML (func is told whether a parser could read it),
 * or failed.
 */
interface CheckCallback {
    fun onCheckStart(link: String)
    /**
     * func may be null; onPageFetched always passes one.
     */
    fun onCheckContent(link: String, html: String, func: ((Boolean) -> Unit)?)
    fun onCheckFailed(link: String)
}

/**
 * Hands a fetched page on: an empty page, or one that the parser reports unreadable, fails the check.
 */
fun CheckCallback.onPageFetched(link: String, html: String?) {
    if (html.isNullOrEmpty()) {
        onCheckFailed(link)
    } else {
        // Only a false answer reports failure; a readable page needs nothing more here.
        onCheckContent(link, html) { success ->
            if (!success) {
                onCheckFailed(link)
            }
        }
    }
}
