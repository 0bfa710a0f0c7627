package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import backend.BackendStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the backend stand-in on a free port, points server.url at it, and waits for the app. */
public final class Backend {

  /**
   * Port 0 lets the system pick a free port; server.url then makes HttpJsonClient.resolve send
   * every request to it.
   */
  public static BackendStandIn start(Integer version, String advertMessage, String advertUrl, File apks) throws Exception {
    BackendStandIn standIn = new BackendStandIn(0, version, advertMessage, advertUrl, apks);
    System.setProperty("server.url", "http://127.0.0.1:" + standIn.port());
    return standIn;
  }

  public static void stop(BackendStandIn standIn) {
    // Cleared before stopping so no later request is sent to a closed port.
    System.clearProperty("server.url");
    standIn.stop();
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < deadline) {
      // Idling runs posted main-thread work, such as task results, before each check.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }

  /**
   * Puts Downloads under the external storage root, as on a device, and has FileProvider read its
   * roots again: it keeps the first ones, but each Robolectric test has its own storage folder.
   */
  public static void storageAsOnADevice() throws Exception {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    downloads.mkdirs();
    // The storage root becomes the folder that holds Downloads.
    ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
    // The field is private, so it is reached by reflection; if it is renamed, this throws
    // NoSuchFieldException.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  /** Checks that the intent asks the installer for the APK saved under Downloads at savedAs. */
  public static void assertInstalls(String savedAs, Intent install) {
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("content://com.oq.solution.fileprovider/downloads/" + savedAs, install.getData().toString());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The installer must be granted read access to the content URI.
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  public static void setConnected(boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes RegisterActivity.isNetworkAvailable return false.
    shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** The text of the Snackbar the activity shows, or null. */
  public static String snackbarText(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    // Searched from the decor view, since the Snackbar is added to an ancestor of its anchor, not
    // to the anchor itself.
    TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
    return text == null ? null : text.getText().toString();
  }

  /**
   * Does not idle the looper; call it after snackbarText or after idling.
   */
  public static View snackbarAction(Activity activity) {
    return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
  }
}
