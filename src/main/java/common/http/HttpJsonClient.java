package common.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class HttpJsonClient {

  /**
   * Shared by every call so its connection pool and dispatcher are reused.
   */
  public static final OkHttpClient client = new OkHttpClient();

  /**
   * With the system property server.url set (such as http://127.0.0.1:8080), its scheme, host and
   * port replace those of the given URL; unset, the URL is used as written.
   */
  public static String resolve(String url) {
    String server = System.getProperty("server.url");
    if (server == null || server.isEmpty()) {
      return url;
    }
    HttpUrl base = HttpUrl.get(server);
    return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
  }

  // POSTs the pairs form-encoded and parses the reply body as a JSON object
  public static JSONObject postForJson(String url, List<? extends NameValuePair> pairs) throws Exception {
    FormBody.Builder form = new FormBody.Builder();
    for (NameValuePair pair : pairs) {
      form.add(pair.getName(), pair.getValue());
    }
    Request request = new Request.Builder().url(resolve(url)).post(form.build()).build();
    // try-with-resources closes the response and frees its connection even when parsing throws.
    try (Response response = client.newCall(request).execute()) {
      if (response.body() == null) {
        throw new IOException("No reply body from " + url);
      }
      // The body is read whole and parsed whatever the HTTP status; a reply that isn't a JSON
      // object throws JSONException.
      return new JSONObject(response.body().string());
    }
  }

  // The device id below Android 10; from Android 10 on, where apps can't read the IMEI, ANDROID_ID
  @SuppressLint({"HardwareIds", "MissingPermission"})
  public static String getImei(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    try {
      return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (SecurityException e) {
      e.printStackTrace();
      // Null when the phone-state permission is missing.
      return null;
    }
  }
}
