/*
 * Runnable, posted by DeleteClickListener, that builds and shows a confirmation dialog for
 * deleting one account row. The neutral button only dismisses it; the positive button hands off to
 * ConfirmDeleteListener, which reaches the row through this task's clickListener.
 */
package com.jd.onekey.mass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import app.forward.ForwardHelper;

import com.jd.onekey.R;

class ShowDeleteDialogTask implements Runnable {
    final DeleteClickListener clickListener;

    ShowDeleteDialogTask(DeleteClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void run() {
        // The list activity that owns the adapter serves as the dialog's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(clickListener.adapter.owner, R.style.CustomTextViewStyle);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("");
        builder.setMessage(ForwardHelper.formatMessage("" + "将删除该微信下的所有群聊和标签及其分组等信息！"));
        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("", new ConfirmDeleteListener(this));
        AlertDialog alertDialog = builder.create();
        // Back and outside taps can't close the dialog, so only its two buttons end it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // When a screen width is known, the dialog is widened to that width minus 40 and keeps its
        // height; for example, 1080 gives 1040.
        if (ForwardHelper.screenWidth > 0) {
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setLayout(ForwardHelper.screenWidth - 40, lp.height);
        }
    }
}
