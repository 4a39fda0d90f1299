package com.jd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.forward.ForwardHelper;

public class UiUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Sends friends a recommendation of the app: its description and download address. */
    public static void recommend(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ForwardHelper.getSoftDes());
        activity.startActivity(Intent.createChooser(send, "推荐给朋友"));
    }
}
