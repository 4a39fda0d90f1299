/*
 * Handles the decline button of the migration dialog by setting expireStatus to 2 and, if the
 * dialog asked for it, refreshing the dialogs for its context.
 */
package app.forward;

import static app.forward.ForwardHelper.*;

import android.content.DialogInterface;

class MigrateCancelListener implements DialogInterface.OnClickListener {
    private  final ShowMigrateDialog showMigrateDialog;
    MigrateCancelListener(ShowMigrateDialog showMigrateDialog) { this.showMigrateDialog = showMigrateDialog; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This assignment happens whether or not a refresh follows.
        expireStatus=2;
        if (showMigrateDialog.refresh) {
            refreshDialogs(showMigrateDialog.activity);
        }
    }
}
