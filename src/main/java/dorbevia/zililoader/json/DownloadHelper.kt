package dorbevia.zililoader.json

import dorbevia.zililoader.BaseApplication
import dorbevia.zililoader.DownloadPaths
import dorbevia.zililoader.model.TikTokBean
import c.g.a.l
import c.g.a.r
import java.io.File

/**
 * Builds the downloader once on first use, so every call shares the same instance and its setting
 * of 3.
 */
object DownloadHelper {
    private val downloader: c.g.a.f_2 by lazy {
        c.g.a.f_2.a_2(BaseApplication.getInstance()).apply { b(3) }.a()
    }

    fun pauseDownload(id: Int) {
        c.g.a.e_2.a.a(downloader).e(id)
    }

    fun cancelDownload(id: Int) {
        c.g.a.e_2.a.a(downloader).d(id)
    }

    fun addDownloadListener(downloadListener: l) {
        c.g.a.e_2.a.a(downloader).c(downloadListener)
    }

    fun resumeDownload(id: Int) {
        c.g.a.e_2.a.a(downloader).g(id)
    }

    fun startDownload(tikTokBean: TikTokBean, downloadListener: l) {
        val url = tikTokBean.videoUrl
        val downloadPath = DownloadPaths.StorageUtils.getDownloadPath(BaseApplication.getInstance())
        var filePath = tikTokBean.filePath
        // A bean that already has a path keeps it, so a restart writes to the same file. Only an
        // empty one gets a timestamp name, e.g. 1700000000000.mp4 in the download folder.
        if (filePath.isNullOrEmpty()) {
            val fileName = System.currentTimeMillis().toString() + ".mp4"
            tikTokBean.fileName = fileName
            filePath = File(downloadPath, fileName).absolutePath
            tikTokBean.filePath = filePath
        }

        val request = r(url, filePath)
        // The id is stored on the bean so later pause, resume and cancel calls can find this
        // request.
        tikTokBean.downloadId = request.id
        val downloadTask = c.g.a.e_2.a.a(downloader)
        // 入队，其余两个回调参数取默认值
        c.g.a.e_2.a_2.a(downloadTask, request, null, null, 6, null)
        // The listener is added after the request is queued.
        downloadTask.f(downloadListener)
    }
}
