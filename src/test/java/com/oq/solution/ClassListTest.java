/*
 * Robolectric tests of the class list. They cover the twelve rows with titles, images and an
 * Install button, and each row's download through DownloadManager, ending in an install intent or
 * a try-again state. They also cover release of the download-complete receiver and opening an
 * installed class app. Every test runs against a local test backend, started in start and stopped
 * in stop, with storage arranged as on a device first. complete plays the system's part in a fixed
 * order: set the status, let the row's poll see it, then broadcast the end.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.download.EducationAdapter;
import app.prefs.PreferenceStore;
import backend.BackendStandIn;

import com.oq.solution.Activity.EducationListViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClassListTest {
  BackendStandIn backend;

  @Before
  public void start() throws Exception {
    // Runs before any activity exists, so FileProvider's roots come from this test's storage
    // folder when a content URI is built.
    Backend.storageAsOnADevice();
    // Passes null for the version, advert message, advert url and APK folder.
    backend = Backend.start(null, null, null, null);
  }

  @After
  public void stop() {
    Backend.stop(backend);
  }

  /**
   * Scrolling first makes RecyclerView bind the row, and idling the looper lets layout run; the
   * holder is null if the row still isn't bound.
   */
  static EducationAdapter.ViewHolder row(EducationListViewActivity activity, int position) {
    activity.recyclerView.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    return (EducationAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
  }

  @Test
  public void showsTwelveClassesWithTitlesAndImages() {
    EducationListViewActivity activity = Robolectric.buildActivity(EducationListViewActivity.class).setup().get();
    assertEquals(12, activity.adapter.getItemCount());
    for (int i = 0; i < 12; i++) {
      EducationAdapter.ViewHolder row = row(activity, i);
      // Titles and images come from the adapter's parallel arrays, so row i is checked against
      // index i of each.
      assertEquals(activity.getString(activity.adapter.titleIds[i]), row.titleView.getText().toString());
      assertEquals(activity.adapter.imageIds[i], shadowOf(row.imageView.getDrawable()).getCreatedFromResId());
      assertEquals(activity.getString(R.string.Install), row.actionButton.getText().toString());
    }
  }

  /**
   * Walks every queued download and returns the first whose request URI ends with the APK name.
   * Throws when none matches, so the failure names the missing APK.
   */
  static long downloadOf(DownloadManager manager, String apk) {
    Cursor queued = manager.query(new DownloadManager.Query());
    while (queued.moveToNext()) {
      long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
      if (shadowOf(shadowOf(manager).getRequest(id)).getUri().toString().endsWith(apk)) {
        return id;
      }
    }
    throw new AssertionError(apk + " was not queued");
  }

  /** The system's part: the download ends, the row's progress poll sees it, and the end is announced. */
  static void complete(EducationListViewActivity activity, DownloadManager manager, long id, int status) throws Exception {
    shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
    // The 300 ms pause gives the row's progress poll time to see the new status before the looper
    // is drained.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    // The broadcast carries the id, so only the row that queued it should react.
    activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void installDownloadsTheRowsApkThenDoneInstallsIt() throws Exception {
    ActivityController<EducationListViewActivity> controller = Robolectric.buildActivity(EducationListViewActivity.class).setup();
    EducationListViewActivity activity = controller.get();
    EducationAdapter.ViewHolder row = row(activity, 2);
    // Row 2 is the third class, so it downloads Class3.apk and stores the position as the string
    // "2".
    row.actionButton.performClick();
    assertEquals(View.VISIBLE, row.progressBar.getVisibility());
    assertEquals("2", PreferenceStore.read("position_download", "", activity));

    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    long id = downloadOf(manager, "Class3.apk");
    DownloadManager.Request request = shadowOf(manager).getRequest(id);
    assertNotNull(request);
    // The download URL is built on server.url, so it points at the local test backend.
    assertEquals(System.getProperty("server.url") + "/uploads/apks/Class3.apk", shadowOf(request).getUri().toString());
    complete(activity, manager, id, DownloadManager.STATUS_SUCCESSFUL);
    assertEquals(activity.getString(R.string.finished100), row.speedView.getText().toString());
    assertEquals(activity.getString(R.string.Done), row.actionButton.getText().toString());
    // The file is saved as CourseAppsAPK/class3.apk under Downloads, in lower case unlike the
    // URL's Class3.apk.
    Backend.assertInstalls("CourseAppsAPK/class3.apk", shadowOf(activity).getNextStartedActivity());
    // Once the download is complete, no receiver for completions stays registered.
    assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

    // Tapping Done installs the same file again without a new download.
    row.actionButton.performClick();
    Backend.assertInstalls("CourseAppsAPK/class3.apk", shadowOf(activity).getNextStartedActivity());

    // Pausing and resuming must clear the stored download position.
    controller.pause().resume();
    assertEquals("", PreferenceStore.read("position_download", "", activity));
  }

  @Test
  public void eachRowHearsOnlyItsOwnDownloadAndAFailedOneIsNotDone() throws Exception {
    EducationListViewActivity activity = Robolectric.buildActivity(EducationListViewActivity.class).setup().get();
    EducationAdapter.ViewHolder first = row(activity, 0);
    EducationAdapter.ViewHolder second = row(activity, 1);
    first.actionButton.performClick();
    second.actionButton.performClick();
    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    long firstId = downloadOf(manager, "Class1.apk");
    // The first ends too, but is announced last
    shadowOf(shadowOf(manager).getRequest(firstId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

    // The second row fails and is announced first. The first row's status is already successful,
    // but it must stay Install because its own id has not been announced.
    complete(activity, manager, downloadOf(manager, "Class2.apk"), DownloadManager.STATUS_FAILED);
    assertEquals(activity.getString(R.string.tryagain), second.speedView.getText().toString());
    assertEquals(activity.getString(R.string.Install), second.actionButton.getText().toString());
    assertEquals(activity.getString(R.string.Install), first.actionButton.getText().toString());

    // Only its own broadcast turns the first row to Done.
    complete(activity, manager, firstId, DownloadManager.STATUS_SUCCESSFUL);
    assertEquals(activity.getString(R.string.Done), first.actionButton.getText().toString());
  }

  @Test
  public void leavingTheClassListReleasesAPendingDownloadsReceiver() throws Exception {
    ActivityController<EducationListViewActivity> controller = Robolectric.buildActivity(EducationListViewActivity.class).setup();
    EducationListViewActivity activity = controller.get();
    row(activity, 0).actionButton.performClick();
    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // Ends the row's progress poll; the end is never announced
    shadowOf(shadowOf(manager).getRequest(downloadOf(manager, "Class1.apk"))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // Gives the poll time to stop before the activity is torn down.
    Thread.sleep(300);
    controller.pause().stop().destroy();
    // Destroying the activity without a completion broadcast must still unregister the receiver.
    assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
  }

  @Test
  public void installedClassOpensWithImeiAndLanguage() {
    Context context = RuntimeEnvironment.getApplication();
    // The stored imei and language must reach the class app as extras.
    PreferenceStore.save("imei", "imei-1", context);
    PreferenceStore.save("LANGUAGE", "en", context);
    PackageInfo installed = new PackageInfo();
    // Registering com.oq.class9 as installed makes row 8, the ninth class, show Open instead of
    // Install.
    installed.packageName = "com.oq.class9";
    shadowOf(context.getPackageManager()).installPackage(installed);

    EducationListViewActivity activity = Robolectric.buildActivity(EducationListViewActivity.class).setup().get();
    EducationAdapter.ViewHolder row = row(activity, 8);
    assertEquals(activity.getString(R.string.Open), row.actionButton.getText().toString());
    row.actionButton.performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    // The class app is opened by ACTION_SEND on an explicit component, its MainActivity.
    assertEquals(Intent.ACTION_SEND, opened.getAction());
    assertEquals("com.oq.class9.Activities.MainActivity", opened.getComponent().getClassName());
    assertEquals("imei-1", opened.getStringExtra("imei"));
    assertEquals("en", opened.getStringExtra("lang"));
  }
}
