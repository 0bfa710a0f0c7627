/*
 * Registers a new customer: the constructor records whether a given package is installed,
 * onPreExecute shows the progress bar, doInBackground posts up to eleven form fields plus an
 * is_qrfl flag to a fixed endpoint, and onPostExecute acts on the reply. Success stores a
 * logged-in flag, the server's IMEI and the code sent, then opens the dashboard as a fresh task.
 * Every outcome hides the progress bar and re-enables the submit view.
 */
package app.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oq.solution.Activity.DashBoardActivity;
import com.oq.solution.R;

import app.prefs.PreferenceStore;
import common.http.HttpJsonClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterTask extends AsyncTask {

  @SuppressLint("StaticFieldLeak")
  public Activity activity;
  @SuppressLint("StaticFieldLeak")
  public TextView submitView;
  @SuppressLint("StaticFieldLeak")
  public ProgressBar progressBar;
  /**
   * Fixed at construction, so installing or removing the package afterwards does not change what
   * this task sends as is_qrfl.
   */
  public boolean financeAppInstalled;

  public JSONObject response;
  /**
   * Copied from args[4] in the background and saved under CODE on success; it stays null if that
   * entry was null.
   */
  public String code;

  public RegisterTask(ProgressBar progressBar, Activity activity, TextView submitView) {
    this.progressBar = progressBar;
    this.activity = activity;
    this.submitView = submitView;

    // Check if the finance app is installed in the device or not
    PackageManager pm = activity.getPackageManager();
    // getPackageInfo throws NameNotFoundException when the package is absent, which is the only
    // way the flag becomes false.
    try {
      pm.getPackageInfo("com.financelocker", PackageManager.GET_ACTIVITIES);
      this.financeAppInstalled = true;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      this.financeAppInstalled = false;
    }
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();

    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public Object doInBackground(Object[] params) {

    // Needs a real String[] of eleven entries in this order: mobile, alternate mobile, email,
    // password, code, IMEI, OS, phone model, latitude, longitude, install location. Null entries
    // are simply left out of the post.
    String[] args = (String[]) params;
    try {

      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      if (args[0] != null) {
        nameValuePairs.add(new BasicNameValuePair("mobile", args[0]));

      }
      if (args[1] != null) {
        nameValuePairs.add(new BasicNameValuePair("alt_mobile_no", args[1]));

      }
      if (args[2] != null) {
        nameValuePairs.add(new BasicNameValuePair("email", args[2]));

      }
      if (args[3] != null) {
        nameValuePairs.add(new BasicNameValuePair("password", args[3]));

      }
      if (args[4] != null) {
        nameValuePairs.add(new BasicNameValuePair("code", args[4]));
        code = args[4];
      }
      if (args[5] != null) {
        nameValuePairs.add(new BasicNameValuePair("imei_no", args[5]));

      }
      if (args[6] != null) {
        nameValuePairs.add(new BasicNameValuePair("os", args[6]));

      }
      if (args[7] != null) {
        nameValuePairs.add(new BasicNameValuePair("phone_model", args[7]));

      }
      if (args[8] != null) {
        nameValuePairs.add(new BasicNameValuePair("lat", args[8]));

      }
      if (args[9] != null) {
        nameValuePairs.add(new BasicNameValuePair("long", args[9]));

      }

      if (args[10] != null) {
        nameValuePairs.add(new BasicNameValuePair("install_location", args[10]));

      }
      // Sent even when every form field is null: 1 if the package was found in the constructor,
      // else 0.
      if (financeAppInstalled) {
        nameValuePairs.add(new BasicNameValuePair("is_qrfl", "1"));
      } else {
        nameValuePairs.add(new BasicNameValuePair("is_qrfl", "0"));
      }
      response = HttpJsonClient.postForJson("https://backend.example/index.php/api/customer_register_new", nameValuePairs);

      // Logging follows the post, so it is skipped when the post throws; the password entry is
      // masked.
      Log.e("ContentValues", "params[0]: " + args[0] + "\n"
          + "params[1]:" + args[1] + "\n"
          + "params[2]:" + args[2] + "\n"
          + "params[3]:" + "***" + "\n"
          + "params[4]:" + args[4] + "\n"
          + "params[5]:" + args[5] + "\n"
          + "params[6]:" + args[6] + "\n"
          + "params[7]:" + args[7] + "\n"
          + "params[8]:" + args[8] + "\n"
          + "params[9]:" + args[9] + "\n"
          + "params[10]:" + args[10]);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;

  }

  @Override
  public void onPostExecute(Object result) {
    super.onPostExecute(result);
    try {
      if (response != null && response.getString("response").equalsIgnoreCase("success")) {
        progressBar.setVisibility(View.GONE);
        submitView.setEnabled(true);
        PreferenceStore.save("is_login", "LoggedIN", activity.getApplicationContext());
        PreferenceStore.save("imei", response.getString("imei_no"), activity.getApplicationContext());
        PreferenceStore.save("CODE", code, activity.getApplicationContext());
        Intent dashBoardIntent = new Intent(activity.getApplicationContext(), DashBoardActivity.class);
        // NEW_TASK with CLEAR_TASK makes the dashboard the root of a new task, and finishAffinity
        // also closes this activity and those below it with the same affinity.
        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finishAffinity();
        activity.startActivity(dashBoardIntent);
      } else if (response != null && response.getString("response").equalsIgnoreCase("failure")) {
        submitView.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
      } else {
        // Null or unrecognised reply: this shows the registration-failed message, unlike the
        // catch, which shows the connectivity message.
        submitView.setEnabled(true);
        progressBar.setVisibility(View.GONE);

        Toast.makeText(activity, activity.getResources().getString(R.string.unabletoregister), Toast.LENGTH_SHORT).show();
      }

    } catch (Exception e) {

      submitView.setEnabled(true);
      progressBar.setVisibility(View.GONE);
      e.printStackTrace();
      Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_SHORT).show();
    }

  }

}
