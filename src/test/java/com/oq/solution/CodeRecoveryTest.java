/*
 * Robolectric tests of code recovery and online code generation against a local test backend. They
 * cover form checks in field order with their Toasts, refusal texts from the backend, a Snackbar
 * retry when offline, and a reply awaited off the click. Replies come back on another thread, so
 * results are awaited with waitForToast, which runs the main looper until the latest Toast has the
 * expected text. Each test starts the backend and stops it afterwards, and stopping also clears
 * server.url when a test has repointed it.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import app.prefs.PreferenceStore;
import backend.BackendStandIn;

import com.oq.solution.Activity.AndroidQForgotPasswordActivity;
import com.oq.solution.Activity.ForgotPasswordActivity;
import com.oq.solution.Activity.OnlineCodeGeneration;
import com.oq.solution.Activity.RegisterActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeRecoveryTest {
  BackendStandIn backend;

  @Before
  public void start() throws Exception {
    backend = Backend.start(null, null, null, null);
  }

  @After
  public void stop() {
    Backend.stop(backend);
  }

  /** Types into the field as a user does, which gives it the focus. */
  static void type(EditText field, String text) {
    field.setText(text);
    // setText does not move the focus, so it is set by hand on the shadow of the field's activity.
    shadowOf((Activity) field.getContext()).setCurrentFocus(field);
  }

  static void waitForToast(String text) throws InterruptedException {
    // Fails with timed out after waitUntil's ten seconds.
    Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void forgotCodeChecksTheMobileAndShowsWrongDetailsWhenRefused() throws Exception {
    ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    activity.submitButton.performClick();
    // An empty mobile fails first; five digits then fail the length check.
    assertEquals(activity.getString(R.string.entermobile), ShadowToast.getTextOfLatestToast());
    type(activity.mobileInput, "12345");
    activity.submitButton.performClick();
    assertEquals(activity.getString(R.string.entercorrectmobile), ShadowToast.getTextOfLatestToast());

    type(activity.mobileInput, "9876543210");
    activity.submitButton.performClick();
    // A valid mobile reaches the backend, which refuses it, and the screen shows wrongDetails.
    waitForToast(activity.getString(R.string.wrongDetails));
  }

  @Test
  public void forgotCodeWithoutConnectionOffersRetry() throws Exception {
    ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    type(activity.mobileInput, "9876543210");
    // Offline at the click, the screen shows the Snackbar instead of sending.
    Backend.setConnected(false);
    activity.submitButton.performClick();
    assertEquals(activity.getString(R.string.NoInternetConnection), Backend.snackbarText(activity));
    Backend.setConnected(true);
    // After reconnecting, the Retry action sends the request and gets the refusal.
    Backend.snackbarAction(activity).performClick();
    waitForToast(activity.getString(R.string.wrongDetails));
  }

  @Test
  public void androidTenRecoveryChecksTheFormAndShowsTheServersMessages() throws Exception {
    AndroidQForgotPasswordActivity activity = Robolectric.buildActivity(AndroidQForgotPasswordActivity.class).setup().get();
    // An invalid email is rejected by both buttons before anything is sent.
    type(activity.emailField, "nobody");
    activity.submitButton.performClick();
    assertEquals(activity.getString(R.string.entervalidemail), ShadowToast.getTextOfLatestToast());
    activity.sendPasswordButton.performClick();
    assertEquals(activity.getString(R.string.entervalidemail), ShadowToast.getTextOfLatestToast());
    type(activity.emailField, "user@example.com");
    activity.submitButton.performClick();
    assertEquals(activity.getString(R.string.pleaseenterpassword), ShadowToast.getTextOfLatestToast());

    // With email and password filled, each button reaches its own endpoint, and that endpoint's
    // refusal text from the backend is shown unchanged.
    type(activity.passwordField, "ABC123");
    activity.submitButton.performClick();
    waitForToast(BackendStandIn.REFUSALS.get("android_q_forgetpwd"));
    activity.sendPasswordButton.performClick();
    waitForToast(BackendStandIn.REFUSALS.get("getPassword"));
  }

  @Test
  public void onlineCodeChecksTheFormAndIsAnsweredUnpaid() throws Exception {
    RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    // Set without focus; the link only copies them as extras into the online code screen.
    register.mobileInput.setText("9876543210");
    register.emailInput.setText("user@example.com");
    register.codeOnlineLink.performClick();
    Intent started = shadowOf(register).getNextStartedActivity();
    OnlineCodeGeneration activity = Robolectric.buildActivity(OnlineCodeGeneration.class, started).setup().get();
    assertEquals("user@example.com", activity.paymentEmail.getText().toString());
    assertEquals("9876543210", activity.paymentMobile.getText().toString());

    activity.onlinePayment.performClick();
    // Name is checked first; with name and city filled, pincode is the next missing field.
    assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
    activity.paymentName.setText("A User");
    activity.paymentCity.setText("Pune");
    activity.onlinePayment.performClick();
    assertEquals("Please Enter Pincode", ShadowToast.getTextOfLatestToast());

    activity.paymentPincode.setText("411001");
    activity.onlinePayment.performClick();
    // The backend answers getCode with a refusal, shown as it came.
    waitForToast(BackendStandIn.REFUSALS.get("getCode"));
  }

  /**
   * Starts the online code screen as the register link would, with email and phone extras, and
   * fills its other required fields so a click sends the request.
   */
  static ActivityController<OnlineCodeGeneration> filledOnlineCodeForm() {
    Intent started = new Intent(RuntimeEnvironment.getApplication(), OnlineCodeGeneration.class)
        .putExtra("email", "user@example.com").putExtra("phone", "9876543210");
    ActivityController<OnlineCodeGeneration> controller = Robolectric.buildActivity(OnlineCodeGeneration.class, started).setup();
    controller.get().paymentName.setText("A User");
    controller.get().paymentCity.setText("Pune");
    controller.get().paymentPincode.setText("411001");
    return controller;
  }

  @Test
  public void onlineCodeReplyIsAwaitedOffTheClickAndShownAsItCame() throws Exception {
    OnlineCodeGeneration activity = filledOnlineCodeForm().get();
    // Binding to port 0 and closing the socket gives a local port with no listener, so the request
    // fails to connect.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
    }
    activity.onlinePayment.performClick();
    // A connection failure is shown as unabletoregister.
    waitForToast(activity.getString(R.string.unabletoregister));

    // A test's own server that answers paid, once the test lets it
    CountDownLatch release = new CountDownLatch(1);
    HttpServer paid = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    paid.createContext("/", exchange -> {
      try {
        // Holds the reply for up to five seconds, until the latch is released, so the request
        // stays pending while the test checks the screen.
        release.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException ignored) {
      }
      byte[] reply = "{\"response\":\"success\"}".getBytes();
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    paid.start();
    System.setProperty("server.url", "http://127.0.0.1:" + paid.getAddress().getPort());
    try {
      activity.onlinePayment.performClick();
      // The older Toast is still the latest, so the click returned without waiting for the reply.
      assertEquals(activity.getString(R.string.unabletoregister), ShadowToast.getTextOfLatestToast());
      release.countDown();
      waitForToast(activity.getString(R.string.registeredsuccessfully));
      // A success reply also stores the login flag that sends the register screen straight to the
      // dashboard.
      assertEquals("LoggedIN", PreferenceStore.read("is_login", "", activity));
    } finally {
      // Stops this server even when an assertion fails.
      paid.stop(0);
    }
  }

  @Test
  public void leavingTheOnlineCodeScreenStopsItsLocationUpdates() {
    // With both location permissions granted, the screen registers itself as a location listener
    // during setup.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    ActivityController<OnlineCodeGeneration> controller = filledOnlineCodeForm();
    LocationManager locations = controller.get().locationManager;
    assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
    controller.pause().stop().destroy();
    // Destroying the screen must remove it from the manager's listeners.
    assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
  }
}
