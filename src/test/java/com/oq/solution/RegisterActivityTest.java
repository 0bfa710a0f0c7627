/*
 * Tests the registration screen against a local server whose registration endpoint always refuses
 * with the fixed message in BackendStandIn.REFUSALS. The form's fields are checked one at a time,
 * and each failure shows a toast while the progress bar stays hidden. A complete form is sent and
 * the server's message is shown. Without a connection a snackbar offers a retry that sends the
 * form again. A user saved as logged in goes straight on to the dashboard.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import app.prefs.PreferenceStore;
import backend.BackendStandIn;

import com.oq.solution.Activity.DashBoardActivity;
import com.oq.solution.Activity.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
  BackendStandIn backend;
  /**
   * Built anew before each test, so typed values never carry over between tests.
   */
  RegisterActivity activity;

  @Before
  public void start() throws Exception {
    backend = Backend.start(null, null, null, null);
    activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
  }

  @After
  public void stop() {
    Backend.stop(backend);
  }

  void type(int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /**
   * Each validation failure must show its own toast and leave the progress bar hidden, since
   * nothing is sent.
   */
  void submitExpecting(int message) {
    activity.submitButton.performClick();
    assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.progressBar.getVisibility());
  }

  /**
   * Values that pass every check: a 10-digit mobile, a well-formed email, and a non-empty password
   * and code.
   */
  void fillForm() {
    type(R.id.register_mobile, "9876543210");
    type(R.id.register_email, "user@example.com");
    type(R.id.register_password, "secret");
    type(R.id.register_code, "ABC123");
  }

  @Test
  public void formIsCheckedInOrderBeforeAnythingIsSent() {
    submitExpecting(R.string.entermobile);
    type(R.id.register_mobile, "98765");
    submitExpecting(R.string.entercorrectmobile);
    type(R.id.register_mobile, "9876543210");
    type(R.id.register_email, "not-an-email");
    submitExpecting(R.string.entervalidemail);
    type(R.id.register_email, "user@example.com");
    submitExpecting(R.string.pleaseenterpassword);
    type(R.id.register_password, "secret");
    submitExpecting(R.string.entercode);
  }

  @Test
  public void completeFormIsRefusedWithTheServersMessage() throws Exception {
    fillForm();
    activity.submitButton.performClick();
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    // The wait ends when the submit button is enabled again, which the test treats as the reply
    // having been handled.
    Backend.waitUntil(() -> activity.submitButton.isEnabled());
    assertEquals(BackendStandIn.REFUSALS.get("customer_register_new"), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.progressBar.getVisibility());
  }

  @Test
  public void withoutConnectionRetryFromTheSnackbarSendsAgain() throws Exception {
    fillForm();
    // With no connection nothing is sent: a snackbar shows NoInternetConnection and the bar stays
    // hidden.
    Backend.setConnected(false);
    activity.submitButton.performClick();
    assertEquals(activity.getString(R.string.NoInternetConnection), Backend.snackbarText(activity));
    assertEquals(View.GONE, activity.progressBar.getVisibility());

    Backend.setConnected(true);
    // The snackbar's action sends the same form again, this time reaching the server's refusal.
    Backend.snackbarAction(activity).performClick();
    Backend.waitUntil(() -> BackendStandIn.REFUSALS.get("customer_register_new").equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void loggedInUserGoesStraightToTheDashboard() {
    PreferenceStore.save("is_login", "LoggedIN", RuntimeEnvironment.getApplication());
    // Only create() runs, so the move to the dashboard and the finish must both happen in
    // onCreate.
    RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).create().get();
    assertEquals(DashBoardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    assertTrue(again.isFinishing());
  }
}
