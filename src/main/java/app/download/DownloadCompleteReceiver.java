/*
 * Reacts to the system's download-complete broadcast for the single download id it was built with,
 * which is enqueued by EducationAdapter.startDownload. On a match it unregisters itself and clears
 * the adapter's completionReceiver if that still points here. It then reads the download's status
 * from DownloadManager. A status other than successful shows the retry text. Success hides the
 * progress bar, shows the button labelled Done, records the file path on the adapter and opens the
 * installer on the APK.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.oq.solution.R;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    public final File file;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final Button button;
    public final EducationAdapter adapter;
    public final long downloadId;

    public DownloadCompleteReceiver(EducationAdapter adapter, long downloadId, File file, ProgressBar progressBar, TextView statusText, Button button) {
        this.adapter = adapter;
        this.downloadId = downloadId;
        this.file = file;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.button = button;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A missing extra reads as 0. Any id other than this receiver's own returns at
                // once and leaves the receiver registered, because it hears every completion
                // broadcast and must wait for its own.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadId != this.downloadId) {
                    return;
                }
                // Unregistering before the status query means a later broadcast reaching this
                // instance is not handled, whatever the outcome.
                adapter.activity.unregisterReceiver(this);
                // Cleared only when the field still points at this receiver. A newer download may
                // already have put its own receiver there, and that one must stay.
                if (adapter.completionReceiver == this) {
                    adapter.completionReceiver = null;
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = ((DownloadManager) adapter.activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
                // If the download row is gone, moveToFirst leaves no row to read and getInt
                // throws; the catch then shows the retry text.
                cursor.moveToFirst();
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    statusText.setText(adapter.activity.getString(R.string.tryagain));
                    return;
                }
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                statusText.setText(adapter.activity.getString(R.string.finished100));
                button.setText(adapter.activity.getString(R.string.Done));
                // Lets the Done branch of DownloadClickListener reopen this same file later
                // without downloading again.
                adapter.downloadedPath = file.getAbsolutePath();
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                Uri apkUri = FileProvider.getUriForFile(adapter.activity, adapter.activity.getPackageName() + ".fileprovider", file);
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                myIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                adapter.activity.startActivity(myIntent);
            }
        } catch (Exception ignored) {
            // Any failure in the steps above, including the FileProvider lookup or starting the
            // installer, ends with the retry message.
            statusText.setText(adapter.activity.getString(R.string.tryagain));

        }
    }
}
