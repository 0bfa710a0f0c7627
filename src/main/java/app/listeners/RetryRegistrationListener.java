/*
 * Click listener that sends each tap to RegisterActivity.submitRegistration with the activity it
 * was built with.
 */
package app.listeners;

import android.view.View;

import com.oq.solution.Activity.RegisterActivity;

public class RetryRegistrationListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public RetryRegistrationListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RegisterActivity.submitRegistration(this.activity);
    }
}
