/*
 * Runs on a background thread started by EducationAdapter.startDownload. It queries
 * DownloadManager over and over for one download's byte counts and status, and posts a percentage
 * to the row's progress bar and status text on the UI thread. The loop ends after posting the
 * sample in which the status turns successful. It also ends at the first exception, including a
 * failed status, after showing the retry text. The final Done state of the row is set separately
 * by DownloadCompleteReceiver.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oq.solution.R;

public class DownloadProgressRunnable implements Runnable {

    public final EducationAdapter adapter;
    public final long downloadId;
    public final DownloadManager manager;
    public final ProgressBar progressBar;
    public final TextView statusText;

    public DownloadProgressRunnable(EducationAdapter adapter, long downloadId, DownloadManager manager, ProgressBar progressBar, TextView statusText) {
        this.adapter = adapter;
        this.downloadId = downloadId;
        this.manager = manager;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

    // Polls the download manager until the download succeeds, fails or the query fails
    @Override
    @SuppressLint("Range")
    public void run() {
        boolean downloading = true;
        while (downloading) {
            Cursor cursor = null;
            try {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                cursor = manager.query(q);
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    throw new IllegalStateException("download failed"); // shown as try again below
                }
                // Float division before the cast: 2,500,000 of 10,000,000 bytes gives 25.0, shown
                // as 25.
                final int progress = (int) (bytes_downloaded * 100.0F / bytes_total);
                int dl_progress = progress;
                // A full 100 is posted as 0, matching the reset to 0 that the completion receiver
                // applies to the bar.
                if (dl_progress == 100) {
                    dl_progress = 0;
                }
                // Copied into an effectively final local so the anonymous Runnable below can
                // capture it.
                int finalDl_progress = dl_progress;
                adapter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(finalDl_progress);
                        statusText.setText(adapter.activity.getString(R.string.Downloading) + finalDl_progress + " %");
                    }
                });
                // Closed here on the normal path; the catch closes it when an exception skips this
                // line.
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                adapter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(adapter.activity.getString(R.string.tryagain));
                    }
                });
                // Without this break the loop would keep running, because downloading is still
                // true after a failure.
                break;
            }
        }
    }
}
