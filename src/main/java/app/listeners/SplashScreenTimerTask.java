/*
 * TimerTask that, when its timer fires, starts RegisterActivity using the splash activity's
 * application context. It then finishes the splash activity so that pressing back does not return
 * to it.
 */
package app.listeners;

import android.content.Intent;

import com.oq.solution.Activity.RegisterActivity;
import com.oq.solution.Activity.SplashScreenActivity;

import java.util.TimerTask;

public class SplashScreenTimerTask extends TimerTask {
    public final SplashScreenActivity activity;

    public SplashScreenTimerTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent registerIntent = new Intent(this.activity.getApplicationContext(), RegisterActivity.class);
        this.activity.startActivity(registerIntent);
        this.activity.finish();
    }
}
