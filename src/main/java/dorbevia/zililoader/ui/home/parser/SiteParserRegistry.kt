package dorbevia.zililoader.ui.home.parser

import dorbevia.zililoader.ui.home.loader.UrlMatcher

/**
 * One kept parser per site, so each can dismiss the result dialog it showed last.
 */
object SiteParserRegistry {
    /**
     * Kept as fields rather than made per call. AppTest resets these two by field name through
     * reflection, so a rename breaks the tests.
     */
    private val videoPageParser = VideoPageParser()
    private val windowStateParser = WindowStateParser()

    /**
     * Tested in the order LoaderCore routes links; null when no parser reads the link's site.
     */
    fun find(link: String): SiteParseResult? = when {
        UrlMatcher.isZiliLink(link) -> videoPageParser
        // Moj and Mxtakatak links share one parser.
        UrlMatcher.isMojLink(link) || UrlMatcher.isMxtakatakLink(link) -> windowStateParser
        else -> null
    }
}
