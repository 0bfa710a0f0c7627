/*
 * Offers one companion app: a description, a row of screenshots, and one button whose label
 * decides what a tap does. The tap opens the installed app, downloads its APK, or starts the
 * package installer on the downloaded file. onResume works out that label again from whether the
 * package is installed and whether apkPath has been set. Downloads go through a single-thread
 * DownloadManager built at the end of onCreate. Each request gets an HttpDownloadListener that
 * updates the progress views and, on success, records apkPath and starts the installer.
 * downloadIds maps each apkUrls index to the manager's request id, and the listener maps ids back
 * to indexes.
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
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EducationActivity extends AppCompatActivity {
    public TextView description ,installButton ;
public ImageView screenshotView;

    public ProgressBar downloadProgress ;
    /**
     * This is the path of the finished download and is set only in onSuccess. A non-null value
     * makes onResume offer Install instead of Download.
     */
    public String apkPath ;
    public TextView downloadSpeed ;
    public LinearLayout progressLayout ;
    public String  imei;

    public ArrayList<Integer> screenshotIds = new ArrayList<>();

    /**
     * Entries are indexed by the same index used as the key in downloadIds, and the button only
     * ever starts index 0.
     */
    public static final String[] apkUrls = new String[]{
            "https://portal.example/uploads/apks/anti-theft.apk",

    };

    public DownloadManager downloadManager;
    /**
     * The key is an apkUrls index and the value is the id returned by downloadManager.add. A key
     * with no entry reads as -1 in startDownload.
     */
    public SparseIntArray downloadIds = new SparseIntArray();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate( savedInstanceState );
        try {
            setContentView( R.layout.activity_education );
            try{
                // Clears earlier files under Downloads/ExampleAPK whose name contains "theft",
                // searching subfolders too. Failures are only logged, so the screen still opens.
                deleteTheftFiles(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ExampleAPK"));

            }
            catch(Exception e){
                e.printStackTrace();
            }
            progressLayout = findViewById( R.id.progress_ll);
            downloadProgress = findViewById( R.id.download_progress);
            downloadSpeed =  findViewById( R.id.download_speed);
            description = findViewById( R.id.Application_description);
            description.setText( getString( R.string.anti_theft_activity ));
            installButton = findViewById( R.id.Application_install);
            PackageManager pm = getPackageManager();
            boolean app_installed ;
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            try{
                pm.getPackageInfo("com.oqsolution.antitheft",PackageManager.GET_ACTIVITIES);
                app_installed=true;
            }catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
                app_installed=false;
            }
            // This label is only a first value. onResume runs right after onCreate and sets it
            // again, showing Download rather than Install while apkPath is still null.
            if (app_installed){
                installButton.setText( getString( R.string.Open_string ));
            } else {
                installButton.setText( getString( R.string.install ));
            }
                installButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Intent Install_launch = null;
                            // The visible label is the state. Each branch compares it, trimmed and
                            // ignoring case, with one of the three strings set by onCreate,
                            // onResume and onSuccess.
                            if(installButton.getText().toString().trim().equalsIgnoreCase( getString( R.string.Open_string))){
                                // Opens the other app's splash screen by explicit class name and
                                // passes the stored "imei" preference as an extra, or an empty
                                // string if it was never saved.
                                Install_launch = new Intent(Intent.ACTION_SEND);
                                Install_launch.setType("text/plain");
                                imei = PreferenceStore.read( "imei", "", getApplicationContext());
                                Log.e("imei", imei);
                                Install_launch.putExtra("imei", imei);
                                Install_launch.setClassName("com.oqsolution.antitheft", "com.oqsolution.antitheft.activities.SplashScreenActivity");

                                startActivity(Install_launch);

                            }else if(installButton.getText().toString().trim().equalsIgnoreCase(getString( R.string.Download_string))){
                                // Disabled because startDownload cancels a running request when
                                // called again, so a second tap would stop the download. onFailure
                                // and onResume enable it again.
                                installButton.setEnabled( false );
                                progressLayout.setVisibility( View.VISIBLE );
                                Toast.makeText( getApplicationContext(), getString( R.string.Downloadingstarted ),Toast.LENGTH_SHORT).show();
                                startDownload( EducationActivity.this, 0);
                            }
                            else if(installButton.getText().toString().trim().equalsIgnoreCase(getString( R.string.install))){
                            File Apkpath = new File(apkPath);
                            Install_launch = new Intent( Intent.ACTION_VIEW);
                            // The APK is exposed through this app's FileProvider authority with a
                            // read grant, so the installer can open it.
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", Apkpath);
                            Install_launch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Install_launch.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(Install_launch);
                          }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } );
            LinearLayout linear = findViewById( R.id.linear );

            screenshotIds.add(R.drawable.demo_screenshot2);
            screenshotIds.add(R.drawable.demo_screenshot1);
            screenshotIds.add(R.drawable.demo_screenshot3);
            screenshotIds.add(R.drawable.demo_screenshot4);
            // Each image gets its list position as its view id and a third of the display in each
            // direction, so a 1080 by 1920 display gives 360 by 640 pixels. Picasso decodes the
            // drawable at 500 by 500, and FIT_XY stretches it to fill the view.
            for (int index = 0; index < screenshotIds.size() ;index++) {
                screenshotView = new ImageView( getApplicationContext() );
                screenshotView.setId( index );
                screenshotView.setPadding( 15, 15, 15, 15 );
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth() / 3;  // display is your Display object
                int height = display.getHeight() / 3;
                LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams( width, height );
                screenshotView.setLayoutParams( imageParms );
                RequestCreator imageRequest = Picasso.with( getApplicationContext()).load(screenshotIds.get( index ));
                imageRequest.placeholder( R.drawable.anti );
                imageRequest.resize( 500, 500 );
                imageRequest.into(screenshotView, null);
                screenshotView.setScaleType( ImageView.ScaleType.FIT_XY );
                // Copied into a final local so the click listener captures this iteration's index;
                // the click only logs it.
                final  int position = index;
                screenshotView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        Log.i( "TAG" , "The index is" + position);
                    }
                } );
                linear.addView( screenshotView );
            }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        DownloadManager.Builder downloadManagerBuilder = new DownloadManager.Builder();

        downloadManagerBuilder.context = getApplicationContext();
        downloadManagerBuilder.downloader = new OkHttpDownloader(okHttpClient);
        // One worker thread, so downloads run one at a time.
        downloadManagerBuilder.threadPoolSize = 1;
        downloadManagerBuilder.logger = new Logger() {
            @Override
            public void log(String s) {
                Log.d("TAG", s );
            }
        };

            // Built last inside the try. If anything above throws, downloadManager stays null and
            // a toast prefixed "1 - " is shown.
            downloadManager = new DownloadManager(downloadManagerBuilder);

        }
        catch (Exception e){
            Toast.makeText( getApplicationContext(),"1 - " + e.getMessage() ,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * startTime and lastBytes belong to one listener instance. startDownload creates a new
     * listener for each request, so timing does not carry over between downloads.
     */
    public class HttpDownloadListener extends DownloadCallback {
        public long startTime = 0;
        public long lastBytes = 0;

        @Override
        public void onFailure(int id, int statusCode, String msg) {
            Log.d("HttpDownloadManager", "fail: " + id + " " + statusCode + " "+ msg);
            // Only index 0 updates the views. findIndexByDownloadId also returns 0 for an id it
            // cannot find, so such callbacks are treated as the main download too.
            if (findIndexByDownloadId(EducationActivity.this, id) == 0) {
                downloadSpeed.setText( getString( R.string.tryagain ) );
                installButton.setEnabled( true );
            }
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(int id, long downloadBytes, long totalBytes) {
            // This is the percentage of bytes received, computed in float and truncated, so 512000
            // of 1024000 bytes gives 50. A result of exactly 100 is shown as 0 here, and full
            // progress is shown by onSuccess.
            int progress = (int) (downloadBytes * 100f / totalBytes);
            int speed = 0;
            if(progress == 100){
                progress =0;
            }
            long now = System.currentTimeMillis();

            Log.d("HttpDownloadManager", "progress: " + progress);
            int interval = (int) (now - startTime + 1L);
            speed = (int)((downloadBytes - lastBytes) * 1000 / interval) / (1024);

            lastBytes = downloadBytes;

            /**
             * ID is used for main download Id
             * progress is in %
             */
            if (findIndexByDownloadId(EducationActivity.this, id) == 0) {
                downloadProgress.setProgress(progress);
                downloadSpeed.setText( getString( R.string.Downloading) + progress+ " %" );
            }
        }

        @Override
        public void onRetry(int id) {
            Log.d("HttpDownloadManager", "retry downloadId: " + id);
        }

        @Override
        public void onStart(int id, long totalBytes) {
            Log.d("HttpDownloadManager", "start download: " + id);
            Log.d("HttpDownloadManager", "totalBytes: " + totalBytes);
            // Marks the start of the transfer for the interval measured in onProgress.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccess(int id, String filePath) {
            if (findIndexByDownloadId(EducationActivity.this, id) == 0) {
                try
                {
                    downloadProgress.setProgress( 100 );
                    downloadSpeed.setText( getString( R.string.finished100 ) );
                    installButton.setText( getString( R.string.install));
                    // Recording the path lets the Install label and onResume open the installer
                    // again later if the user backs out of it now.
                    apkPath = filePath ;
                    File Apkpath = new File(apkPath);
                    Intent intent = new Intent( Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", Apkpath);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works as a toggle for one apkUrls index. A request still running for that index is
     * cancelled; otherwise a new request writes Downloads/ExampleAPK/Education.apk, and its id
     * replaces the stored one. With no stored id, -1 is passed to isDownloading.
     */
    public static void startDownload(EducationActivity mainActivity, int index) {
        int downloadId = mainActivity.downloadIds.get(index, -1);
        if (mainActivity.downloadManager.isDownloading(downloadId)) {
            mainActivity.downloadManager.cancel(downloadId);
        } else {
            // Create a File object for the parent directory
            File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ExampleAPK");
            // Have the object build the directory structure, if needed.
            if (!dirFile.exists()) {
                // mkdir creates only this last folder level, so the public Downloads directory
                // must already exist.
                dirFile.mkdir();
            }
            // Create a new output file
            File outputFile = new File(dirFile.getAbsolutePath(), "Education.apk");


            DownloadRequest.Builder downloadTaskBuilder = new DownloadRequest.Builder();
            downloadTaskBuilder.url(apkUrls[index]);
            downloadTaskBuilder.destinationFilePath(outputFile.getAbsolutePath());
            downloadTaskBuilder.downloadCallback = mainActivity.new HttpDownloadListener();

            // Up to three retries ten seconds apart, with progress reported about once a second.
            downloadTaskBuilder.retryTime(3);
            downloadTaskBuilder.retryInterval(10, TimeUnit.SECONDS);
            downloadTaskBuilder.progressInterval(1, TimeUnit.SECONDS);
            downloadTaskBuilder.priority = 2;
            downloadTaskBuilder.allowedNetworkTypes = 3;

            DownloadRequest downloadTask = downloadTaskBuilder.build();
            int id = mainActivity.downloadManager.add(downloadTask);
            mainActivity.downloadIds.put(index, id);
        }
    }

    /**
     * Searches the map values in order and returns the key of the first match. It returns 0 when
     * no entry holds the id, which cannot be told apart from a real index 0.
     */
    public static int findIndexByDownloadId(EducationActivity mainActivity, int id) {
        int index = 0;

        for (int i = 0; i < mainActivity.downloadIds.size(); i++) {
            if (mainActivity.downloadIds.valueAt(i) == id) {
                index = mainActivity.downloadIds.keyAt(i);
                break;
            }
        }

        return index;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        try{
            PackageManager pm = getPackageManager();
            boolean app_installed ;
            try{
                pm.getPackageInfo("com.oqsolution.antitheft",PackageManager.GET_ACTIVITIES);
                app_installed=true;
            }catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
                app_installed=false;
            }
            // Enabled again each time the screen returns, including while a download started
            // earlier may still be running.
            installButton.setEnabled( true);
            // An installed package comes first, then a downloaded APK, then the download offer.
            // The progress row stays visible only in the Install case.
            if(app_installed){
                progressLayout.setVisibility( View.GONE );
                installButton.setText( getString( R.string.Open_string ));
            }else if (apkPath != null){
                installButton.setText( getString( R.string.install ));
            } else {
                progressLayout.setVisibility( View.GONE );
                installButton.setText( getString( R.string.Download_string));
            }
        }
        catch(Exception e)
        {
            Toast.makeText( getApplicationContext(),"2 - " + e.getMessage() ,Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Walks dir recursively, deletes each plain file whose name contains "theft", and returns
     * those files whether or not the delete succeeded. A missing or unreadable directory gives an
     * empty list.
     */
    public final List<File> deleteTheftFiles(File dir) {
        List<File> result = new ArrayList<File>();
        File[] fileList = dir.listFiles();
        // listFiles returns null for unreadable directories
        if(fileList != null && fileList.length>0) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    result.addAll(deleteTheftFiles(file));
                } else if (file.getName().contains("theft")) {
                    result.add(file);
                    file.delete();
                }
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

                // This throws if onCreate failed before building the manager, and the error is
                // shown as a toast prefixed "3 - ".
                downloadManager.release();

        }catch (Exception e){
            Toast.makeText( getApplicationContext(),"3 - " + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
}
