package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oq.solution.R;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    public final File file;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final Button button;
    public final EducationAdapter adapter;

    public DownloadCompleteReceiver(EducationAdapter adapter, File file, ProgressBar progressBar, TextView statusText, Button button) {
        this.adapter = adapter;
        this.file = file;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.button = button;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final File fFile = this.file;
        final ProgressBar pB = this.progressBar;
        final TextView sT = this.statusText;
        final Button btn = this.button;
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                pB.setMax(100);
                pB.setProgress(0);
                pB.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
                sT.setText((adapter.activity.getString(R.string.finished100))); //finished
                btn.setText(adapter.activity.getString(R.string.Done));
                adapter.downloadedPath = fFile.getAbsolutePath();
                Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
                File f = fFile;
                Uri mydir = Uri.parse(f.getParent());
                myIntent.addCategory(Intent.CATEGORY_OPENABLE);
                myIntent.setDataAndType(mydir, "application/vnd.android.package-archive");
                adapter.activity.startActivity(Intent.createChooser(myIntent, "Open folder"));
            }
        } catch (Exception ignored) {
            sT.setText(this.adapter.activity.getString(R.string.tryagain));

        }
    }
}
