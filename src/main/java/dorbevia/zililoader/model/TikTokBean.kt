/*
 * Holds one downloadable video item. The link, title and media and cover URLs are fixed at
 * creation, while downloadId, progress, downloadState, filePath and fileName are var so they can
 * change as a download runs. equals, hashCode and toString cover all nine fields.
 */
package dorbevia.zililoader.model

class TikTokBean(
    var downloadId: Int,
    val link: String,
    val title: String,
    val videoUrl: String,
    val coverUrl: String,
    var progress: Int = 0,
    var downloadState: Int = 0,
    var filePath: String = "",
    var fileName: String = ""
) {
    /**
     * Mutable progress and state take part in equality, so the item's hash changes as it
     * downloads. Keep it out of hashed sets and map keys while it is being updated.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TikTokBean) return false
        if (downloadId != other.downloadId) return false
        if (link != other.link) return false
        if (title != other.title) return false
        if (videoUrl != other.videoUrl) return false
        if (coverUrl != other.coverUrl) return false
        if (progress != other.progress) return false
        if (downloadState != other.downloadState) return false
        if (filePath != other.filePath) return false
        return fileName == other.fileName
    }

    override fun hashCode(): Int {
        var result = downloadId
        result = 31 * result + link.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + progress
        result = 31 * result + downloadState
        result = 31 * result + filePath.hashCode()
        result = 31 * result + fileName.hashCode()
        return result
    }

    override fun toString(): String {
        return "TikTokBean(downloadId=$downloadId, link=$link, title=$title, videoUrl=$videoUrl, coverUrl=$coverUrl, progress=$progress, downloadState=$downloadState, filePath=$filePath, fileName=$fileName)"
    }
}
