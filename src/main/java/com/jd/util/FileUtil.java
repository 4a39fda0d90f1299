package com.jd.util;

import java.io.File;

import app.forward.ForwardHelper;

/**
 * The app's folders and file helpers.
 */
public class FileUtil {
    /** A folder of the app's own storage, made when missing. */
    public static String getConfigFolder(String name) {
        File root = ForwardHelper.appContext.getExternalFilesDir(null);
        if (root == null) root = ForwardHelper.appContext.getFilesDir();
        File folder = new File(root, name);
        folder.mkdirs();
        return folder.getPath();
    }

    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) deleteDir(file);
                else file.delete();
            }
        }
        dir.delete();
    }
}
