/*
 * Click listener that calls AndroidQForgotPasswordActivity.requestForgotCode on the activity given
 * at construction, once for each tap.
 */
package app.listeners;

import android.view.View;

import com.oq.solution.Activity.AndroidQForgotPasswordActivity;

public class RetryForgotCodeListener implements View.OnClickListener {
    public final AndroidQForgotPasswordActivity activity;

    public RetryForgotCodeListener(AndroidQForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AndroidQForgotPasswordActivity.requestForgotCode(this.activity);
    }
}
