/*
 * Offers a companion app through one button whose label is the state: Open when the companion
 * package is installed, Download when it is absent and nothing was fetched, Install once a
 * download finished. A tap acts on that label: it starts the companion with a stored imei extra,
 * queues the APK on a one-thread DownloadManager, or hands the saved file to the package installer
 * through a FileProvider URI. The inner listener updates the progress views, records
 * downloadedApkPath on success and opens the installer at once. onResume recomputes the label each
 * time the screen returns.
 */
package com.oq.solution.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.prefs.PreferenceStore;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.oq.solution.R;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AntitheftActivity extends AppCompatActivity {

    public TextView descriptionText;
    public TextView installButton;
    public ProgressBar progressBar;
    public TextView speedText;
    public String imei;
    public LinearLayout progressLayout;
    /**
     * Indexed by the slot passed to startDownload; with one entry only index 0 is valid, which is
     * what the click handler passes.
     */
    public static final String[] APK_URLS = {
            "https://downloads.example/uploads/apks/anti-theft.apk",
    };
    /**
     * Null until a download succeeds; onResume uses it to choose Install over Download, and the
     * Install tap builds the installer URI from it.
     */
    public String downloadedApkPath;

    public DownloadManager downloadManager;
    /**
     * Maps a slot index to the id returned by DownloadManager.add, so a later tap can cancel that
     * download and callbacks can map an id back to its slot.
     */
    public SparseIntArray downloadIds = new SparseIntArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_antitheft);
            try {
                // Removes earlier anti-theft downloads from the shared AppSuiteAPK folder on each
                // creation; a missing folder makes listFiles return null, and this catch keeps the
                // screen starting.
                File Directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "AppSuiteAPK");
                deleteStaleApks(Directory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressLayout = findViewById(R.id.progress_ll);
            progressBar = findViewById(R.id.download_progress);
            speedText = findViewById(R.id.download_speed);
            descriptionText = findViewById(R.id.Application_description);
            descriptionText.setText(getString(R.string.anti_theft_activity));
            installButton = findViewById(R.id.Application_install);
            //setting state to the view depending on whether the app is installed or not
            boolean isAppInstalled = false;
            PackageManager packageManager = getPackageManager();
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is installed.
            try {
                packageManager.getPackageInfo("com.oqsolution.antitheft", PackageManager.GET_ACTIVITIES);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isAppInstalled = false;
            }
            // onResume runs after onCreate and replaces the not-installed label with Download
            // while downloadedApkPath is still null.
            if (isAppInstalled)
                installButton.setText(getString(R.string.Open_string));
            else
                installButton.setText(getString(R.string.install));
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The label picks the action, compared trimmed and case-insensitively with
                        // the same string resources that onCreate, onResume and onSuccess set, so
                        // those three texts must differ.
                        if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.Open_string))) {
                            // Targets the companion's splash activity explicitly; an imei never
                            // saved in PreferenceStore is sent as the empty default.
                            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                            myIntent.setType("text/plain");
                            imei = PreferenceStore.read("imei", "", getApplicationContext());
                            Log.e("imei", imei);
                            myIntent.putExtra("imei", imei);
                            myIntent.setClassName("com.oqsolution.antitheft", "com.oqsolution.antitheft.activities.SplashScreenActivity");
                            startActivity(myIntent);
                        } else if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.Download_string))) {
                            // Disabled against repeat taps; onFailure and onResume enable it
                            // again, and a tap that then reaches startDownload while the download
                            // still runs cancels it.
                            installButton.setEnabled(false);
                            progressLayout.setVisibility(LinearLayout.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                            startDownload(AntitheftActivity.this, 0);
                        } else if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.install))) {
                            File apkFile = new File(downloadedApkPath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority must match a FileProvider declared as the package name
                            // plus .fileprovider, and the read grant lets the installer open the
                            // content URI. A null downloadedApkPath throws in new File and ends in
                            // the catch below.
                            Uri myUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", apkFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(myUri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // create the download manager
            OkHttpClient client = new OkHttpClient.Builder().build();
            DownloadManager.Builder builder = new DownloadManager.Builder();
            builder.context = getApplicationContext();
            builder.downloader = new OkHttpDownloader(client);
            // A pool of one thread lets the manager run one download at a time.
            builder.threadPoolSize = 1;
            builder.logger = new Logger() {

                @Override
                public void log(String message) {
                    Log.d("TAG", message);
                }
            };
            // Created last; if an earlier step in this try throws, the field stays null, and the
            // release in onDestroy then fails and shows the "3 - " toast.
            downloadManager = new DownloadManager(builder);

        } catch (Exception e) {
            // The number prefix tells which lifecycle method failed: 1 for onCreate, 2 for
            // onResume, 3 for onDestroy.
            Toast.makeText(getApplicationContext(), "1 - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //setting state to the view depending on whether the app is installed or not
            boolean isAppInstalled = false;
            PackageManager packageManager = getPackageManager();
            try {
                packageManager.getPackageInfo("com.oqsolution.antitheft", PackageManager.GET_ACTIVITIES);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isAppInstalled = false;
            }
            installButton.setEnabled(true);
            if (isAppInstalled) {
                progressLayout.setVisibility(LinearLayout.GONE);
                installButton.setText(getString(R.string.Open_string));
            } else {
                // A finished download keeps the progress views and offers Install; without one
                // they are hidden and Download is offered. After a completed install, the package
                // check above wins and Open is shown.
                if (downloadedApkPath != null)
                    installButton.setText(getString(R.string.install));
                else {
                    progressLayout.setVisibility(LinearLayout.GONE);
                    installButton.setText(getString(R.string.Download_string));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "2 - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            downloadManager.release();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "3 - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recurses through subfolders, deletes each file whose lower-cased name contains "theft" and
     * returns every match whether or not delete succeeded; AntiTheft.apk, for example, becomes
     * antitheft.apk and is removed. A null listFiles result throws NullPointerException to the
     * caller.
     */
    public final List<File> deleteStaleApks(File ApkDirectory) {
        List<File> files = new ArrayList<>();
        for (File file : ApkDirectory.listFiles()) {
            if (file.isDirectory())
                files.addAll(deleteStaleApks(file));
            else if (file.getName().toLowerCase().contains("theft")) {
                files.add(file);
                file.delete();
            }
        }
        return files;
    }

    /**
     * Toggles the slot: if the manager reports its id as downloading, the download is cancelled;
     * otherwise APK_URLS[index] is queued to Downloads/AppSuiteAPK/AntiTheft.apk.
     */
    public static void startDownload(AntitheftActivity mainActivity, int index) {
        int downloadId = mainActivity.downloadIds.get(index, -1);

        if (mainActivity.downloadManager.isDownloading(downloadId)) {
            mainActivity.downloadManager.cancel(downloadId);
        } else {
            //local file path
            File root = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppSuiteAPK");
            // mkdir creates only this last folder, so the public Downloads directory must already
            // exist.
            if (!root.exists()) {
                root.mkdir();
            }
            File file = new File(root.getAbsolutePath(), "AntiTheft.apk");
            DownloadRequest.Builder taskBuilder = new DownloadRequest.Builder();
            taskBuilder.url(APK_URLS[index]);
            taskBuilder.destinationFilePath(file.getAbsolutePath());
            // listen for download progress
            taskBuilder.downloadCallback = mainActivity.new AntitheftDownloadListener();
            // Up to 3 retries 10 seconds apart, each reported to onRetry, and a progress callback
            // every second.
            taskBuilder.retryTime(3);
            taskBuilder.retryInterval(10L, TimeUnit.SECONDS);
            taskBuilder.progressInterval(1L, TimeUnit.SECONDS);
            taskBuilder.priority = 2;
            taskBuilder.allowedNetworkTypes = 3;
            DownloadRequest task = taskBuilder.build();

            // Storing the new id under the slot replaces any earlier one and lets the next tap and
            // the callbacks find it.
            int id = mainActivity.downloadManager.add(task);
            mainActivity.downloadIds.put(index, id);
        }
    }



    /**
     * Linear search over the stored ids for the matching slot; an unknown id also yields 0, so
     * with only slot 0 used here the listener's == 0 checks pass for every callback.
     */
    public static int findIndexByDownloadId(AntitheftActivity mainActivity, int downloadId) {
        for (int i = 0; i < mainActivity.downloadIds.size(); i++) {
            if (mainActivity.downloadIds.valueAt(i) == downloadId) {
                return mainActivity.downloadIds.keyAt(i);
            }
        }
        return 0;
    }

    /**
     * A new instance is made for each request, so startTime and lastBytes belong to a single
     * download.
     */
    public class AntitheftDownloadListener extends DownloadCallback {
        public long startTime = 0;
        public long lastBytes = 0;

        @Override
        public void onStart(int id, long totalBytes) {
            Log.d("HttpDownloadManager", "start download: " + id);
            Log.d("HttpDownloadManager", "totalBytes: " + totalBytes);
            startTime = System.currentTimeMillis();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(int id, long downloadSize, long totalBytes) {

            // Float division cast to int, e.g. 2,500,000 of 10,000,000 bytes gives 25. A
            // totalBytes of 0 yields Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0, when
            // nothing was downloaded either.
            final int progress = (int) ((100.0f * downloadSize) / totalBytes);
            // 100 is shown as 0, so the bar and text read 0 at completion until onSuccess sets 100
            // and the finished text.
            int progressrecieved = (progress == 100) ? 0 : progress;
            long ts = System.currentTimeMillis();
            Log.d("HttpDownloadManager", "progress: " + progressrecieved);
            int ms = (int) (ts - startTime + 1);
            int speed = (int) ((downloadSize - lastBytes) * 1000 / ms) / 1024;
            lastBytes = downloadSize;
            if (findIndexByDownloadId(AntitheftActivity.this, id) == 0) {
                progressBar.setProgress(progressrecieved);
                speedText.setText(getString(R.string.Downloading) + progressrecieved + " %");
            }
        }

        @Override
        public void onRetry(int id) {
            Log.d("HttpDownloadManager", "retry downloadId: " + id);
        }

        @Override
        public void onSuccess(int id, String path) {
            if (findIndexByDownloadId(AntitheftActivity.this, id) == 0) {
                try {
                    progressBar.setProgress(100);
                    speedText.setText(getString(R.string.finished100));
                    installButton.setText(getString(R.string.install));
                    // Keeping the path lets an Install tap or a later onResume reuse the file if
                    // the installer is dismissed.
                    downloadedApkPath = path;
                    File apkFile = new File(downloadedApkPath);
                    // Opens the installer without waiting for a tap, with the same FileProvider
                    // URI as the Install branch; failures are only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri myUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(myUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int id, int code, String error) {
            Log.d("HttpDownloadManager", "fail: " + id + " " + code + " " + error);
            // The label is still Download, so re-enabling the button lets the next tap queue a
            // fresh request.
            if (findIndexByDownloadId(AntitheftActivity.this, id) == 0) {
                speedText.setText(getString(R.string.tryagain));
                installButton.setEnabled(true);
            }
        }
    }
}
