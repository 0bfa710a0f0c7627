/*
 * Runs the same five tests against every row of screens(), one row for each screen that fetches an
 * APK from the server's uploads/apks path and saves it under the public Downloads folder. Each row
 * names the served file and its saved path, plus a companion package whose presence turns the
 * download into an open. It also gives the activity expected to receive that open, a screenshot
 * count, a word for a user file, and whether start-up removes an earlier APK. A temporary folder
 * serves as the server's APK folder, so a test serves a file just by writing it there; the cancel
 * test points the app at its own slow server instead.
 */
package com.oq.solution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PreferenceStore;
import backend.BackendStandIn;

import com.oq.solution.Activity.AntitheftActivity;
import com.oq.solution.Activity.Antivirus_Activity;
import com.oq.solution.Activity.EducationActivity;
import com.oq.solution.Activity.SecretCameraActivity;
import com.oq.solution.Activity.youtubeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each row of screens() builds its own instance through the constructor and runs every test; the
 * {0} name puts the screen class into each test's name.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DownloadScreensTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static List<Object[]> screens() {
    // Rows need not match by name: the EducationActivity row serves anti-theft.apk and opens the
    // anti-theft package, and the SecretCameraActivity row uses the word youtube for its user
    // file.
    return Arrays.asList(new Object[][] {
        {AntitheftActivity.class, "anti-theft.apk", "AppSuiteAPK/AntiTheft.apk", "com.oqsolution.antitheft",
            "com.oqsolution.antitheft.activities.SplashScreenActivity", 0, "theft", true},
        {Antivirus_Activity.class, "antivirus.apk", "AppSuiteAPK/Antivirus.apk", "com.oqsolution.antivirus",
            "com.oqsolution.antivirus.MainActivity", 3, "antiv", true},
        {EducationActivity.class, "anti-theft.apk", "ExampleAPK/Education.apk", "com.oqsolution.antitheft",
            "com.oqsolution.antitheft.activities.SplashScreenActivity", 4, "theft", false},
        {SecretCameraActivity.class, "secretcamera.apk", "AcmeAPK/SecretCamera.apk", "com.ggames.hiddenrecorder", null, 0,
            "youtube", false},
        {youtubeActivity.class, "AcmeYouTube.apk", "AcmeAPK/AcmeYoutube.apk", "com.oq.android.youtube", null, 0,
            "acmeyoutube", true},
    });
  }

  /**
   * Fresh and empty for each test; it is passed to Backend.start as the APK folder, so a file
   * written here under servedName is what the download fetches, and without one the server answers
   * 404.
   */
  @Rule public TemporaryFolder apks = new TemporaryFolder();

  final Class<? extends Activity> screen;
  final String servedName;
  /**
   * Relative to the public Downloads folder and may include a subfolder, as in
   * AppSuiteAPK/AntiTheft.apk.
   */
  final String savedAs;
  final String companionPackage;
  /**
   * Null when the screen should open the companion through its launcher rather than with
   * ACTION_SEND to a named activity.
   */
  final String companionActivity;
  /**
   * Number of children expected in R.id.linear; 0 skips that check.
   */
  final int screenshots;
  final String cleanedWord;
  /**
   * When false, the cleanup test only checks that the user file survives.
   */
  final boolean cleansOldApk;
  BackendStandIn backend;

  public DownloadScreensTest(Class<? extends Activity> screen, String servedName, String savedAs,
      String companionPackage, String companionActivity, int screenshots, String cleanedWord, boolean cleansOldApk) {
    this.screen = screen;
    this.servedName = servedName;
    this.savedAs = savedAs;
    this.companionPackage = companionPackage;
    this.companionActivity = companionActivity;
    this.screenshots = screenshots;
    this.cleanedWord = cleanedWord;
    this.cleansOldApk = cleansOldApk;
  }

  @Before
  public void start() throws Exception {
    Backend.storageAsOnADevice();
    backend = Backend.start(null, null, null, apks.getRoot());
  }

  @After
  public void stop() {
    Backend.stop(backend);
  }

  static TextView text(Activity activity, int id) {
    return activity.findViewById(id);
  }

  @Test
  public void downloadsTheApkShowsProgressThenInstallsIt() throws Exception {
    // Seed 1 gives the same 307,200 bytes on every run, and comparing them later shows the saved
    // file matches the served body byte for byte.
    byte[] apk = new byte[300 * 1024];
    new Random(1).nextBytes(apk);
    Files.write(new File(apks.getRoot(), servedName).toPath(), apk);

    Activity activity = Robolectric.buildActivity(screen).setup().get();
    TextView button = text(activity, R.id.Application_install);
    assertEquals(activity.getString(R.string.Download_string), button.getText().toString());
    // Rows with 0 (AntitheftActivity, SecretCameraActivity, youtubeActivity) skip the screenshot
    // count.
    if (screenshots > 0) {
      assertEquals(screenshots, ((LinearLayout) activity.findViewById(R.id.linear)).getChildCount());
    }

    button.performClick();
    assertFalse(button.isEnabled());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_ll).getVisibility());
    TextView status = text(activity, R.id.download_speed);
    // Polls until the status reads finished100, since the download completes asynchronously.
    Backend.waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.finished100)));
    assertEquals(activity.getString(R.string.install), button.getText().toString());

    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), savedAs);
    assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    // Finishing starts the install by itself; a later tap on the button, now labelled install,
    // starts it again for the same file.
    Backend.assertInstalls(savedAs, shadowOf(activity).getNextStartedActivity());
    button.performClick();
    Backend.assertInstalls(savedAs, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void missingApkShowsTryAgainAndLetsTheUserRetry() throws Exception {
    // No file is written to the APK folder, so the server answers 404 and the screen must show
    // tryagain and enable the button again.
    Activity activity = Robolectric.buildActivity(screen).setup().get();
    TextView button = text(activity, R.id.Application_install);
    button.performClick();
    Backend.waitUntil(() -> text(activity, R.id.download_speed).getText().toString().equals(activity.getString(R.string.tryagain)));
    assertTrue(button.isEnabled());
  }

  @Test
  public void openingDeletesNoUserFileAndOnlyTheOldApkInItsFolder() throws Exception {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // With the word theft this becomes "my theft notes.txt", in the Downloads folder itself rather
    // than in the APK's subfolder.
    File userFile = new File(downloads, "my " + cleanedWord + " notes.txt");
    Files.write(userFile.toPath(), new byte[] {1});
    File oldApk = new File(downloads, savedAs);
    // savedAs holds a subfolder that may not exist yet, so it is created before the write.
    oldApk.getParentFile().mkdirs();
    Files.write(oldApk.toPath(), new byte[] {1});

    Robolectric.buildActivity(screen).setup();
    assertTrue(userFile.exists());
    // Only rows with cleansOldApk true expect the old APK gone; the user file must survive for
    // every row.
    if (cleansOldApk) {
      assertFalse(oldApk.exists());
    }
  }

  @Test
  public void clickingAgainAfterComingBackCancelsTheDownload() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    held.createContext("/", exchange -> {
      // Declares 16384 bytes but sends and flushes only the first 8192, so the download starts and
      // then stalls until the latch opens.
      exchange.sendResponseHeaders(200, 2 * 8192);
      OutputStream body = exchange.getResponseBody();
      body.write(new byte[8192]);
      body.flush();
      // Errors here, such as the client having gone after the cancel, are swallowed so the handler
      // simply ends.
      try {
        release.await();
        body.write(new byte[8192]);
        body.close();
      } catch (Exception ignored) {
      }
    });
    held.start();
    // Port 0 lets the system pick a free port; server.url then points the app's requests at this
    // server instead of the one started in start().
    System.setProperty("server.url", "http://127.0.0.1:" + held.getAddress().getPort());
    try {
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
      Activity activity = controller.get();
      TextView button = text(activity, R.id.Application_install);
      button.performClick();
      // Leaving and coming back; after resume the button must read Download_string again although
      // the first download is still stalled.
      controller.pause().resume();
      assertEquals(activity.getString(R.string.Download_string), button.getText().toString());
      button.performClick();
      release.countDown();
      // Gives the released body time to arrive, then the idle runs anything posted, so a download
      // that was not cancelled would show finished100 and start an install.
      Thread.sleep(300);
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertFalse(text(activity, R.id.download_speed).getText().toString().equals(activity.getString(R.string.finished100)));
      assertNull(shadowOf(activity).getNextStartedActivity());
    } finally {
      // Stopped in finally so the port is released even when an assertion fails.
      held.stop(0);
    }
  }

  @Test
  public void installedCompanionIsOpened() {
    // The saved imei is expected as an extra when the companion is opened with ACTION_SEND.
    PreferenceStore.save("imei", "imei-1", RuntimeEnvironment.getApplication());
    PackageInfo companion = new PackageInfo();
    companion.packageName = companionPackage;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
    ComponentName launcher = new ComponentName(companionPackage, companionPackage + ".Launcher");
    // A launcher activity named package + ".Launcher" with a MAIN/LAUNCHER filter makes the
    // package launchable, which the rows without a companion activity check by component.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_LAUNCHER);
    try {
      // The shadow declares a checked exception for an unknown component; it is rethrown as an
      // AssertionError so the test method needs no throws clause.
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
    } catch (Exception e) {
      throw new AssertionError(e);
    }

    Activity activity = Robolectric.buildActivity(screen).setup().get();
    TextView button = text(activity, R.id.Application_install);
    // With the package installed, the screen offers Open_string instead of a download.
    assertEquals(activity.getString(R.string.Open_string), button.getText().toString());
    button.performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    // Rows with a companion activity expect ACTION_SEND to it carrying the imei; rows without one
    // expect the launcher component registered above.
    if (companionActivity != null) {
      assertEquals(Intent.ACTION_SEND, opened.getAction());
      assertEquals(companionActivity, opened.getComponent().getClassName());
      assertEquals("imei-1", opened.getStringExtra("imei"));
    } else {
      assertEquals(launcher, opened.getComponent());
    }
  }
}
