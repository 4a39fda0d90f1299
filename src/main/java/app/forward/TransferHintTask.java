package app.forward;

import static app.forward.ForwardHelper.*;

import android.app.AlertDialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jd.onekey.R;

// Options dialog for a batch forward: which posts of the screen in front, and how to forward them
final class TransferHintTask implements Runnable {
    /** The range the user enters, read by BatchForwardTask when forwarding starts: from the first post shown, all of them. */
    int startIndex = 0;
    int count;

    @Override
    public void run() {
        View layout = createOptionsView(wrapValue("批量转发当前界面的朋友圈<br/>"), R.layout.dlg_batch, true);
        final EditText startInput = layout.findViewById(R.id.txtStart);
        final EditText countInput = layout.findViewById(R.id.txtCount);
        count = accessService.postCount();
        countInput.setText(String.valueOf(count));
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            // The first post is number 1 for the user and index 0 for the service.
            public void afterTextChanged(Editable s) {
                try {
                    startIndex = Math.max(0, Integer.parseInt(startInput.getText().toString()) - 1);
                } catch (NumberFormatException e) {
                    startIndex = 0;
                }
                try {
                    count = Integer.parseInt(countInput.getText().toString());
                } catch (NumberFormatException e) {
                    count = 0;
                }
            }
        };
        startInput.addTextChangedListener(watcher);
        countInput.addTextChangedListener(watcher);
        layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        layout.findViewById(R.id.btnQuestion).setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("批量")
                .setView(layout)
                .setPositiveButton("开始", new BatchStartListener(this))
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface d, int which) {
                        d.dismiss();
                        accessService.cancelForward();
                    }
                });
        builder.setCancelable(false);
        dialog = builder.create();
        if (Build.VERSION.SDK_INT >= 26) dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        applyDialogTextStyle(dialog);
    }
}
