package com.jd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import app.forward.ForwardHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** How the chosen operation (ForwardHelper.actionCode) is used. */
    public static void reportStatusByMode(Activity activity) {
        String where = ForwardHelper.wrapValue("可转发界面<br/>") + "在好友的个人相册转发<br/>"
                + "1、选择要转发的好友<br/><br/>2、点击好友头像，打开好友详细信息<br/><br/>3、点击朋友圈";
        if (ForwardHelper.actionCode == 3) {
            ForwardHelper.showTitledAlert(activity, "单个转发", ForwardHelper.wrapValue("概述<br/>") + "一次转发一个朋友圈<br/><br/>"
                    + ForwardHelper.wrapValue("可转发界面<br/>") + "1、微信>发现>朋友圈<br/><br/>2、好友个人相册（选择好友>点击好友头像>点击朋友圈）<br/><br/>3、搜索朋友圈>打开搜索结果<br/><br/>"
                    + ForwardHelper.wrapValue("操作方法<br/>") + "移动朋友圈，或者移动转发按钮，使转发按钮与要转发的朋友圈水平对齐，点击转发按钮，可以转发");
        } else if (ForwardHelper.actionCode == 2) {
            ForwardHelper.showTitledAlert(activity, "批量转发", ForwardHelper.wrapValue("概述<br/>") + "转发手机屏幕上可见的朋友圈，可以选择哪些转发或者不转发<br/><br/>" + where);
        } else if (ForwardHelper.actionCode == 1) {
            ForwardHelper.showTitledAlert(activity, "跟圈", ForwardHelper.wrapValue("概述<br/>")
                    + "转发好友当天（或最近一天）自上次跟圈后新增的朋友圈<br/>如果是当天第一次跟圈，则转发当天所有的朋友圈<br/><br/>" + where);
        } else {
            ForwardHelper.showTitledAlert(activity, "克隆", ForwardHelper.wrapValue("概述<br/>")
                    + "下载好友一段时间内（几天或者几个月）或者全部的朋友圈到本地相册中<br/>本功能只下载，不自动转发，您可以在本地相册中进行转发<br/><br/>" + where);
        }
    }

    /** The file behind a picked Uri; content that is no file is copied to JdOneKey/music/beep. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            LogUtil.err(e);
        }
        String path = FileUtil.getFolder("music") + "/beep";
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
