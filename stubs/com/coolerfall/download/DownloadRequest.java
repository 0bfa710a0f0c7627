/*
 * Stand-in for the HTTP download library com.coolerfall.download, which no registry serves (see
 * DownloadCallback): one download, built by DownloadRequest.Builder.
 */
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public class DownloadRequest {
    public final String url;
    public final String path;
    public final int retries;
    public final long retryIntervalMillis;
    public final long progressIntervalMillis;
    public final DownloadCallback listener;

    public DownloadRequest(Builder builder) {
        url = builder.url;
        path = builder.path;
        retries = builder.retries;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        listener = builder.downloadCallback;
    }

    public static class Builder {
        public String url;
        public String path;
        public int retries;
        public long retryIntervalMillis;
        public long progressIntervalMillis;
        public DownloadCallback downloadCallback;
        /**
         * Nothing here reads priority or allowedNetworkTypes, so neither queue order nor network
         * type changes how a download runs.
         */
        public int priority;
        public int allowedNetworkTypes;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder destinationFilePath(String path) {
            this.path = path;
            return this;
        }

        public Builder retryTime(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
