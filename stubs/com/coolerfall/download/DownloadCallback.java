/*
 * Stand-in for the HTTP download library com.coolerfall.download, which no registry serves: a small
 * working replacement, written from its callers, with only the members they use. The download
 * callback, called on the main thread.
 */
package com.coolerfall.download;

public abstract class DownloadCallback {
    // the body's length, -1 when the server gives none
    public abstract void onStart(int downloadId, long totalBytes);

    public abstract void onProgress(int downloadId, long bytesWritten, long totalBytes);

    // about to try again after a network error
    public abstract void onRetry(int downloadId);

    // the file written
    public abstract void onSuccess(int downloadId, String filePath);

    // the HTTP status (0 for a network error) and a message
    public abstract void onFailure(int downloadId, int statusCode, String message);
}
