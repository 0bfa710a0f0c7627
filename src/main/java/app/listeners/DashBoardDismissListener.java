/*
 * Dialog button listener that only dismisses its dialog; the activity passed to the constructor is
 * not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.oq.solution.Activity.DashBoardActivity;

public class DashBoardDismissListener implements DialogInterface.OnClickListener {
    public DashBoardDismissListener(DashBoardActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
