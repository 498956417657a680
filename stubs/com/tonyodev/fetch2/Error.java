/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2), which the registry here does not
 * serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2;

/** Why a download failed. */
public enum Error {
    /** The server answered with a status other than 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    /** The connection or the file failed while reading or writing. */
    UNKNOWN_IO_ERROR
}
