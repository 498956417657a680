/*
 * Keeps one process-wide list of DownloadInfo that the play screen's activity and its page
 * fragments both read by index.
 */
package dorbevia.zililoader.ui.play

import dorbevia.zililoader.data.entity.DownloadInfo

internal class DownloadListHolder private constructor() {
    companion object {

        private var holder: DownloadListHolder? = null

        val instance
            get() = holder ?: synchronized(DownloadListHolder::class) {
                holder = DownloadListHolder()
                holder!!
            }
    }

    val items: MutableList<DownloadInfo> = mutableListOf()

    /**
     * Clears and refills the same list object, so a reference already taken from items sees the
     * new contents.
     */
    fun replaceItems(list: List<DownloadInfo>) {
        items.clear()
        items.addAll(list)
    }
}
