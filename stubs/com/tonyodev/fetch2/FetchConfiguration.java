/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

import android.content.Context;

/** How many downloads one Fetch runs at once. */
public final class FetchConfiguration {
    final int downloadConcurrentLimit;

    private FetchConfiguration(int downloadConcurrentLimit) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
    }

    public static final class Builder {
        private int downloadConcurrentLimit = 1;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.downloadConcurrentLimit = Math.max(1, limit);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(downloadConcurrentLimit);
        }
    }
}
