package dorbevia.zililoader.ui.home.loader.checker

/**
 * Fetches a link's page and hands it to the callback.
 */
interface Checker {
    fun check(link: String, callback: CheckCallback)
    fun cancel()
}
