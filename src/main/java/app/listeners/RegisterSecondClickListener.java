package app.listeners;

import android.view.View;

import com.oq.solution.Activity.RegisterActivity;

public class RegisterSecondClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public RegisterSecondClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RegisterActivity.submitRegistration(this.activity);
    }
}
