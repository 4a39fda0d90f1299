package com.jd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Shows a purchase code to copy or send to a friend. A send started with a request code of 0 or
 * more reports back to the activity's onActivityResult.
 */
public class CodeViewer {
    public static void show(final Activity activity, String title, final String code, DialogInterface.OnClickListener onClose, final int requestCode) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(code)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, code);
                        activity.startActivityForResult(Intent.createChooser(send, "发送给朋友"), requestCode);
                    }
                })
                .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
                        UiUtil.showToast(activity, "已复制");
                    }
                })
                .setNeutralButton("关闭", onClose)
                .show();
    }
}
