/*
 * Start-button handler for the batch dialog, holding the TransferHintTask that supplies the range.
 */
package app.forward;

import android.content.DialogInterface;

class BatchStartListener implements DialogInterface.OnClickListener {
    final TransferHintTask parent;

    BatchStartListener(TransferHintTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The forwarding runs on its own thread, so the click callback returns at once.
        new Thread(new BatchForwardTask(this)).start();
    }
}
