/*
 * Checks for a newer app release: doInBackground posts the app name to the URL given as the first
 * argument. onPostExecute then compares the reply's current_version with the versionCode passed to
 * the constructor and shows an update dialog only when the server's number is higher.
 */
package app.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.oq.solution.R;

import common.http.HttpJsonClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask {

  public Activity activity;
  public int versionCode;
  public JSONObject response;


  public UpdateCheckTask(Activity activity, int versionCode) {
    this.activity = activity;
    this.versionCode = versionCode;
  }

  @Override
  public Object doInBackground(Object[] params) {

    // Needs a real String[] holding the URL, then the app name; otherwise the cast or the index
    // throws and response stays null.
    String[] args = (String[]) params;
    try {

      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      if (args[1] != null) {
        nameValuePairs.add(new BasicNameValuePair("app_name", args[1]));

      }
      response = HttpJsonClient.postForJson(args[0], nameValuePairs);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;

  }

  @Override
  public void onPostExecute(Object result) {
    super.onPostExecute(result);
    try {
      // A null response means the request threw; neither branch then applies.
      if (response != null && response.has("current_version")) {

        // The comparison is strict: with versionCode 11, a current_version of 12 shows the dialog
        // while 11 shows nothing.
        if (response.getInt("current_version") > versionCode) {
          new AlertDialog.Builder(activity)
              .setIcon(R.mipmap.ic_launcher)
              .setTitle(activity.getResources().getString(R.string.Update))
              .setMessage(activity.getResources().getString(R.string.NewUpdate))
              .setCancelable(true)
              .setNegativeButton(activity.getResources().getString(R.string.Later), new LaterClickListener(this))

              .setPositiveButton(activity.getResources().getString(R.string.OK), new UpdateClickListener(this))
              .show();
        }

      } else if (response != null && response.getString("response").equalsIgnoreCase("failure")) {
        // Only reached when there is no current_version; a reply that also lacks a response key
        // throws instead and is silently caught.
        Log.e("No Update", "No Update");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
