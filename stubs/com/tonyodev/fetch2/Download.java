/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

/** The state of one queued request, as the listeners see it. */
public class Download {
    private final Request request;
    volatile int progress;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    /** Percent done, 0 to 100; -1 while the size is unknown. */
    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }
}
