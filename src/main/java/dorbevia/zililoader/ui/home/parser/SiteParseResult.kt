package dorbevia.zililoader.ui.home.parser

import android.content.Context
import dorbevia.zililoader.model.TikTokBean

/**
 * Reads a checked page: callback tells whether the page could be read, onVideoSelected gets the
 * video that the user picks in the result dialog.
 */
abstract class SiteParseResult {
    /**
     * callback and onVideoSelected may be null.
     */
    abstract fun parseShareHtml(
        context: Context,
        link: String,
        html: String,
        callback: ((Boolean) -> Unit)?,
        onVideoSelected: ((TikTokBean) -> Unit)?
    )
}
