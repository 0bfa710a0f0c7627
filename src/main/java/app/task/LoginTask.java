/*
 * Runs an email-and-code login: onPreExecute shows the progress bar, doInBackground posts the
 * fields to the URL given as the first argument, and onPostExecute reads the reply's response key
 * on the UI thread. On success it stores the IMEI the server returns, a logged-in flag and the
 * code that was sent, then opens the dashboard and finishes the calling activity. Otherwise it
 * hides the progress bar and shows a toast.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oq.solution.Activity.DashBoardActivity;
import com.oq.solution.R;

import app.prefs.PreferenceStore;
import common.http.HttpJsonClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginTask extends AsyncTask {

  public JSONObject response;
  public ProgressBar progressBar;
  public Activity activity;
  /**
   * Set during doInBackground and read in onPostExecute, so the code saved on success is the one
   * actually sent; it stays null if args[2] was null.
   */
  public String code;

  public LoginTask(ProgressBar progressBar, Activity activity) {
    this.progressBar = progressBar;
    this.activity = activity;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();

    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public Object doInBackground(Object[] params) {

    // Expects a String[] of at least six entries: URL, email, code, phone model, IMEI, OS. A
    // varargs execute call builds an Object[], so this cast throws, and the catch then leaves
    // response null.
    String[] args = (String[]) params;
    try {

      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      if (args[1] != null) {
        nameValuePairs.add(new BasicNameValuePair("email_id", args[1]));

      }
      if (args[2] != null) {
        nameValuePairs.add(new BasicNameValuePair("code_name", args[2]));
        code = args[2];

      }
      if (args[3] != null) {
        nameValuePairs.add(new BasicNameValuePair("phone_model", args[3]));

      }
      if (args[4] != null) {
        nameValuePairs.add(new BasicNameValuePair("imei_no", args[4]));

      }
      if (args[5] != null) {
        nameValuePairs.add(new BasicNameValuePair("os", args[5]));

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
      if (response != null && response.getString("response").equalsIgnoreCase("success")) {
        PreferenceStore.save("imei", response.getString("imei_no"), activity.getApplicationContext());
        PreferenceStore.save("is_login", "LoggedIN", activity.getApplicationContext());
        PreferenceStore.save("CODE", code, activity.getApplicationContext());
        Intent dashBoardIntent = new Intent(activity.getApplicationContext(), DashBoardActivity.class);
        activity.startActivity(dashBoardIntent);
        activity.finish();
      } else if (response != null && response.getString("response").equalsIgnoreCase("failure")) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
      } else {
        // Here the request failed or the response key held some other word, so a connectivity
        // message is shown.
        progressBar.setVisibility(View.GONE);

        Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      progressBar.setVisibility(View.GONE);
      e.printStackTrace();
      Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
    }

  }
}
