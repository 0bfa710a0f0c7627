/*
 * Negative-button handler that only dismisses the dialog; the task handed to its constructor is
 * ignored.
 */
package app.task;

import android.content.DialogInterface;

public class LaterClickListener implements DialogInterface.OnClickListener {
  public LaterClickListener(UpdateCheckTask task) {
  }

  public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
  }
}
