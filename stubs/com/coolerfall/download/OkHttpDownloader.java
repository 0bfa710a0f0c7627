/*
 * Stand-in for the HTTP download library com.coolerfall.download, which no registry serves (see
 * DownloadCallback): the downloader, which fetches over the OkHttpClient it is given. The system property server.url, where set, stands in
 * for the scheme and host of every URL, as it does for the app's own requests.
 */
package com.coolerfall.download;

import common.http.HttpJsonClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class OkHttpDownloader {
    public final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public Response get(String url) throws IOException {
        return client.newCall(new Request.Builder().url(HttpJsonClient.resolve(url)).build()).execute();
    }
}
