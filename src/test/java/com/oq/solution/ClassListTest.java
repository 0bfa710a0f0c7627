package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.download.EducationAdapter;
import app.prefs.PreferenceStore;
import backend.BackendStandIn;

import com.oq.solution.Activity.EducationListViewActivity;

import java.io.File;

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
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    backend = Backend.start(null, null, null, null);
  }

  @After
  public void stop() {
    Backend.stop(backend);
  }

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
      assertEquals(activity.getString(activity.adapter.titleIds[i]), row.titleView.getText().toString());
      assertEquals(activity.adapter.imageIds[i], shadowOf(row.imageView.getDrawable()).getCreatedFromResId());
      assertEquals(activity.getString(R.string.Install), row.actionButton.getText().toString());
    }
  }

  @Test
  public void installDownloadsTheRowsApkThenDoneOpensTheFolder() throws Exception {
    ActivityController<EducationListViewActivity> controller = Robolectric.buildActivity(EducationListViewActivity.class).setup();
    EducationListViewActivity activity = controller.get();
    EducationAdapter.ViewHolder row = row(activity, 2);
    row.actionButton.performClick();
    assertEquals(View.VISIBLE, row.progressBar.getVisibility());
    assertEquals("2", PreferenceStore.read("position_download", "", activity));

    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    Cursor queued = manager.query(new DownloadManager.Query());
    queued.moveToFirst();
    long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
    DownloadManager.Request request = shadowOf(manager).getRequest(id);
    assertNotNull(request);
    assertEquals(System.getProperty("server.url") + "/uploads/apks/Class3.apk", shadowOf(request).getUri().toString());
    // The system's part: the download ends and is announced
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.finished100), row.speedView.getText().toString());
    assertEquals(activity.getString(R.string.Done), row.actionButton.getText().toString());
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CourseAppsAPK");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(folder.getPath(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

    row.actionButton.performClick();
    chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(folder.getPath(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

    controller.pause().resume();
    assertEquals("", PreferenceStore.read("position_download", "", activity));
  }

  @Test
  public void installedClassOpensWithImeiAndLanguage() {
    Context context = RuntimeEnvironment.getApplication();
    PreferenceStore.save("imei", "imei-1", context);
    PreferenceStore.save("LANGUAGE", "en", context);
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.oq.class9";
    shadowOf(context.getPackageManager()).installPackage(installed);

    EducationListViewActivity activity = Robolectric.buildActivity(EducationListViewActivity.class).setup().get();
    EducationAdapter.ViewHolder row = row(activity, 8);
    assertEquals(activity.getString(R.string.Open), row.actionButton.getText().toString());
    row.actionButton.performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, opened.getAction());
    assertEquals("com.oq.class9.Activities.MainActivity", opened.getComponent().getClassName());
    assertEquals("imei-1", opened.getStringExtra("imei"));
    assertEquals("en", opened.getStringExtra("lang"));
  }
}
