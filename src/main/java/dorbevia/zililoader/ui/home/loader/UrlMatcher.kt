/*
 * Case-insensitive substring tests that sort links by site; a URL containing several keywords
 * matches each test.
 */
package dorbevia.zililoader.ui.home.loader

object UrlMatcher {
    fun isMojLink(url: String): Boolean {
        return url.contains("moj", true)
    }

    fun isMxtakatakLink(url: String): Boolean {
        return url.contains("mxtakatak", true)
    }

    fun isZiliLink(url: String): Boolean {
        return url.contains("zili", true)
    }

}
