/*
 * Handles taps on a course row's action button and picks its action from the button's current
 * label. An Install label swaps the button for the progress bar and hands off to
 * EducationAdapter.startDownload. A Done label opens the file at the adapter's downloadedPath in
 * the package installer through a FileProvider content URI. An Open label launches the row's app,
 * either through the package's launch intent or through an explicit send intent to a named
 * activity. The adapter, row position and holder are fixed at construction, and any exception is
 * only printed.
 */
package app.download;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.oq.solution.R;

import app.prefs.PreferenceStore;

import java.io.File;

public class DownloadClickListener implements View.OnClickListener {
    public final EducationAdapter adapter;
    /**
     * Row index used for every parallel array on the adapter; it is captured when the row is
     * bound.
     */
    public final int position;
    public final EducationAdapter.ViewHolder holder;

    public DownloadClickListener(EducationAdapter adapter, int position, EducationAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // Saved under "position_download" before any branch runs, so it is stored even when
            // the label matches none of the cases.
            PreferenceStore.save("position_download", String.valueOf(this.position), adapter.activity);
            // Labels are trimmed and compared without case against localized string resources, so
            // any text set on the button elsewhere must equal one of these resources to trigger an
            // action.
            if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Install))) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.INVISIBLE);
                Toast.makeText(adapter.activity.getApplicationContext(), adapter.activity.getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                EducationAdapter.startDownload(adapter, holder.speedView, position, holder.progressBar, holder.actionButton);
            } else if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Done))) {

                File f = new File(adapter.downloadedPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the app's package name plus ".fileprovider". If no provider
                // with that authority serves the file, getUriForFile throws and the catch below
                // only prints it.
                Uri apkUri = FileProvider.getUriForFile(adapter.activity, adapter.activity.getPackageName() + ".fileprovider", f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                adapter.activity.startActivity(intent);

            } else if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Open))) {
                // An empty activity name falls back to the package's launch intent. Otherwise an
                // explicit text/plain ACTION_SEND carries the stored "imei" and "lang"
                // preferences, which are empty strings when never saved.
                if (adapter.activityNames[position].isEmpty()) {
                    final Intent launchIntent = adapter.activity.getPackageManager().getLaunchIntentForPackage(adapter.packageNames[position]);
                    adapter.activity.startActivity(launchIntent);
                } else {
                    final Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    final String imei = PreferenceStore.read("imei", "", adapter.activity);
                    final String lang = PreferenceStore.read("LANGUAGE", "", adapter.activity);
                    i.putExtra("imei", imei);
                    i.putExtra("lang", lang);
                    i.setClassName(adapter.packageNames[position], adapter.activityNames[position]);
                    adapter.activity.startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
