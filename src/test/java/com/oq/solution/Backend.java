package com.oq.solution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the backend stand-in on a free port, points server.url at it, and waits for the app. */
public final class Backend {

  public static BackendStandIn start(Integer version, String advertMessage, String advertUrl, File apks) throws Exception {
    BackendStandIn standIn = new BackendStandIn(0, version, advertMessage, advertUrl, apks);
    System.setProperty("server.url", "http://127.0.0.1:" + standIn.port());
    return standIn;
  }

  public static void stop(BackendStandIn standIn) {
    System.clearProperty("server.url");
    standIn.stop();
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }

  public static void setConnected(boolean connected) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  /** The text of the Snackbar the activity shows, or null. */
  public static String snackbarText(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
    return text == null ? null : text.getText().toString();
  }

  public static View snackbarAction(Activity activity) {
    return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
  }
}
