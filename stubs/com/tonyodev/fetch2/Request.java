/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

/** A url to fetch into a file; the id is the same for the same url and file. */
public class Request {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
