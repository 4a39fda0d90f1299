package com.jd.util;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The app's folders and file helpers.
 */
public class FileUtil {
    /** The app's folder on the phone's storage. */
    public static String getConfigFolder() {
        File root = new File(Environment.getExternalStorageDirectory(), "JdOneKey");
        root.mkdirs();
        return root.getPath();
    }

    /** A folder under the app's folder, made when missing. */
    public static String getFolder(String name) {
        File folder = new File(getConfigFolder(), name);
        folder.mkdirs();
        return folder.getPath();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static String getExtension(String path) {
        String name = getFileName(path);
        return name.contains(".") ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
    }

    public static boolean isImage(String path) {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(getExtension(path));
    }

    public static boolean isVideo(String path) {
        return Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "m4v").contains(getExtension(path));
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
