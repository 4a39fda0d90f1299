package com.jd.util;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.forward.ForwardHelper;

/**
 * The app's folders and file helpers.
 */
public class FileUtil {
    /** Told when a scanned file is in the media library. */
    private static Handler handler;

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

    /** A file in the app's folder. */
    public static String getPath(String name) {
        return new File(getConfigFolder(), name).getPath();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /** The extension with its dot, "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        return name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
    }

    public static boolean isImage(String path) {
        return Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp").contains(getExtension(path).toLowerCase());
    }

    public static boolean isVideo(String path) {
        return Arrays.asList(".mp4", ".3gp", ".mov", ".avi", ".mkv", ".m4v").contains(getExtension(path).toLowerCase());
    }

    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).replace(".", "").toLowerCase());
        return type != null ? type : isVideo(path) ? "video/*" : "image/*";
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

    public static void copyFile(String source, String target) {
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) os.write(buffer, 0, count);
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static void copyDirectory(String source, String target) {
        new File(target).mkdirs();
        File[] files = new File(source).listFiles();
        if (files == null) return;
        for (File file : files) {
            String to = target + "/" + file.getName();
            if (file.isDirectory()) copyDirectory(file.getPath(), to);
            else copyFile(file.getPath(), to);
        }
    }

    public static void moveFile(String source, String target) {
        if (new File(source).renameTo(new File(target))) return;
        if (new File(source).isDirectory()) copyDirectory(source, target);
        else copyFile(source, target);
        deleteDir(new File(source));
    }

    /** The lines of a text file; empty when it is missing. */
    public static List<String> readLines(String path) {
        List<String> lines = new ArrayList<String>();
        if (!new File(path).exists()) return lines;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) lines.add(line);
        } catch (Exception e) {
            LogUtil.err(e);
        }
        return lines;
    }

    public static void writeLines(List<String> lines, String path) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            for (String line : lines) writer.write(line + "\n");
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    /** Adds a file to the phone's media library. */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(ForwardHelper.appContext, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String p, Uri uri) {
                if (handler != null) handler.sendEmptyMessage(0);
            }
        });
    }

    /** The file is in the phone's media library. */
    public static boolean isMediaIndexed(String path) {
        try (Cursor cursor = ForwardHelper.appContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /** The marker that keeps the exported albums out of the phone's gallery. */
    public static String getNoMediaPath() {
        return getFolder("export") + "/.nomedia";
    }

    /** Deletes a file and drops it from the media library. */
    public static void deleteFile(String path) {
        new File(path).delete();
        scanFile(path);
    }

    /** Deletes the copies made for posting (the "send" folder) older than the given days; 0 deletes all. */
    public static void clearDownloads(int days) {
        File[] files = new File(getFolder("send")).listFiles();
        if (files == null) return;
        long before = System.currentTimeMillis() - days * 86400000L;
        for (File file : files) {
            if (file.lastModified() > before) continue;
            if (file.isDirectory()) deleteDir(file);
            else deleteFile(file.getPath());
        }
    }

    /** Scans the given file, or the app's folder when null, into the media library. */
    public static void updateMediaLib(String path) {
        scanFile(path == null ? getConfigFolder() : path);
    }

    /** The marker that would keep the whole app folder out of the gallery. */
    public static String getAllNoMediaPath() {
        return getPath(".nomedia");
    }

    public static String getExportNoMediaPath() {
        return getFolder("extract") + "/.nomedia";
    }

    public static String getArchiveNoMediaPath() {
        return getFolder("archive") + "/.nomedia";
    }

    public static String getReceiveNoMediaPath() {
        return getFolder("receive") + "/.nomedia";
    }

    /** WeChat's media folders on this phone; a clone WeChat, whose folders are in the phone's other profile, sets ForwardHelper.dualWeChatFound. */
    public static List<String> getMmPaths() {
        ForwardHelper.dualWeChatFound = ForwardHelper.getCloneProfile() != null;
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"tencent/MicroMsg/WeiXin", "Pictures/WeiXin"}) {
            File folder = new File(Environment.getExternalStorageDirectory(), name);
            if (folder.isDirectory()) paths.add(folder.getPath());
        }
        return paths;
    }
}
