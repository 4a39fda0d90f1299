/*
 * Start-button handler for the single-forward dialog; the task reads its range through this
 * listener.
 */
package app.forward;

import android.content.DialogInterface;

class ForwardStartListener implements DialogInterface.OnClickListener {
    final ShowSingleForwardDialog parent;

    ForwardStartListener(ShowSingleForwardDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismiss comes first, then the forward runs on a new thread off the click callback.
        new Thread(new ForwardTask(this)).start();
    }
}
