/*
 * Maps one stored download to a Room row in table downloadInfo, each property going to its named
 * column. Every property has a default, so an instance can be built empty and filled in. A
 * recordId of 0 lets Room assign an id on insert. A readState of 0 is what the unread query
 * matches. equals and hashCode compare every column.
 */
package dorbevia.zililoader.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 下载的实体信息，包括下载的网络地址，本地路径
 */
@Entity(tableName = "downloadInfo")
class DownloadInfo(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var recordId: Long = 0L,
    @ColumnInfo(name = "file_name")
    var fileName: String = "",
    @ColumnInfo(name = "file_download_url")
    var downloadUrl: String = "",
    @ColumnInfo(name = "file_cover_url")
    var coverUrl: String = "",
    @ColumnInfo(name = "file_local_path")
    var localPath: String = "",
    @ColumnInfo(name = "file_download_time")
    var downloadTime: Long = 0L,
    /**
     * 是否已读
     */
    @ColumnInfo(name = "file_read")
    var readState: Int = 0,
) {
    /**
     * Compares all seven columns, including recordId, so a copy still holding id 0 differs from
     * the row Room stored under its generated id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadInfo) return false
        if (recordId != other.recordId) return false
        if (fileName != other.fileName) return false
        if (downloadUrl != other.downloadUrl) return false
        if (coverUrl != other.coverUrl) return false
        if (localPath != other.localPath) return false
        if (downloadTime != other.downloadTime) return false
        return readState == other.readState
    }

    /**
     * Folds the same fields as equals in the same order, as result = 31 * result + next field. Int
     * overflow just wraps.
     */
    override fun hashCode(): Int {
        var result = recordId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + localPath.hashCode()
        result = 31 * result + downloadTime.hashCode()
        result = 31 * result + readState
        return result
    }

    override fun toString(): String {
        return "DownloadInfo(recordId=$recordId, fileName=$fileName, downloadUrl=$downloadUrl, coverUrl=$coverUrl, localPath=$localPath, downloadTime=$downloadTime, readState=$readState)"
    }
}
