/*
 * Builds a RecyclerView list of twelve course entries from parallel arrays indexed by row position
 * and drives each row's install or open button. Binding asks PackageManager whether the row's
 * package is installed, labels the button to match and attaches a DownloadClickListener.
 * startDownload enqueues the row's APK with DownloadManager into a CourseAppsAPK folder under the
 * public Downloads directory. It then registers a DownloadCompleteReceiver for that download id
 * and starts a DownloadProgressRunnable thread to poll progress. The adapter also holds the state
 * those helpers share: the hosting activity, the last downloaded file path and the current
 * completion receiver.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oq.solution.R;

import common.http.HttpJsonClient;

import java.io.File;

public class EducationAdapter extends RecyclerView.Adapter {
    /**
     * Each of these five arrays has twelve entries, and index i of each describes the same row.
     * getItemCount uses titleIds.length, so a shorter array would throw
     * ArrayIndexOutOfBoundsException during binding or on a tap.
     */
    public int[] imageIds = {
            R.drawable.class_01, R.drawable.class_2, R.drawable.class_3, R.drawable.class_4, R.drawable.class_5, R.drawable.class_6, R.drawable.class_7,
            R.drawable.class_08, R.drawable.class_9, R.drawable.class_10, R.drawable.class_11, R.drawable.class_12,
    };
    public int[] titleIds = {
            R.string.Class_1, R.string.Class_2, R.string.Class_3, R.string.Class_4, R.string.Class_5, R.string.Class_6, R.string.Class_7, R.string.Class_8, R.string.Class_9, R.string.Class_10, R.string.Class_11, R.string.Class_12,
    };
    /**
     * Every entry here is non-empty, so the Open action sends an explicit intent to the named
     * activity. An empty entry would switch that row to the package's launch intent.
     */
    public String[] activityNames = {
            "com.oq.solution.class1.Activities.MainActivity", "com.oq.solution.class2.Activities.MainActivity",
            "com.oq.solution.class3.Activities.MainActivity", "com.oq.solution.class4.Activities.MainActivity",
            "com.oq.solution.class5.Activities.MainActivity", "com.oq.solution.class6.Activities.MainActivity",
            "com.oq.solution.class7.Activities.MainActivity",
            "com.oq.solution.class8.Activities.MainActivity",
            "com.oq.class9.Activities.MainActivity",
            "com.oq.solutionmaths.Activities.MainActivity",
            "com.oq.solution.class11.Activities.MainActivity",
            "com.oq.solution.class12.Activities.MainActivity"

    };
    /**
     * Used for the installed check, for launching, and, through its last dot-separated segment,
     * for the APK file name: a name ending ".class11" gives "class11.apk".
     */
    public String[] packageNames = {
            "com.oq.solution.class1", "com.oq.solution.class2",
            "com.oq.solution.class3", "com.oq.solution.class4",
            "com.oq.solution.class5", "com.oq.solution.class6",
            "com.oq.solution.class7",
            "com.oq.solution.class8",
            "com.oq.class9",
            "com.oq.solutionmaths",
            "com.oq.solution.class11",
            "com.oq.solution.class12"

    };
    /**
     * Each URL passes through HttpJsonClient.resolve before being parsed into the request URI.
     */
    public String[] apkUrls = {
            "https://downloads.example/uploads/apks/Class1.apk", "https://downloads.example/uploads/apks/Class2.apk",
            "https://downloads.example/uploads/apks/Class3.apk", "https://downloads.example/uploads/apks/Class4.apk",
            "https://downloads.example/uploads/apks/Class5.apk", "https://downloads.example/uploads/apks/Class6.apk",
            "https://downloads.example/uploads/apks/Class7.apk",
            "https://downloads.example/uploads/apks//Class8.apk",
            "https://downloads.example/uploads/apks/Class9.apk",
            "https://downloads.example/uploads/apks/Class10.apk",
            "https://downloads.example/uploads/apks/Class11.apk",
            "https://downloads.example/uploads/apks/Class12.apk"
    };

    /**
     * Null until a download succeeds. A single field shared by all rows, so it holds the file from
     * whichever download completed last.
     */
    public String downloadedPath = null;
    public Activity activity;
    /**
     * Overwritten by each startDownload call without unregistering the previous receiver; each
     * receiver unregisters itself when its own download completes.
     */
    public BroadcastReceiver completionReceiver = null;

    public EducationAdapter(Activity activity) {
        this.activity = activity;
    }

    // Enqueues the APK download, listens for its completion and polls its progress
    public static void startDownload(final EducationAdapter adapter, final TextView textViewDownloadSpeed, final int position
            , final ProgressBar progressBar, final Button actionButton) {
        try {
            // Everything from the request to thread start sits in one try, so a failure at any
            // step shows the retry text instead of crashing.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpJsonClient.resolve(adapter.apkUrls[position])));
            File apkFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CourseAppsAPK");
            if (!apkFolder.exists()) {
                // mkdir creates only the final CourseAppsAPK level inside the public Downloads
                // directory.
                apkFolder.mkdir();
            }
            // split takes a regex, so the dot is escaped; an unescaped "." matches every character
            // and leaves an empty array, making the index below throw.
            String[] splitPkg = adapter.packageNames[position].split("\\.");
            String baseName = splitPkg[splitPkg.length - 1];
            File apk = new File(apkFolder.getAbsolutePath(), baseName + ".apk");
            Log.e("File", "download: " + apk.getAbsolutePath());
            // The path is given relative to Downloads so that it names the same file as apk, which
            // the receiver later hands to the installer.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "CourseAppsAPK/" + apk.getName());
            request.setDescription(apk.getName());
            request.setTitle(apk.getName());
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager =
                    (DownloadManager) adapter.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // This id ties the receiver and the poller to this one download.
            final long downloadId = manager.enqueue(request);
            adapter.completionReceiver = new DownloadCompleteReceiver(adapter, downloadId, apk, progressBar, textViewDownloadSpeed, actionButton);
            // Registered on the activity for every completion broadcast; the receiver filters by
            // id itself.
            adapter.activity.registerReceiver(adapter.completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            progressBar.setProgress(0);
            textViewDownloadSpeed.setText(adapter.activity.getString(R.string.Downloading) + "0 %");
            // Each download gets its own plain Thread; the runnable posts its UI changes back
            // through runOnUiThread.
            new Thread(new DownloadProgressRunnable(adapter, downloadId, manager, progressBar, textViewDownloadSpeed)).start();
        } catch (Exception ignored) {
            textViewDownloadSpeed.setText(adapter.activity.getString(R.string.tryagain));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        ViewHolder hold = (ViewHolder) holder;
        hold.imageView.setImageResource(imageIds[position]);
        hold.titleView.setText(titleIds[position]);
        String myPackage = packageNames[position];
        boolean isInstalled;
        try {
            PackageManager pm = activity.getPackageManager();
            // getPackageInfo throws when the package is not installed; the catch treats any
            // exception as not installed.
            pm.getPackageInfo(myPackage, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
            e.printStackTrace();
        }
        // Installed rows get the Open_string label, all others get Install.
        hold.actionButton.setText(activity.getString(isInstalled ? R.string.Open_string : R.string.Install));

        // A new listener on each bind captures the current position and holder, so a recycled
        // holder acts for the row it now shows.
        hold.actionButton.setOnClickListener(new DownloadClickListener(this, position, hold));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_education_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return titleIds.length;
    }

    /**
     * Caches the row's views. speedView is the status text that shows download percentages, the
     * finished text and the retry message.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView imageView;
        public TextView titleView, speedView;
        public Button actionButton;
        public ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.img_maths);
            this.titleView = itemView.findViewById(R.id.tv_className);
            this.actionButton = itemView.findViewById(R.id.tv_button);
            this.progressBar = itemView.findViewById(R.id.progress_download);
            this.speedView = itemView.findViewById(R.id.textview_download_speed);
        }
    }

}
