/*
 * Handles a dialog button by opening the store listing for the running app's package, reaching the
 * activity through the UpdateCheckTask it was built with.
 */
package app.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpdateClickListener implements DialogInterface.OnClickListener {
  public final UpdateCheckTask task;

  public UpdateClickListener(UpdateCheckTask task) {
    this.task = task;
  }

  /**
   * Opens the app's page in the store.
   */
  public void onClick(DialogInterface dialog, int id) {
    task.activity.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + task.activity.getPackageName())));
  }
}
