/*
 * Drives the dashboard screen under Robolectric against a local server that each test starts with
 * Backend.start and stops afterwards. One test taps each tile and checks which screen it starts.
 * The others check three dialogs. The update dialog appears for a reported version of 2 and not
 * for 1; its negative button only closes it and its positive button opens the store page. The
 * advertisement dialog's positive button opens DownloadWebview on the advertised URL. Dialog
 * checks first let the background check finish through updateDialog, then press buttons through
 * click so the main looper runs what each press posted.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import backend.BackendStandIn;

import com.oq.solution.Activity.AntitheftActivity;
import com.oq.solution.Activity.Antivirus_Activity;
import com.oq.solution.Activity.DashBoardActivity;
import com.oq.solution.Activity.DownloadWebview;
import com.oq.solution.Activity.EducationActivity;
import com.oq.solution.Activity.EducationListViewActivity;
import com.oq.solution.Activity.SecretCameraActivity;
import com.oq.solution.Activity.youtubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
  BackendStandIn backend;

  @After
  public void stop() {
    Backend.stop(backend);
  }

  static DashBoardActivity dashboard() {
    // Each call builds a new activity, so it shows its own dialogs again; the second half of each
    // dialog test relies on this.
    return Robolectric.buildActivity(DashBoardActivity.class).setup().get();
  }

  /** Waits until the update check has answered: its task leaves the serial executor. */
  static AlertDialog updateDialog() throws Exception {
    // AsyncTask.execute queues on the serial executor, so get() returns only once every task
    // queued before it, the update check among them, has finished its background part.
    new android.os.AsyncTask<Object, Object, Object>() {
      @Override
      protected Object doInBackground(Object... params) {
        return null;
      }
    }.execute().get();
    // The check's onPostExecute is posted to the main looper, so it and any dialog it shows happen
    // only after this idle; the result is null when no dialog was shown.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Dismissal after a button press is posted, so isShowing turns false only after this idle.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void eachButtonOpensItsScreen() throws Exception {
    // With all arguments null the server reports no version and no advertisement, so no dialog
    // stands in the way of the taps.
    backend = Backend.start(null, null, null, null);
    DashBoardActivity activity = dashboard();
    // buttons and screens are parallel: tapping buttons[i] must start screens[i], so
    // dashboard_classes leads to EducationListViewActivity and dashboard_education to
    // EducationActivity.
    int[] buttons = {R.id.dashboard_classes, R.id.dashboard_education, R.id.dashboard_antitheft,
        R.id.dashboard_antivirus, R.id.dashboard_secret_camera, R.id.dashboard_youtube};
    Class<?>[] screens = {EducationListViewActivity.class, EducationActivity.class, AntitheftActivity.class,
        Antivirus_Activity.class, SecretCameraActivity.class, youtubeActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      activity.findViewById(buttons[i]).performClick();
      // getNextStartedActivity removes the intent it returns, so each round sees only the start
      // caused by its own click.
      assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void newerVersionOffersTheStorePageAndLaterClosesTheDialog() throws Exception {
    // A reported version of 2 must count as newer than the app's own, while 1 in
    // sameVersionShowsNoUpdate must not.
    backend = Backend.start(2, null, null, null);
    DashBoardActivity activity = dashboard();
    AlertDialog dialog = updateDialog();
    assertEquals(activity.getString(R.string.NewUpdate), shadowOf(dialog).getMessage().toString());
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Clears the record of the dismissed dialog, so the next lookup can only find one shown by the
    // second dashboard.
    ShadowAlertDialog.reset();
    activity = dashboard();
    click(updateDialog(), DialogInterface.BUTTON_POSITIVE);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.oq.solution", store.getDataString());
  }

  @Test
  public void sameVersionShowsNoUpdate() throws Exception {
    backend = Backend.start(1, null, null, null);
    dashboard();
    assertNull(updateDialog());
  }

  @Test
  public void advertisementOpensItsPageOrCloses() throws Exception {
    backend = Backend.start(null, "Try our new course", "http://127.0.0.1/course", null);
    DashBoardActivity activity = dashboard();
    // This is read straight after setup with no wait, so the advertisement dialog must already
    // exist once the dashboard is built.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Try our new course", shadowOf(dialog).getMessage().toString());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(DownloadWebview.class.getName(), page.getComponent().getClassName());
    // The advertised URL reaches DownloadWebview in the "Url" extra, the same key
    // DownloadWebviewTest starts it with.
    assertEquals("http://127.0.0.1/course", page.getStringExtra("Url"));

    dashboard();
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
  }
}
