/*
 * Checks the launch path. The launcher intent names the splash screen, which within five seconds
 * starts the register screen and finishes. The register screen then shows its submit button, which
 * needs no login flag to be stored.
 */
package com.oq.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.oq.solution.Activity.RegisterActivity;
import com.oq.solution.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsSplashThenRegisterScreen() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The launcher entry must be the splash screen.
    assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    long deadline = System.currentTimeMillis() + 5000;
    Intent next;
    // Polls because the splash may start the next screen only after setup returns. The loop ends
    // on the first started intent or at the deadline, and a null result fails below.
    while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    assertNotNull("the splash opened nothing", next);
    assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // The register screen is built from the intent the splash actually sent.
    RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    // A visible submit button shows that the register layout was set; with the login flag stored,
    // the screen would finish before setting it.
    assertEquals(View.VISIBLE, register.findViewById(R.id.register_submit).getVisibility());
  }
}
