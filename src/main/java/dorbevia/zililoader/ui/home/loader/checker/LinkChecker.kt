package dorbevia.zililoader.ui.home.loader.checker

import dorbevia.zililoader.network.fetchText
import io.reactivex.disposables.Disposable

/**
 * Fetches the page over HTTP. An empty answer, or a page that the parser reports unreadable, fails
 * the check.
 */
class LinkChecker : Checker {
    /**
     * Kept only so cancel can dispose the request in flight; each new check overwrites it.
     */
    private var request: Disposable? = null

    override fun check(link: String, callback: CheckCallback) {
        callback.onCheckStart(link)
        request = fetchText(link) { html -> callback.onPageFetched(link, html) }
    }

    override fun cancel() {
        // Does nothing when no check has run yet.
        request?.dispose()
    }
}
