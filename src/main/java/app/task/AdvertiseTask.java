/*
 * Posts the IMEI given as the first argument to a fixed advertise endpoint off the main thread and
 * keeps the JSON reply in response, which is also returned as the task result.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import common.http.HttpJsonClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdvertiseTask extends AsyncTask {

  public JSONObject response;

  @Override
  public Object doInBackground(Object[] params) {

    String[] args = (String[]) params;
    try {

      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      if (args[0] != null) {
        nameValuePairs.add(new BasicNameValuePair("imei_no", args[0]));
      }
      // Any failure here, including a params array that is not a real String[], leaves response
      // null, since an AsyncTask instance can run only once.
      response = HttpJsonClient.postForJson("https://backend.example/index.php/api/advertise", nameValuePairs);
      Log.e("ParametersSent", args[0]);
      Log.e("ResponseReceived", response.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;

  }
}
