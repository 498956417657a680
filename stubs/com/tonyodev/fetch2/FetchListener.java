/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** Hears every download of a Fetch, on the main thread. */
public interface FetchListener {
    void onStarted(Download download, List<DownloadBlock> downloadBlocks, int totalBlocks);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onRemoved(Download download);
}
