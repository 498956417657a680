/*
 * Room access to DownloadInfo rows, returned as RxJava types. Inserts use REPLACE, so a row whose
 * id already exists is overwritten, and the returned Longs are row ids.
 */
package dorbevia.zililoader.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import dorbevia.zililoader.data.entity.DownloadInfo

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Room generates the implementation. Single methods run their SQL on subscribe, while Flowable
 * methods emit again after each change to the table.
 */
@Dao
interface DownloadInfoDao {

    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloads(infoList: List<DownloadInfo>): Single<List<Long>>

    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownload(download: DownloadInfo): Single<Long>

    /**
     * 查询所有的下载
     */
    @Query("SELECT * FROM DownloadInfo ORDER BY id DESC")
    fun getAllDownloads(): Single<List<DownloadInfo>>

    /**
     * 查询未读的下载
     */
    @Query("SELECT * FROM DownloadInfo WHERE file_read = 0")
    fun getUnreadDownloads(): Flowable<List<DownloadInfo>>

    /**
     * Matches the row by primary key (recordId) only, so other field values are ignored.
     */
    @Delete
    fun deleteDownload(download:DownloadInfo):Single<Unit>

    /**
     * Rewrites each row matched by its primary key, in one transaction.
     */
    @Update
    fun updateDownloads(downloads: List<DownloadInfo>): Single<Unit>

    /**
     * Returns nothing reactive, so it runs on the calling thread and should be called off the main
     * thread.
     */
    @Delete
    fun deleteDownloads(download:List<DownloadInfo>)

    /**
     * Same rows and order as getAllDownloads, but re-emits whenever the table changes.
     */
    @Query("SELECT * FROM DownloadInfo ORDER BY id DESC")
    fun observeAll():Flowable<List<DownloadInfo>>
}
