package com.jd.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.forward.ForwardHelper;

/**
 * Starting the forwarding service from the app's screens.
 */
public class UriPathUtils {
    /** Opens the accessibility settings, where the user switches the service on. */
    public static void reportStatus(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Toast.makeText(context, "请找到【" + ForwardHelper.getAppDisplayName() + "】并开启", Toast.LENGTH_LONG).show();
    }
}
