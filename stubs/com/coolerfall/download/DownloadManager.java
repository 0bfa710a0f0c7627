/*
 * Stand-in for the HTTP download library com.coolerfall.download, which no registry serves (see
 * DownloadCallback): the manager, which runs downloads on its own threads and reports each to its
 * callback on the main thread.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    public final Builder builder;
    public final ExecutorService executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<Integer, Future<?>> running = new ConcurrentHashMap<>();
    public final AtomicInteger lastId = new AtomicInteger();

    public DownloadManager(Builder builder) {
        this.builder = builder;
        executor = Executors.newFixedThreadPool(Math.max(1, builder.threadPoolSize));
    }

    // Queues the download and returns its id
    public int add(final DownloadRequest task) {
        final int id = lastId.incrementAndGet();
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id, task);
                } finally {
                    running.remove(id);
                }
            }
        }, null);
        running.put(id, future);
        executor.execute(future);
        return id;
    }

    // True while the download is queued or running
    public boolean isDownloading(int id) {
        return running.containsKey(id);
    }

    // Cancels the download; its callback hears nothing more
    public void cancel(int id) {
        Future<?> future = running.remove(id);
        if (future != null) {
            future.cancel(true);
            log("cancelled " + id);
        }
    }

    // Stops every download and releases the threads
    public void release() {
        for (Integer id : running.keySet()) {
            cancel(id);
        }
        executor.shutdownNow();
    }

    public void download(final int id, final DownloadRequest task) {
        for (int attempt = 0; ; attempt++) {
            try (Response response = builder.downloader.get(task.url)) {
                if (!response.isSuccessful()) {
                    log("failed " + id + ": " + response.code());
                    post(id, new Runnable() {
                        public void run() {
                            task.listener.onFailure(id, response.code(), response.message());
                        }
                    });
                    return;
                }
                save(id, task, response.body());
                return;
            } catch (final IOException e) {
                if (!running.containsKey(id)) {
                    return;
                }
                if (attempt >= task.retries) {
                    log("failed " + id + ": " + e);
                    post(id, new Runnable() {
                        public void run() {
                            task.listener.onFailure(id, 0, String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
                post(id, new Runnable() {
                    public void run() {
                        task.listener.onRetry(id);
                    }
                });
                try {
                    Thread.sleep(task.retryIntervalMillis);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    public void save(final int id, final DownloadRequest task, ResponseBody body) throws IOException {
        final long total = body.contentLength();
        post(id, new Runnable() {
            public void run() {
                task.listener.onStart(id, total);
            }
        });
        File file = new File(task.path);
        long done = 0;
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                if (!running.containsKey(id)) {
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= task.progressIntervalMillis) {
                    lastReport = now;
                    final long soFar = done;
                    post(id, new Runnable() {
                        public void run() {
                            task.listener.onProgress(id, soFar, total);
                        }
                    });
                }
            }
        }
        log("done " + id + ": " + done + " bytes");
        post(id, new Runnable() {
            public void run() {
                task.listener.onSuccess(id, task.path);
            }
        });
    }

    // Runs the callback on the main thread unless the download was cancelled
    public void post(final int id, final Runnable callback) {
        if (running.containsKey(id)) {
            mainHandler.post(callback);
        }
    }

    public void log(String message) {
        if (builder.logger != null) {
            builder.logger.log(message);
        }
    }

    public static class Builder {
        public Context context;
        public OkHttpDownloader downloader;
        public int threadPoolSize;
        public Logger logger;
    }
}
