/*
 * Offers one external app: onResume checks whether its package is installed and labels a single
 * button Open, Install or Download, and the click handler picks its action from that label text.
 * Downloads go through a one-thread DownloadManager built at the end of onCreate. startDownload
 * stores each request id in downloadIds under its URL index, and the inner listener maps callback
 * ids back to that index with findDownloadKey before it updates the views. On success the file
 * path is kept in apkPath and the package installer is opened through a FileProvider URI.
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

public class SecretCameraActivity extends AppCompatActivity {
    /**
     * Indexed by the integer passed to startDownload, which is also the key in downloadIds; the
     * click handler only ever passes index 0.
     */
    public static final String[] downloadUrls = new String[]{
            "https://downloads.example/uploads/apks/secretcamera.apk",

};
    /**
     * Built at the end of onCreate, so startDownload cannot run before then; released in
     * onDestroy.
     */
    public DownloadManager downloader;
    /**
     * Maps URL index to the id returned by downloader.add; a new download of the same index
     * overwrites the entry.
     */
    public SparseIntArray downloadIds = new SparseIntArray();

    public ProgressBar progressBar;
    public TextView descriptionText,installButton,speedText;
    /**
     * Set only by a successful download; a non-null value makes onResume keep offering Install
     * instead of Download.
     */
    public String apkPath;
    public LinearLayout progressLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_camera);
        try {
            // Clears matching files from the AcmeAPK folder under public Downloads before the
            // views are bound; any exception, such as unreadable storage, is only printed so the
            // screen still opens.
            deleteLeftoverApks(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "AcmeAPK"));
        }catch (Exception e){
            e.printStackTrace();
        }
        progressLayout=findViewById(R.id.progress_ll);
        progressBar=findViewById(R.id.download_progress);
        speedText=findViewById(R.id.download_speed);
        descriptionText=findViewById(R.id.Application_description);
        descriptionText.setText(getString(R.string.secret_cam));



        installButton=findViewById(R.id.Application_install);
        // getPackageInfo throws NameNotFoundException when the package is absent, and that is
        // turned into false.
        boolean installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.ggames.hiddenrecorder", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        // onResume runs right after onCreate and sets this label again, so the text the user first
        // sees comes from there.
        if(installed) {
            installButton.setText(getString(R.string.Open_string));
        }else{
            installButton.setText(getString(R.string.install));

        }

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The branch is chosen by comparing the visible label with the localized
                    // strings, trimmed and ignoring case, so those strings must differ from each
                    // other; a label matching none does nothing.
                    if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.Open_string))) {

                        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.ggames.hiddenrecorder");
                        startActivity(launchIntent);

                    } else  if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.Download_string))){
                        // The button stays disabled until onFailure or the next onResume enables
                        // it, which keeps a quick second tap from reaching startDownload, where it
                        // would cancel the running request.
                        installButton.setEnabled(false);
                        progressLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                        startDownload(SecretCameraActivity.this, 0);
                    }else  if (installButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.install))){
                        File toInstall = new File(apkPath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is this app's package name plus .fileprovider and must
                        // match a provider declared for the app; the read grant lets the installer
                        // open the file behind the URI.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", toInstall);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);

                    }

                }catch (Exception e){
                    // Any exception from these branches is printed and the tap has no other
                    // effect.
                    e.printStackTrace();
                }
            }

        });

        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        DownloadManager.Builder httpBuilder = new DownloadManager.Builder();
        httpBuilder.context = getApplicationContext();
        httpBuilder.downloader = new OkHttpDownloader(httpClient);
        // One worker thread, so queued requests run one after another.
        httpBuilder.threadPoolSize = 1;
        // Library messages go to Logcat under the tag TAG.
        httpBuilder.logger = new Logger() {
            @Override
            public void log(String message) {
                Log.d("TAG",message);

            }
        };
        downloader = new DownloadManager(httpBuilder);



    }

    /**
     * Works as a toggle per index: if the id stored for index is one the manager reports as still
     * downloading, that download is cancelled; otherwise a new request for downloadUrls[index] is
     * queued and its id stored under index. An index with no entry reads as -1.
     */
    public static void startDownload(SecretCameraActivity activity, int index) {
        int downloadId = activity.downloadIds.get(index, -1);
        if(activity.downloader.isDownloading(downloadId)) {
            activity.downloader.cancel(downloadId);
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AcmeAPK");
            // mkdir creates only the last path element and its boolean result is ignored.
            if (!file.exists()) {
                file.mkdir();
            }
            // Fixed name, so every download of this app writes to the same path.
            File apk = new File(file.getAbsolutePath(), "SecretCamera.apk");

            DownloadRequest.Builder taskBuilder = new DownloadRequest.Builder();
            taskBuilder.url(downloadUrls[index]);
            taskBuilder.destinationFilePath(apk.getAbsolutePath());
            // A new listener per request, so startTime and lastBytes start at zero for each
            // download.
            taskBuilder.downloadCallback = activity.new SecretCameraDownloadListener();
            // Up to 3 retries spaced 10 seconds apart, with progress reported on a one-second
            // interval.
            taskBuilder.retryTime(3);
            taskBuilder.retryInterval(10L, TimeUnit.SECONDS);
            taskBuilder.progressInterval(1L, TimeUnit.SECONDS);
            // Index 4 gets priority 3 and any other index 2; with the single URL at index 0 the
            // request gets 2.
            taskBuilder.priority = index == 4 ? 3 : 2;
            taskBuilder.allowedNetworkTypes = 3;
            DownloadRequest task = taskBuilder.build();
            downloadId = activity.downloader.add(task);
            activity.downloadIds.put(index, downloadId);
        }


    }
    /**
     * Walks the tree depth-first, deleting every regular file whose name contains youtube
     * (case-sensitive) and returning the files it tried to delete; delete results are not checked,
     * so a listed file may remain. A missing or empty folder gives an empty list, since listFiles
     * returns null or no entries.
     */
    public final List<File> deleteLeftoverApks(File downloadFolderPath) {
        List<File> fileList = new ArrayList<>();
        File[] listFile = downloadFolderPath.listFiles();
        if(listFile != null && listFile.length>0) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    fileList.addAll(deleteLeftoverApks(file));
                } else if (file.getName().contains("youtube")) {
                    fileList.add(file);
                    file.delete();
                }
            }
        }
        return fileList;
    }
    /**
     * Inner class, so it reads and writes the activity's views and apkPath directly; one instance
     * per request keeps timing separate per download.
     */
    public class SecretCameraDownloadListener extends DownloadCallback {
        public long startTime=0;
        public long lastBytes = 0;

        /**
         * Private, so only code in this file, namely startDownload, creates listeners.
         */
        private SecretCameraDownloadListener() {
        }

        @Override
        public void onFailure(int downloadId, int errorCode, String errMsg) {
            Log.d("HttpDownloadManager", "fail: " + downloadId + " " + errorCode + " " + errMsg);

            int key=findDownloadKey(SecretCameraActivity.this, downloadId);

            // Index 0 is the only one in use, so this shows the retry text and re-enables the
            // button, letting the user tap Download again.
            if(key==0){
                speedText.setText(getString(R.string.tryagain));
                installButton.setEnabled(true);
            }

        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(int downloadId, long downloadBytes, long totalBytes) {
            // Float math: 512000 of 1024000 bytes gives 50. Exactly 100 is shown as 0, so the bar
            // reaches 100 only in onSuccess. A totalBytes of 0 gives infinity or NaN, which the
            // int cast turns into Integer.MAX_VALUE or 0.
            int percent = (int) (downloadBytes * 100.0f / totalBytes);
            if(percent==100){
                percent=0;
            }
            long endTime = System.currentTimeMillis();
            Log.d("HttpDownloadManager", "progress: " + percent);
            // Adding 1 keeps the divisor above zero when both timestamps fall in the same
            // millisecond.
            int timeInMs=(int) ((endTime - startTime) + 1);

            // Bytes since the previous report scaled to per second and then to KiB: 204800 bytes
            // over 1000 ms gives 200. The time span runs from onStart, not from the previous
            // report.
            int speed_kb = (int) ((downloadBytes - lastBytes)*1000 /timeInMs)/1024;
            lastBytes = downloadBytes;


            int key=findDownloadKey(SecretCameraActivity.this, downloadId);


            if(key==0){
                progressBar.setProgress(percent);

                speedText.setText(getString(R.string.Downloading)+percent + " %");
                Log.d("HttpDownloadManager", "progress_val: " + percent);
            }
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d("HttpDownloadManager", "retry downloadId: " + downloadId);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Log.e("HttpDownloadManager", "success: " + downloadId + " size: " + (new File(filePath).length())+"path"+filePath);
            int key=findDownloadKey(SecretCameraActivity.this, downloadId);


            if(key==0){
try{

                // Fills the bar to 100, which onProgress never shows, and relabels the button so a
                // later tap reinstalls from the same file.
                progressBar.setProgress(100);
                speedText.setText(getString(R.string.finished100));

                installButton.setText(getString(R.string.install));

                // Kept so the Install branch of the click handler and onResume can use the path
                // after the installer returns.
                apkPath=filePath;
                File toInstall = new File(apkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", toInstall);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);

}catch (Exception e){
    e.printStackTrace();
}
            }

        }

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d("HttpDownloadManager","start download: " + downloadId);
            Log.d("HttpDownloadManager", "totalBytes: " + totalBytes);
           // Start of the timing window for every speed figure onProgress computes for this
           // download.
           startTime=System.currentTimeMillis();
        }
    }

    // Returns the index whose download id equals downloadId, or 0 when none matches.
    public static int findDownloadKey(SecretCameraActivity activity, int downloadId) {
        // Linear scan over values; with keys kept in ascending order, the lowest index wins if two
        // share an id.
        int result = 0;
        for (int i = 0; i < activity.downloadIds.size(); i++) {
            if (activity.downloadIds.valueAt(i) == downloadId) {
                result = activity.downloadIds.keyAt(i);
                break;
            }
        }
        return result;
    }
    @Override
    public void onResume() {
        super.onResume();
        boolean installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.ggames.hiddenrecorder", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        // Re-enabled on every resume, even while a download is still running; a Download tap then
        // reaches startDownload, which cancels that request.
        installButton.setEnabled(true);
        if(installed) {
            progressLayout.setVisibility(View.GONE);
            installButton.setText(getString(R.string.Open_string));
        }else if(apkPath!=null) {

            installButton.setText(getString(R.string.install));
        }else{
            progressLayout.setVisibility(View.GONE);
            installButton.setText(getString(R.string.Download_string));

        }




    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager made in onCreate, so it lives no longer than this activity
        // instance.
        downloader.release();
    }

}
