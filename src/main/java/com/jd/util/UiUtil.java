package com.jd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jd.cls.Product;

import app.forward.ForwardHelper;

public class UiUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Sends friends a recommendation of the app, with its download address when known. */
    public static void recommend(Activity activity) {
        String text = "推荐你用【" + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + "】，相册一键转发到微信朋友圈。";
        Product product = ForwardHelper.getLocalProduct();
        if (product != null && product.DownPath != null) text += "下载：" + product.DownPath;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "推荐给朋友"));
    }
}
