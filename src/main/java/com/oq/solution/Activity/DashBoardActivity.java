/*
 * Main menu screen: each dashboard button starts its own screen. During creation, the installed
 * version code and app name are passed to an update check, and an advertisement is fetched from
 * the server. When the advertisement reply is a success, a dialog shows it, and its Open button
 * passes the advert's url to DownloadWebview under the extra "Url".
 */
package com.oq.solution.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DashBoardDismissListener;
import app.prefs.PreferenceStore;
import app.task.AdvertiseTask;
import app.task.UpdateCheckTask;

import com.oq.solution.R;

import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        // Each button id must exist in activity_dash_board, or findViewById returns null inside
        // openOnClick and creation throws.
        openOnClick(R.id.dashboard_classes, EducationListViewActivity.class);
        openOnClick(R.id.dashboard_education, EducationActivity.class);
        openOnClick(R.id.dashboard_antitheft, AntitheftActivity.class);
        openOnClick(R.id.dashboard_antivirus, Antivirus_Activity.class);
        openOnClick(R.id.dashboard_secret_camera, SecretCameraActivity.class);
        openOnClick(R.id.dashboard_youtube, youtubeActivity.class);

        // Stays 0 when the package can't be found, so the update check still runs, with version 0.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The task gets two arguments in this order: the version endpoint, then the app's name.
        new UpdateCheckTask(this, versionCode).execute(new String[]{
                "https://backend.example/index.php/api/app_version", getString(R.string.app_name)});
        showAdvertisement();
    }

    public void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application context is used to start each screen, and the screen class is
                // captured from the call.
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }

    // AdvertiseTask has no onPostExecute, so its result is waited for here
    public void showAdvertisement() {
        try {
            // The stored imei is the task's only argument, or null when none was saved; get()
            // hands back the task's result as a JSONObject.
            JSONObject advert = (JSONObject) new AdvertiseTask().execute(new String[]{
                    PreferenceStore.read("imei", null, getApplicationContext())}).get();
            // Only a reply whose response field reads success, in any letter case, shows a dialog;
            // a missing field throws JSONException, caught below, so nothing is shown.
            if (advert != null && advert.getString("response").equalsIgnoreCase("success")) {
                // Copied into a final local so the Open button's listener can use it after this
                // method returns.
                final String url = advert.getString("url");
                new AlertDialog.Builder(this)
                        .setMessage(advert.getString("message"))
                        .setPositiveButton(getString(R.string.Open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getApplicationContext(), DownloadWebview.class).putExtra("Url", url));
                            }
                        })
                        .setNegativeButton(getString(R.string.Later), new DashBoardDismissListener(this))
                        .show();
            }
        } catch (Exception e) {
            // Any failure, including an interrupted or failed task, only logs, so the dashboard
            // stays open without an advert.
            e.printStackTrace();
        }
    }
}
