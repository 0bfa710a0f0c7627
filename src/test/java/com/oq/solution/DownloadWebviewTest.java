/*
 * Checks DownloadWebview started with a "Url" extra, driving its WebView's shadow directly. The
 * page loads that URL, and the progress bar hides only at 100. A download is handed on as an
 * ACTION_VIEW intent for its URL. Back goes back in history when there is some, and otherwise
 * finishes the activity.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.oq.solution.Activity.DownloadWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DownloadWebviewTest {

  @Test
  public void loadsTheUrlHidesProgressGoesBackAndHandsDownloadsToTheSystem() {
    Intent start = new Intent().putExtra("Url", "http://127.0.0.1/offer");
    DownloadWebview activity = Robolectric.buildActivity(DownloadWebview.class, start).setup().get();
    ShadowWebView page = shadowOf(activity.webView);
    assertEquals("http://127.0.0.1/offer", page.getLastLoadedUrl());

    page.getWebChromeClient().onProgressChanged(activity.webView, 40);
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    page.getWebChromeClient().onProgressChanged(activity.webView, 100);
    assertEquals(View.GONE, activity.progressBar.getVisibility());

    page.getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "agent", "", "application/vnd.android.package-archive", 10);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://127.0.0.1/app.apk", view.getDataString());

    // setCanGoBack only sets what the shadow reports, and goBack calls are counted rather than
    // performed.
    page.setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, page.getGoBackInvocations());
    assertFalse(activity.isFinishing());
    page.setCanGoBack(false);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
