package dorbevia.zililoader.ui.home.loader.checker

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Renders the page in the given WebView with JavaScript on, then reads the rendered HTML back
 * through a JavaScript interface and goes on as LinkChecker does.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebPageChecker(private val webView: WebView) : Checker {
    /**
     * State of the one check in progress. callback turns null once the check has reported or been
     * cancelled, so a later onHtml or error is dropped.
     */
    private var link = ""
    private var callback: CheckCallback? = null

    init {
        webView.settings.javaScriptEnabled = true
        // Registered before any load, so pages reach it as window.HtmlReader; the name must match
        // the script in onPageFinished.
        webView.addJavascriptInterface(HtmlReader(), "HtmlReader")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Runs in the page and sends the rendered HTML to HtmlReader.onHtml.
                view.loadUrl("javascript:window.HtmlReader.onHtml(document.documentElement.outerHTML)")
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors for subresources such as images do not fail the check.
                if (request.isForMainFrame) {
                    callback?.onCheckFailed(link)
                    // Cleared so an onHtml from the same load reports nothing more.
                    callback = null
                }
            }
        }
    }

    inner class HtmlReader {
        /**
         * Called by the page's script on a background thread; the HTML is handled on the main one,
         * once per check.
         */
        @JavascriptInterface
        fun onHtml(html: String?) {
            webView.post {
                // callback is read and cleared on the main thread, so each check reports at most
                // once.
                val current = callback ?: return@post
                callback = null
                current.onPageFetched(link, html)
            }
        }
    }

    override fun check(link: String, callback: CheckCallback) {
        this.link = link
        this.callback = callback
        callback.onCheckStart(link)
        webView.loadUrl(link)
    }

    override fun cancel() {
        // Cleared first so a page that still finishes reports nothing.
        callback = null
        webView.stopLoading()
    }
}
