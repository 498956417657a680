/*
 * Takes a shared link, sends it by substring match to either a web-page checker or a plain link
 * checker, passes the fetched HTML to a site parser, and starts downloading the parsed video.
 * Fetch listener events for that download are turned into ResultActionListener calls and analytics
 * events. When the download completes, the listener detaches and a DownloadInfo record is written
 * to the database on the io scheduler. Both checkers are created once for each LoaderCore and
 * reused by every loadLink call.
 */
package dorbevia.zililoader.ui.home.loader

import android.content.Context
import android.util.Log
import android.webkit.WebView
import dorbevia.zililoader.analytics.Analytics
import dorbevia.zililoader.data.entity.DownloadInfo
import dorbevia.zililoader.db.database.AppDataBase
import dorbevia.zililoader.json.DownloadHelper
import dorbevia.zililoader.json.UiUtils
import dorbevia.zililoader.model.TikTokBean
import dorbevia.zililoader.ui.home.loader.checker.CheckCallback
import dorbevia.zililoader.ui.home.loader.checker.Checker
import dorbevia.zililoader.ui.home.loader.checker.LinkChecker
import dorbevia.zililoader.ui.home.loader.checker.WebPageChecker
import dorbevia.zililoader.ui.home.parser.SiteParserRegistry
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2core.DownloadBlock
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoaderCore(
        private val context: Context,
        private val webView: WebView,
        val loaderCallback: ResultActionListener
) {
    /**
     * The WebView is only handed to this checker; LoaderCore itself does not call it anywhere
     * else.
     */
    private var webPageChecker: WebPageChecker? = WebPageChecker(webView)
    private var linkChecker: LinkChecker? = LinkChecker()

    /**
     * Matches any link containing "zili" in any case and logs an analytics event only on a match.
     * loadLink tests this before checkWithOk, so a link that matches both goes to the web-page
     * checker.
     */
    private fun checkWithWeb(link: String): Boolean {
        if (UrlMatcher.isZiliLink(link)) {
            Analytics.logEvent("check_with_web") { putInt("zili", 1) }
            return true
        }
        return false
    }

    /**
     * Matches links accepted by isMojLink or isMxtakatakLink. The event gets moj=1 when the link
     * contains "moj" and taka=1 otherwise, so a link containing both substrings is counted only as
     * moj.
     */
    private fun checkWithOk(link: String): Boolean {
        if (UrlMatcher.isMojLink(link) || UrlMatcher.isMxtakatakLink(link)) {
            Analytics.logEvent("check_with_ok") {
                if (UrlMatcher.isMojLink(link)) {
                    putInt("moj", 1)
                } else {
                    putInt("taka", 1)
                }
            }
            return true
        }
        return false
    }

    // 解析链接
    private fun parseLink(checker: Checker?, link: String, html: String, func: (Boolean) -> Unit) {
        // With no registered parser for the link, the method returns without calling func, so the
        // checker never receives a result.
        val parser = SiteParserRegistry.find(link) ?: return
        // The first lambda passes parse success to the checker's func and calls onLinkParsed only
        // on success. The second lambda receives the parsed bean.
        parser.parseShareHtml(context, link, html, { success ->
            func(success)
            if (success) {
                loaderCallback.onLinkParsed(link)
            }
        }, { bean ->
            try {
                // startDownload runs before onDownloadAdded. If it throws, the callback is skipped
                // and the exception message is shown as a toast instead of escaping the parser
                // callback.
                startDownload(bean)
                loaderCallback.onDownloadAdded(bean)
                Analytics.logEvent("parse_success")
            } catch (ex: Throwable) {
                ex.printStackTrace()
                UiUtils.showToast(ex.message)
            }
        })
    }

    private fun startDownload(bean: TikTokBean) {
        // One listener is registered for each bean. Every callback returns early unless the
        // event's download id equals bean.downloadId, so events from other downloads leave this
        // bean unchanged.
        DownloadHelper.startDownload(bean, object : AbstractFetchListener() {
            override fun onStarted(download: Download, blocks: List<DownloadBlock>, totalBlocks: Int) {
                super.onStarted(download, blocks, totalBlocks)
                if (download.id != bean.downloadId) {
                    return
                }
                bean.downloadState = 0
                Log.d("LoaderCore", "download start")
                loaderCallback.onDownloadStarted(bean)
            }

            override fun onPaused(download: Download) {
                super.onPaused(download)
                if (download.id != bean.downloadId) {
                    return
                }
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond)
                if (download.id != bean.downloadId) {
                    return
                }
                // Fetch's progress value is copied into the bean before notifying, so
                // onDownloadProgress sees the current value.
                bean.progress = download.progress
                bean.downloadState = 0
                Log.d("LoaderCore", "download onProgress  " + download.progress)
                loaderCallback.onDownloadProgress(bean)

            }

            // A resumed download is reported through onDownloadStarted, the same way as a fresh
            // start.
            override fun onResumed(download: Download) {
                super.onResumed(download)
                if (download.id != bean.downloadId) {
                    return
                }
                bean.downloadState = 0
                Log.d("LoaderCore", "download start")
                loaderCallback.onDownloadStarted(bean)
            }

            override fun onRemoved(download: Download) {
                if (download.id != bean.downloadId) {
                    return
                }
                // Removal and completion both remove this same listener, so it hears no later events.
                DownloadHelper.removeDownloadListener(this)
                Analytics.logEvent("download_remove")
                loaderCallback.onDownloadStopped(bean)
            }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                super.onError(download, error, throwable)
                if (download.id != bean.downloadId) {
                    return
                }
                // Unlike removal and completion, an error leaves the listener registered. The
                // toast shows the name of the Fetch Error value.
                bean.downloadState = 2
                loaderCallback.onDownloadStopped(bean)
                Analytics.logEvent("download_error")
                UiUtils.showToast(error.name)
            }

            override fun onCompleted(download: Download) {
                super.onCompleted(download)
                if (download.id != bean.downloadId) {
                    return
                }
                // The UI is notified first, then the listener is detached, and only after that is
                // the record saved off the main thread.
                loaderCallback.onDownloadCompleted(bean)
                DownloadHelper.removeDownloadListener(this)
                Log.d("LoaderCore", "download complete")
                Analytics.logEvent("download_success")
                insertDbAsync(bean)
            }

        })
    }

    private fun insertDbAsync(bean: TikTokBean) {
        // fromCallable runs insertDb on the io scheduler. Both subscribe handlers are empty, so
        // the outcome is not acted on here.
        Observable.fromCallable { insertDb(bean) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})

    }

    /**
     * Builds a DownloadInfo from the bean's cover URL, video URL, file name and path, stamped with
     * the current wall-clock time in milliseconds.
     */
    private fun insertDb(bean: TikTokBean) {
        println("aaa ===== insertDb")
        val downloadInfo = DownloadInfo().apply {
            coverUrl = bean.coverUrl
            downloadUrl = bean.videoUrl
            downloadTime = System.currentTimeMillis()
            fileName = bean.fileName
            localPath = bean.filePath
        }
        // insertDownload yields a Single carrying a Long. The observer only prints success or
        // failure to standard output.
        AppDataBase.getInstance().downloadDao().insertDownload(downloadInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Long> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: Long) {
                        println("aaa ===== onSuccess")
                    }

                    override fun onError(e: Throwable) {
                        println("aaa ===== error")
                    }
                })
    }


    // 按链接类型交给对应的检测器；都不匹配且 deep 为 true 时取消正在进行的检测
    fun loadLink(link: String, deep: Boolean = false) {
        if (checkWithWeb(link)) {
            webPageChecker?.check(link, object : CheckCallback {
                override fun onCheckStart(link: String) {
                    loaderCallback.onCheckStarted(link)
                    Log.d("LoaderCore", "onCheckStart")
                }

                // When the checker delivers HTML, it is parsed here, and func, if given, receives
                // whether parsing succeeded.
                override fun onCheckContent(link: String, html: String, func: ((Boolean) -> Unit)?) {
                    parseLink(webPageChecker, link, html) {
                        func?.invoke(it)
                    }
                }

                // A failed check is logged and forwarded to the callback, and no parse or download
                // starts.
                override fun onCheckFailed(link: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onCheckFailed(link)
                }

            })
        } else if (checkWithOk(link)) {
            // Uses the same callback shape as the web path, but the content comes from
            // LinkChecker.
            linkChecker?.check(link, object : CheckCallback {
                override fun onCheckStart(link: String) {
                    loaderCallback.onCheckStarted(link)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun onCheckContent(link: String, html: String, func: ((Boolean) -> Unit)?) {
                    parseLink(linkChecker, link, html) {
                        func?.invoke(it)
                    }
                }

                override fun onCheckFailed(link: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onCheckFailed(link)
                }

            })
        } else if (deep) {
            // Only an unmatched link with deep set cancels both checkers. An unmatched link
            // without deep is ignored, and any running check continues.
            webPageChecker?.cancel()
            linkChecker?.cancel()
        }
    }
}
