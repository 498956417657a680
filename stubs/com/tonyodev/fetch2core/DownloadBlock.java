/*
 * Stand-in for the Fetch downloader library (com.tonyodev.fetch2core), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.tonyodev.fetch2core;

/** One part of a download fetched on its own; this stand-in fetches each file as a whole. */
public interface DownloadBlock {
}
