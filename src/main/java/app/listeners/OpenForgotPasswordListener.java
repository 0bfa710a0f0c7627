/*
 * Click listener that forwards each tap to RegisterActivity.openForgotPassword with the activity
 * it was built with.
 */
package app.listeners;

import android.view.View;

import com.oq.solution.Activity.RegisterActivity;

public class OpenForgotPasswordListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public OpenForgotPasswordListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RegisterActivity.openForgotPassword(this.activity);
    }
}
