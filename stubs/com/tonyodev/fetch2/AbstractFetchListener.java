/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** A FetchListener whose methods do nothing, to override the ones needed. */
public abstract class AbstractFetchListener implements FetchListener {
    @Override
    public void onStarted(Download download, List<DownloadBlock> downloadBlocks, int totalBlocks) {
    }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    @Override
    public void onPaused(Download download) {
    }

    @Override
    public void onResumed(Download download) {
    }

    @Override
    public void onCompleted(Download download) {
    }

    @Override
    public void onError(Download download, Error error, Throwable throwable) {
    }

    @Override
    public void onRemoved(Download download) {
    }
}
