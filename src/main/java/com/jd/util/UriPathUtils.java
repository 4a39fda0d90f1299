package com.jd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.jd.onekey.ui.OneKeyNew;

import app.forward.ForwardHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starting the forwarding service from the app's screens.
 */
public class UriPathUtils {
    /** Opens the accessibility settings, where the user switches the service on. */
    public static void openServiceSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Toast.makeText(context, "请找到【" + ForwardHelper.getAppDisplayName() + "】并开启", Toast.LENGTH_LONG).show();
    }

    /** How the chosen operation (ForwardHelper.actionCode) is used. */
    public static void showTransferHelp(Activity activity) {
        OneKeyNew.showTransferHelp(activity);
    }

    /** The file behind a picked Uri; content that is no file is copied to JdOneKey/picked, one file a pick. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            LogUtil.err(e);
        }
        String path = FileUtil.getFolder("picked") + "/" + System.currentTimeMillis();
        try (InputStream is = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) os.write(buffer, 0, count);
            return path;
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }
}
