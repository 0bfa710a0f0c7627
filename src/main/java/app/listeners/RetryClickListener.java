/*
 * Click listener that calls ForgotPasswordActivity.submitForgotPassword on its stored activity,
 * making one call per tap.
 */
package app.listeners;

import android.view.View;

import com.oq.solution.Activity.ForgotPasswordActivity;

public class RetryClickListener implements View.OnClickListener {
    public final ForgotPasswordActivity activity;

    public RetryClickListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ForgotPasswordActivity.submitForgotPassword(this.activity);
    }
}
