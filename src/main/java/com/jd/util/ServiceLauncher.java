package com.jd.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.forward.ForwardHelper;

import com.jd.pub.Constant;

/**
 * Starting the forwarding service from the one-key screens.
 */
public class ServiceLauncher {
    /**
     * Opens the accessibility settings, where the user switches the service on; the screen hears
     * back under RequstCode.START_SERVICE.
     */
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), Constant.RequstCode.START_SERVICE);
        String name = "【" + ForwardHelper.getAppDisplayName() + "】";
        Toast.makeText(activity, ForwardHelper.isAccessibilityOn() ? "请关闭" + name + "后重新开启" : "请找到" + name + "并开启", Toast.LENGTH_LONG).show();
    }
}
