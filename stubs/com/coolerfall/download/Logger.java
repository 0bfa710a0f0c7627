/*
 * Stand-in for the HTTP download library com.coolerfall.download, which no registry serves (see
 * DownloadCallback): its logger.
 */
package com.coolerfall.download;

public interface Logger {
    void log(String message);
}
