/*
 * Logs in by mobile number: it shows the progress bar, posts the number and IMEI to the URL given
 * as the first argument, then branches on the reply's response key. Success stores a logged-in
 * flag and the code name the server returns, closes the activity's task stack with finishAffinity
 * and opens the dashboard. Failure shows a fixed wrong-details message rather than server text,
 * and anything else shows a connectivity message.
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

public class MobileLoginTask extends AsyncTask {

  public JSONObject response;
  public ProgressBar progressBar;
  public Activity activity;

  public MobileLoginTask(ProgressBar progressBar, Activity activity) {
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

    // Needs a real String[] with at least three entries (URL, mobile, IMEI); a varargs Object[] or
    // a shorter array throws here or below and leaves response null.
    String[] args = (String[]) params;
    try {

      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      if (args[1] != null) {
        nameValuePairs.add(new BasicNameValuePair("mobile", args[1]));

      }
      if (args[2] != null) {
        nameValuePairs.add(new BasicNameValuePair("imei_no", args[2]));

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
      // A reply missing the response or code_name key makes getString throw, and the catch reports
      // that as a connectivity problem.
      if (response != null && response.getString("response").equalsIgnoreCase("success")) {
        progressBar.setVisibility(View.GONE);
        PreferenceStore.save("is_login", "LoggedIN", activity.getApplicationContext());
        PreferenceStore.save("CODE", response.getString("code_name"), activity.getApplicationContext());
        Intent dashBoardIntent = new Intent(activity.getApplicationContext(), DashBoardActivity.class);
        activity.finishAffinity();
        activity.startActivity(dashBoardIntent);
      } else if (response != null && response.getString("response").equalsIgnoreCase("failure")) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, activity.getResources().getString(R.string.wrongDetails), Toast.LENGTH_SHORT).show();
      } else {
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
