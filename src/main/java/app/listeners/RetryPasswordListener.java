/*
 * Click listener that calls AndroidQForgotPasswordActivity.requestPasswordEmail on the activity
 * given at construction, once for each tap.
 */
package app.listeners;

import android.view.View;

import com.oq.solution.Activity.AndroidQForgotPasswordActivity;

public class RetryPasswordListener implements View.OnClickListener {
    public final AndroidQForgotPasswordActivity activity;

    public RetryPasswordListener(AndroidQForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AndroidQForgotPasswordActivity.requestPasswordEmail(this.activity);
    }
}
