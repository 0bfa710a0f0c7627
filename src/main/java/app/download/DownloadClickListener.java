package app.download;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.oq.solution.R;

import app.prefs.PreferenceStore;

import java.io.File;

public class DownloadClickListener implements View.OnClickListener {
    public final EducationAdapter adapter;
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
            PreferenceStore.save("position_download", String.valueOf(this.position), adapter.activity);
            if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Install))) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.INVISIBLE);
                Toast.makeText(adapter.activity.getApplicationContext(), adapter.activity.getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                EducationAdapter.startDownload(adapter, holder.speedView, position, holder.progressBar, holder.actionButton);
            } else if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Done))) {

                File f = new File(adapter.downloadedPath);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Uri mydir = Uri.parse(f.getParent());
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setDataAndType(mydir, "application/vnd.android.package-archive");
                adapter.activity.startActivity(Intent.createChooser(intent, "Open folder"));

            } else if (holder.actionButton.getText().toString().trim().equalsIgnoreCase(adapter.activity.getString(R.string.Open))) {
                if (adapter.activityNames[position].isEmpty()) {
                    if (adapter.activityNames[position].isEmpty()) {
                        final Intent launchIntent = adapter.activity.getPackageManager().getLaunchIntentForPackage(adapter.packageNames[position]);
                        adapter.activity.startActivity(launchIntent);
                    }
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
