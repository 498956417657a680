/*
 * Queues video downloads with the Fetch library and pauses, resumes, cancels or detaches listeners
 * by download id. startDownload gives the TikTokBean a file name and path when it has none, then
 * stores the request id in the bean's downloadId, which is the id the other methods take. Every
 * method gets its Fetch instance from the same lazily built configuration, so
 * BaseApplication.getInstance() must be ready at first use.
 */
package dorbevia.zililoader.json

import dorbevia.zililoader.BaseApplication
import dorbevia.zililoader.DownloadPaths
import dorbevia.zililoader.model.TikTokBean
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Request
import java.io.File

/**
 * Builds the configuration once on first use, so every call shares the same Fetch instance and its
 * setting of 3.
 */
object DownloadHelper {
    private val fetchConfiguration: FetchConfiguration by lazy {
        FetchConfiguration.Builder(BaseApplication.getInstance()).apply { setDownloadConcurrentLimit(3) }.build()
    }

    fun pauseDownload(id: Int) {
        Fetch.getInstance(fetchConfiguration).pause(id)
    }

    /**
     * Fetch's remove drops the download from Fetch's records but leaves any written file on disk,
     * unlike delete.
     */
    fun cancelDownload(id: Int) {
        Fetch.getInstance(fetchConfiguration).remove(id)
    }

    fun removeDownloadListener(downloadListener: FetchListener) {
        Fetch.getInstance(fetchConfiguration).removeListener(downloadListener)
    }

    fun resumeDownload(id: Int) {
        Fetch.getInstance(fetchConfiguration).resume(id)
    }

    fun startDownload(tikTokBean: TikTokBean, downloadListener: FetchListener) {
        val url = tikTokBean.videoUrl
        val downloadPath = DownloadPaths.getDownloadPath(BaseApplication.getInstance())
        var filePath = tikTokBean.filePath
        // A bean that already has a path keeps it. Otherwise the file is named from the current
        // milliseconds, such as "<millis>.mp4", inside the download folder.
        if (filePath.isNullOrEmpty()) {
            val fileName = System.currentTimeMillis().toString() + ".mp4"
            tikTokBean.fileName = fileName
            filePath = File(downloadPath, fileName).absolutePath
            tikTokBean.filePath = filePath
        }

        val request = Request(url, filePath)
        // Fetch derives the request id from the url and file path, so the same pair always gives
        // the same id.
        tikTokBean.downloadId = request.id
        val fetch = Fetch.getInstance(fetchConfiguration)
        // 入队，其余两个回调参数取默认值
        fetch.enqueue(request)
        // The listener is added on each call; callers detach it with removeDownloadListener.
        fetch.addListener(downloadListener)
    }
}
