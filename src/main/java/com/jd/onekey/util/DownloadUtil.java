/*
 * Downloads a URL into a file inside a given directory with OkHttp, reporting progress, success or
 * failure to a listener. A lazily created shared instance holds the one OkHttpClient that every
 * download uses. download only enqueues the call, so the listener runs on OkHttp's background
 * thread rather than the caller's thread. The file is named after the URL's last path segment, and
 * the target directory is prepared first when external storage is mounted.
 */
package com.jd.onekey.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024*10];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = isExistDir(saveDir);
                try {
                    is = response.body().byteStream();
                    // The body stream is taken before the status check, so on an HTTP error the
                    // finally block still closes it.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percentage is computed from the bytes read so far, for example sum
                        // 5120 of total 20480 gives 5120 / 20480 * 100 = 25. Because the listener
                        // fires once per 10 KB read, it can see the same value several times.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Every exception, including the HTTP status one, ends up here, and any partly
                    // written file is left on disk.
                    listener.onDownloadFailed();
                } finally {
                    // Each close gets its own try block, so a failure while closing the input
                    // still lets the output close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * When mkdirs returns false, for example because the directory already exists, createNewFile
     * is tried. It returns false and changes nothing if something already exists at that path. The
     * absolute path is returned either way.
     */
    private String isExistDir(String saveDir) throws IOException {
        String savePath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File downloadFile = new File(saveDir);
            if (!downloadFile.mkdirs()) {
                downloadFile.createNewFile();
            }
            savePath = downloadFile.getAbsolutePath();
        }
        return savePath;
    }

    /**
     * Keeps everything after the last slash, including any query string: "a/b/c.apk" gives
     * "c.apk", and a URL ending in "/" gives an empty name.
     */
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * onDownloading receives the integer percentage computed in onResponse, and all three
     * callbacks run on the OkHttp callback thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
