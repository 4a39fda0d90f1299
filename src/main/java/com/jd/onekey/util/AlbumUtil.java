/*
 * Reads and writes album folders on local storage, where each album is a directory named by a
 * millisecond timestamp, optionally followed by "-" and a number, holding media files plus small
 * text files: jdplandis for a status line, a transfer flag and a description; jdimages for the
 * picture list; and jdLbl, JdPrompt and JdWhoSee for settings. getAlbums and getLastestAlbums scan
 * folders, turn each subfolder into an AlbumItem through getAlbumNew, and order the results with
 * sortAlbums. The thumbnail methods decode images with subsampling, or generate video frames. When
 * that fails, they register the file with MediaStore and ask it for a stored thumbnail, and some
 * stamp a play icon or a "视频" label on the result. The counting methods add albums, photos and
 * videos into a FriendData, counting a folder only when it holds a jdplandis entry. Every method
 * is static and keeps no fields; the ones that touch resources or MediaStore depend on
 * ForwardHelper.appContext.
 */
package com.jd.onekey.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.cls.FriendData;
import com.jd.onekey.R;
import com.jd.onekey.adapter.AlbumItem;
import app.forward.ForwardHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description:相册帮助类
 */
public class AlbumUtil {

    /**
     * 作用：获取本地相册列表
     */
    public static List<AlbumItem> getAlbums(String path) {
        // Each direct subfolder of path becomes an AlbumItem, and the result comes back ordered by
        // sortAlbums; any exception returns Collections.emptyList(), which callers cannot add to.
        try {
            File file = new File(path);
            List<AlbumItem> items = new ArrayList<AlbumItem>();
            // listFiles() returns null when path does not exist or is not a directory, so such a
            // path yields an empty, modifiable list.
            if (file.listFiles() == null) {
                return items;
            }
            for (File dir : file.listFiles()) {
                if (dir.isFile()) {
                    continue;
                }
                // getAlbumNew returns null for a folder whose name is not a timestamp or whose
                // config cannot be read, and in those cases it also deletes that folder, so
                // scanning a directory can remove foreign subfolders from it.
                AlbumItem item = getAlbumNew(dir);
                if (item != null) {
                    items.add(item);
                }
            }
            items = AlbumUtil.sortAlbums(items);
            return items;
        } catch (Exception e) {
            LogUtil.err(e);
            return Collections.emptyList();
        }
    }
    /**
     * 获取最新相册
     * @param lastMilli
     * @return
     */
    public static List<AlbumItem> getLastestAlbums(long lastMilli) {
        // Walks two levels below the export folder (group folders, then album folders) and keeps
        // album folders changed at or after lastMilli. If the export folder cannot be listed, the
        // resulting exception is logged and an empty list is returned.
        try {
            List<File> albumFiles = new ArrayList<File>();
            File fileExport = new File(FileUtil.getFolder("export"));
            for (File dir : fileExport.listFiles()) {// 导出下的各分组
                if (dir.listFiles() != null) {
                    for (File dirChild : dir.listFiles()) {// 所有相册
                        // Filtering uses the folder's lastModified time, not the timestamp in its
                        // name as getLatestData does; with lastMilli 1000, a folder modified at
                        // 1500 is kept and one modified at 999 is not.
                        if (dirChild.lastModified() >= lastMilli) {
                            albumFiles.add(dirChild);
                        }
                    }
                }    
            }
            List<AlbumItem> albumItemNews = new ArrayList<AlbumItem>();
            for (File dir: albumFiles) {
                // Plain files at album level pass the time filter above but are dropped here,
                // before any parsing.
                if (dir.isFile()) {
                    continue;
                }
                AlbumItem item = getAlbumNew(dir);
                if (item == null) {
                    continue;
                }
                albumItemNews.add(item);
            }
            albumItemNews = AlbumUtil.sortAlbums(albumItemNews);
            return albumItemNews;
        } catch (Exception e) {
            LogUtil.err(e);
            return Collections.emptyList();
        }
    }

    /**
     * 作用：写通道文件
     */
    public static void writeDis(String albumPath, boolean isTran, String content) {
        // Writes jdplandis.txt as three sections: the status line "true", the transfer flag, then
        // the description. FileOutputStream without append truncates, so an existing file is
        // replaced entirely.
        try {
            File file = new File(albumPath + "/jdplandis.txt");
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bufferedWriter.write("true");// 状态
            bufferedWriter.newLine();
            if (isTran) {// 是否转换
                bufferedWriter.write("true");
            } else {
                bufferedWriter.write("false");
            }
            bufferedWriter.newLine();
            // A null or whitespace-only description is written as ".", so the file always has a
            // third section; readers such as getAlbumNew then see "." as the description instead
            // of the " " they substitute for an empty one.
            if (content == null || content.trim().equals("")) {
                content = ".";
            }
            bufferedWriter.write(content);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * 作用：写相册文件
     */
    public static void writePics(String picFolder, List<String> pics) {
        // Replaces jdimages.txt with one file name per entry; only the name part of each path is
        // stored, which getAlbum and getAlbumItemPics resolve against the album folder because
        // such entries contain no "/".
        try {
            File file = new File(picFolder + "/jdimages.txt");
            // The old list is removed before the size check, so an empty list leaves the album
            // with no jdimages.txt at all, and a null list fails only after the deletion.
            if (file.exists()) {
                file.delete();
            }
            if (pics.size() == 0) {
                return;
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (String pic : pics) {
                bufferedWriter.write(FileUtil.getFileName(pic));
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * 作用：获取相册
     */
    public static AlbumItem getAlbum(File file) {
        // Builds a full AlbumItem: dates from the folder name and mtime, the transfer flag and
        // description from jdplandis, up to nine preview pictures from jdimages, and label, prompt
        // and visibility from getAlbumSet. Unlike getAlbumNew, a failure returns null without
        // deleting anything.
        if (!file.exists()) {
            LogUtil.err("相册不存在：" + file.getAbsolutePath());
            return null;
        }
        // Any path that is not a directory is rejected here, as is any path ending in
        // ".nickname.txt", even a directory.
        if (file.getPath().endsWith(".nickname.txt") || !file.isDirectory()) {// 昵称文件不处理
            LogUtil.err("相册错误：" + file.getAbsolutePath());
            return null;
        }

        AlbumItem albumItem = new AlbumItem();
        albumItem.setPath(file.getPath());
        try {
            // 处理相册創建時間和下载时间
            String albumName = file.getName();
            // Only the part before the first "-" is parsed, so "12345-30" gives creation time
            // 12345 ms since the epoch; a non-numeric name throws and ends in the catch below.
            if (albumName.contains("-")) {
                albumName = albumName.substring(0, albumName.indexOf("-"));
            }
            Date albumCreateDate = new Date(Long.parseLong(albumName));
            albumItem.setCreateDate(albumCreateDate);
            albumItem.setDownDate(new Date(file.lastModified()));
            // 处理相册配置文件
            for (File fileChild : file.listFiles()) {
                if (fileChild.getName().equals("jdplandis.txt")
                        || fileChild.getName().equals("jdplandis.dat")) {// 相册通道
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileChild)));
                    br.readLine();
                    String content = br.readLine();// 第二行是相册标记
                    if (content != null && (content.trim().equals("true") || content.trim().equals("false"))) {
                        albumItem.setTransed(Boolean.parseBoolean(content.trim()));
                        content = br.readLine();// 相册描述（注意有回车符）
                    }
                    String contentTotal = "";
                    // Lines are joined with "\n", but while the total is still empty a line is not
                    // prefixed, so blank leading lines drop out: "", "x" gives "x".
                    while (content != null) {
                        if (!contentTotal.equals("")) {
                            content = contentTotal + "\n" + content;
                        }
                        contentTotal = content;
                        content = br.readLine();
                    }
                    br.close();
                    if (!TextUtils.isEmpty(contentTotal)) {
                        albumItem.setDescription(contentTotal);
                    } else {
                        // An empty description is stored as a single space, so callers receive a
                        // non-empty string whenever a jdplandis file was read.
                        albumItem.setDescription(" ");
                    }
                }
                if (fileChild.getName().equals("jdimages.txt")
                        || fileChild.getName().equals("jdimages.dat")) {// 文件集合
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileChild)));
                    // At most nine lines are read, and the counter counts lines, not kept
                    // pictures, so missing files shrink the preview below nine. Names without "/"
                    // are resolved against the album folder, other entries are used as given, and
                    // only existing files are kept.
                    String content = br.readLine();
                    List<String> pics = new ArrayList<String>();
                    int i = 0;
                    while (content != null && i < 9) {
                        i++;
                        String pic = "";
                        if (content.indexOf("/") == -1) {
                            pic = fileChild.getParent() + "/" + content;
                        } else {
                            pic = content;
                        }
                        if (new File(pic).exists()) {
                            pics.add(pic);
                        }
                        content = br.readLine();
                    }
                    br.close();
                    albumItem.setPicPaths(pics);
                }
                // These reads are inside the child loop, so they repeat once per entry with the
                // same result, and an album folder with no entries never gets label, prompt or
                // visibility set.
                albumItem.setLabel(getAlbumSet(file.getAbsolutePath(), 1));
                albumItem.setPrompt(getAlbumSet(file.getAbsolutePath(), 2));
                albumItem.setSee(getAlbumSet(file.getAbsolutePath(), 3));
            }
            return albumItem;
        } catch (Exception e) {
            LogUtil.err("获取相册错误" + file.getPath());
            LogUtil.err(e);
            return null;
        }
    }

    /**
     * 作用：获取相册
     */
    public static AlbumItem getAlbumNew(File file) {
        // Same date and jdplandis parsing as getAlbum, but without the picture list, prompt or
        // visibility; the label is read once, after the loop. getAlbums and getLastestAlbums use
        // this variant.
        if (!file.exists()) {
            LogUtil.err("相册不存在1：" + file.getAbsolutePath());
            return null;
        }
        if (file.getPath().endsWith(".nickname.txt") || !file.isDirectory()) {// 昵称文件不处理
            LogUtil.err("相册错误1：" + file.getAbsolutePath());
            return null;
        }

        AlbumItem albumItem = new AlbumItem();
        albumItem.setPath(file.getPath());
        try {
            // 处理相册創建時間和下载时间
            String albumName = file.getName();
            if (albumName.contains("-")) {
                albumName = albumName.substring(0, albumName.indexOf("-"));
            }
            // A folder name that does not parse as a long throws here, which leads to the catch
            // block deleting the whole folder.
            Date albumCreateDate = new Date(Long.parseLong(albumName));
            albumItem.setCreateDate(albumCreateDate);
            albumItem.setDownDate(new Date(file.lastModified()));
            // 处理相册配置文件
            for (File fileChild : file.listFiles()) {
                if (fileChild.getName().equals("jdplandis.txt")
                        || fileChild.getName().equals("jdplandis.dat")) {// 相册通道
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileChild)));
                    br.readLine();
                    String content = br.readLine();// 第二行是相册标记
                    if (content != null && (content.trim().equals("true") || content.trim().equals("false"))) {
                        albumItem.setTransed(Boolean.parseBoolean(content.trim()));
                        content = br.readLine();// 相册描述（注意有回车符）
                    }
                    String contentTotal = "";
                    while (content != null) {
                        if (!contentTotal.equals("")) {
                            content = contentTotal + "\n" + content;
                        }
                        contentTotal = content;
                        content = br.readLine();
                    }
                    br.close();
                    if (!TextUtils.isEmpty(contentTotal)) {
                        albumItem.setDescription(contentTotal);
                    } else {
                        albumItem.setDescription(" ");
                    }
                }

            }
            albumItem.setLabel(getAlbumSet(file.getAbsolutePath(), 1));
            return albumItem;
        } catch (Exception e) {
            LogUtil.err("获取相册错误" + file.getPath());
            // The directory check always holds at this point because of the earlier guard, so any
            // parse or read error removes the album folder and everything in it.
            if (file.isDirectory()) {
                FileUtil.deleteDir(file);
            }
            LogUtil.err(e);
            return null;
        }
    }

    /**
     * 作用：获取相册描述
     */
    public static String getAlbumDes(String folderPath) {
        // Returns the description of the first jdplandis file found: null when the folder is
        // missing, has no such file, or an error occurs, and "" when the file holds only the first
        // two lines. Unlike getAlbum, it does not replace an empty description with " ".
        File folder = null;
        BufferedReader br = null;
        String content = "";
        String contentTotal = "";
        String albumDes = null;
        try {
            folder = new File(folderPath);
            if (!folder.exists()) {
                LogUtil.err("文件夹" + folderPath + "不存在");
                return null;
            }
            for (File fileChild : folder.listFiles()) {
                if (fileChild.getName().equals("jdplandis.txt")
                        || fileChild.getName().equals("jdplandis.dat")) {// 相册通道

                    br = new BufferedReader(new InputStreamReader(new FileInputStream(fileChild)));
                    br.readLine();  // 跳过第一行

                    content = br.readLine(); // 第二行可能是标识,或者也可能是文本描述
                    // Compared without trim, so a flag line with stray spaces is kept as
                    // description text; a file with a single line makes content null here, and the
                    // exception path returns null.
                    if(content.equals("true") || content.equals("false")){
                    	
                    	 content = br.readLine(); // 紧接着第二行是相册描述
                    }

                    while (content != null) {

                        if (!contentTotal.equals("")) {
                            content = contentTotal + "\n" + content;
                        }
                        contentTotal = content;
                        content = br.readLine();
                    }

                    br.close();
                    // Returns on the first match, so when both jdplandis.txt and jdplandis.dat
                    // exist, the order of listFiles(), which is not guaranteed, decides which one
                    // is read.
                    return contentTotal;
                }
            }
        } catch (Exception e) {
            LogUtil.err(e);
            LogUtil.err(folderPath);
            // The reader is closed here only on the error path; the success path closes it before
            // returning.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }

        return albumDes;
    }

    /**
     * 得到调整后的图片
     */
    public static Bitmap adjustImage(String imagePath, int requestedWidth, int requestedHeight) {
        // Images are decoded with an integer sample size taken from the longer side; for example,
        // 4000x3000 with a requested width of 400 gives 4000/400 = 10, which BitmapFactory rounds
        // down to a power of two, so 8. A requested size of 0 on the compared side divides by zero
        // and the method returns null.
        try {
            Bitmap theBitmap = null;
            if (FileUtil.isImage(imagePath)) {
                // Determine how much to scale down the image
                // Raw height and width of image
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;// 这里不会真正加载图片，仅获取图片尺寸
                BitmapFactory.decodeFile(imagePath, options);// 此时返回的图片仍未空

                int rawWidth = options.outWidth;// 这里都是原始图片的宽、高
                int rawHeight = options.outHeight;
                int inSampleSize = 1; // 默认不压缩
                // 如果像素的大小大于设置的值，那么就将改变压缩比例
                if (rawWidth > rawHeight) {
                    if (rawWidth > requestedWidth) {
                        inSampleSize = rawWidth / requestedWidth;
                    }
                } else {
                    if (rawHeight > requestedHeight) {
                        inSampleSize = rawHeight / requestedHeight;
                    }
                }

                options.inJustDecodeBounds = false;// 解码bitmap
                options.inSampleSize = inSampleSize;// 重新设置取样大小
                theBitmap = BitmapFactory.decodeFile(imagePath, options);
                // When a file that looks like an image cannot be decoded, it is registered in
                // MediaStore first so that the following thumbnail query has a row to match by
                // path.
                if (theBitmap == null) {
                    createImageThumbToLib(imagePath);
                    theBitmap = getImageThumbFromLib(imagePath, requestedWidth, requestedHeight);// 图片
                }
            } else {
                // Anything FileUtil.isImage rejects is treated as video: first a generated mini
                // frame with a play icon, then the bundled cat_vedio drawable, and only if that
                // resource also decodes to null, the MediaStore thumbnail.
                theBitmap = getVideoThumb(imagePath, requestedWidth, requestedHeight,
                        MediaStore.Video.Thumbnails.MINI_KIND);// 视频
                if (theBitmap == null) {
                    theBitmap = BitmapFactory.decodeResource(ForwardHelper.appContext.getResources(),
                            R.drawable.cat_vedio);
                }
                if (theBitmap == null) {
                    createImageThumbToLib(imagePath);
                    theBitmap = getImageThumbFromLib(imagePath, requestedWidth, requestedHeight);// 图片
                }
            }

            return theBitmap;
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }


    /**
     * Returns a full-size frame with no scaling or overlay, or null on any failure; the retriever
     * is released in finally whether or not the frame was read.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(path, new HashMap<String, String>());
            return media.getFrameAtTime();
        } catch (Exception e) {
        } finally {
            if (media != null) {
                try {
                    media.release();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 生成缩略图<br/>
     * 从图库重新读取缩略图
     */
    public static Bitmap getImageThumbFromLib(String path, int requestedWidth, int requestedHeight) {
        // Looks up the file in MediaStore by an exact match of its DATA column against path. It
        // returns null when appContext is null, the file is missing, no row matches, or anything
        // throws. The image branch returns the MICRO_KIND thumbnail unscaled, and the requested
        // size is used only for videos.
        Bitmap bitmap = null;
        try {
            if (ForwardHelper.appContext == null) {
                return bitmap;
            }
            File file = new File(path);
            if (!file.exists()) {
                return bitmap;
            }
            ContentResolver cr = ForwardHelper.appContext.getContentResolver();
            if (FileUtil.isImage(path)) {
                    String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
                    String strSelection = MediaStore.Images.Media.DATA + " = ?";
                    // The match is on the literal path string, so the same file reached through a
                    // differently written path finds no row.
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, strSelection, new String[] { path }, null);
                    if (cur == null) {// 为null异常
                    } else {
                        if (cur.moveToFirst()) {// 找到
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
                            cur.close();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inDither = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                        } else {
                            cur.close();
                        }
                    }
            } else {
                String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
                String strSelection = MediaStore.Video.Media.DATA + " = ?";
                Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, strSelection, new String[] { path }, null);
                if (cur == null) {// 为null异常
                } else {
                    if (cur.moveToFirst()) {// 找到
                    int id = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
                        cur.close();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);// 在缓存中查询
                        if (bitmap != null) {
                            // extractThumbnail center-crops to exactly requestedWidth x
                            // requestedHeight, and OPTIONS_RECYCLE_INPUT recycles the source
                            // thumbnail, so only the returned bitmap may be used afterward.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth, requestedHeight,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 缩放
                            Canvas cv = new Canvas(bitmap);
                            Paint paint = new Paint();
                            paint.setColor(Color.RED);
                            paint.setStrokeWidth(1);
                            paint.setAntiAlias(true);
                            paint.setFakeBoldText(true);
                            paint.setStyle(Style.FILL);
                            paint.setTextAlign(Align.LEFT);
                            paint.setTextSize(60);
                            // The red label sits at a fixed baseline of 80 px from the top, while
                            // getVideoThumbFromLib places its white label relative to the bitmap's
                            // bottom edge.
                            cv.drawText("视频", 20, 80, paint);
                        }
                    } else {
                        cur.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 插入图片缩略图到图库
     */
    public static void createImageThumbToLib(String path) {
        // Inserts a MediaStore row with the file's path and name so that later queries by DATA, as
        // in getImageThumbFromLib, can find it. It does nothing when appContext is null or the
        // file is missing, and insert errors are discarded.
        try {
            if (ForwardHelper.appContext == null) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            ContentResolver cr = ForwardHelper.appContext.getContentResolver();
            ContentValues values = new ContentValues();
            if (FileUtil.isImage(path)) {
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, FileUtil.getFileName(path));
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.Video.Media.DATA, path);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, FileUtil.getFileName(path));
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 从图库重新读取缩略图
     */
    public static Bitmap getVideoThumbFromLib(String path, int requestedWidth, int requestedHeight) {
        // Sources are tried in this order: the stored micro thumbnail, then a generated thumbnail
        // with a play icon, then a raw frame from getVideoThumb(path), then the cat_vedio
        // drawable. The result is scaled to the requested size and labelled "视频". It returns null
        // when the query cursor is null or when anything throws, including a null appContext.
        Bitmap bitmap = null;
        try {
            ContentResolver cr = ForwardHelper.appContext.getContentResolver();

            String imageThumbPath = "";
            String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
            String strSelection = MediaStore.Video.Media.DATA + " = ?";
            Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, strSelection, new String[] { path }, null);
            if (cur == null) {// 为null异常
                return null;
            }
            // Both branches below set find, so only the values 1 and 2 reach the check further
            // down, and only 2 triggers the insert.
            int find = 0;// 0表示默认1表示找到 2表示没找到
            if (cur.moveToFirst()) {// 找到
                find = 1;
                int column_index = cur.getColumnIndex(MediaStore.Video.Media._ID);
                int imagePathIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                int id = cur.getInt(column_index);
                imageThumbPath = cur.getString(imagePathIndex); // 获取当前文件的路径
                cur.close();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);// 在缓存中查询
                if (bitmap == null) {
                    // imageThumbPath comes from the matched row, whose DATA equals path because of
                    // the selection, so this is the same file.
                    bitmap = getVideoThumb(imageThumbPath, requestedWidth, requestedHeight,
                            MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bitmap == null) {
                        bitmap = getVideoThumb(imageThumbPath);
                    }
                }

            } else {
                find = 2;
                cur.close();
            }

            // The insert happens after all thumbnail attempts, so the first call for a video
            // unknown to MediaStore can return only a generated frame or the placeholder; later
            // calls can find the row.
            if (find == 2) {// 没找到，插入到图库
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, FileUtil.getFileName(path));
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(ForwardHelper.appContext.getResources(), R.drawable.cat_vedio);
            }
            // 绘制缩略图的标识
            if (bitmap != null) {
                // A bitmap from the generated-thumbnail step was already cropped to this size, so
                // this second extractThumbnail keeps its size, while a raw frame or the
                // placeholder is cropped to fit here.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth, requestedHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 缩放
                Canvas cv = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(true);
                paint.setStyle(Style.FILL);
                paint.setTextAlign(Align.LEFT);
                paint.setTextSize(50);
                // The baseline sits 15 px above the bottom edge, so the label stays at the bottom
                // for any requested height.
                cv.drawText("视频", 20, bitmap.getHeight() - 15, paint);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }

    /**
     * Generates a thumbnail of the given kind, crops it to the requested size, and draws ic_play
     * at half its natural size in the center. For a 200x200 thumbnail and an 80x80 icon, the
     * target rect is ((200-40)/2, (200-40)/2, (200+40)/2, (200+40)/2) = (80,80,120,120). If the
     * icon fails to decode, the exception discards the thumbnail and null is returned.
     */
    private static Bitmap getVideoThumb(String path, int requestedWidth, int requestedHeight, int kind) {
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth, requestedHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 缩放
                Bitmap b = BitmapFactory.decodeResource(ForwardHelper.appContext.getResources(), R.drawable.ic_play);// 绘制播放按钮
                Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
                Rect rect2 = new Rect((bitmap.getWidth() - b.getWidth() / 2) / 2, (bitmap.getHeight() - b.getHeight() / 2) / 2,
                        (bitmap.getWidth() + b.getWidth() / 2) / 2, (bitmap.getHeight() + b.getHeight() / 2) / 2);

                Canvas c = new Canvas(bitmap);
                c.drawBitmap(b, rect, rect2, null);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtil.err(e);
        }
        return null;
    }

    /**
     * 作用：获取相册绝对路径
     */
    public static String getExportAlbumPath(String fileKey, String tag, Date date, int minuteSpan) {
        // Builds folder(fileKey)/tag/<millis>, appending "-minuteSpan" only when minuteSpan > 0,
        // and uses the current time when date is null; tag "g", a date of 5000 ms and minuteSpan
        // 30 give ".../g/5000-30". Null is returned only if something throws.
        try {
            // 处理相册名称
            String path = "";
            if (date == null) {
                Date d = new Date();
                if (minuteSpan > 0) {
                    path = FileUtil.getFolder(fileKey) + "/" + tag + "/" + d.getTime() + "-" + minuteSpan;
                } else {
                    path = FileUtil.getFolder(fileKey) + "/" + tag + "/" + d.getTime();
                }
            } else {
                if (minuteSpan > 0) {
                    path = FileUtil.getFolder(fileKey) + "/" + tag + "/" + date.getTime() + "-" + minuteSpan;
                } else {
                    path = FileUtil.getFolder(fileKey) + "/" + tag + "/" + date.getTime();
                }

            }
            File f = new File(path);
            // An existing folder at the computed path is deleted recursively, so an earlier album
            // with the same timestamp and span is lost. The one-second pause comes before the
            // folder is created again.
            if (f.exists()) {
            	// 必须删除
                FileUtil.deleteDir(f);
                ForwardHelper.sleepMillis(1000);
            }
            f = new File(path);
            // Retries until the folder exists, but only while ForwardHelper.isAccessEnabled() is set. Once
            // it is cleared, the path is returned whether or not the folder was made.
            while(ForwardHelper.isAccessEnabled()&&!f.exists()){// 必须成功
            	 // Each pass waits 500 ms after a successful mkdirs and 1000 ms after a failed
            	 // one, then checks the path again through a new File.
            	 if(f.mkdirs()){// 成功
                 	
                 	// 加入睡眠
                 	ForwardHelper.sleepMillis(500);
                 	
                 }else{// 失败，可能存在或文件夹删除没成功
                 	
                 	// 加入睡眠
                 	ForwardHelper.sleepMillis(1000);
                 	
                 }
            	 f = new File(path);
            }
            
            return path;
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }

    /**
     * 作用：获取提取后相册的存放路径(缓存)
     */
    public static String getExtractPath(String folderName, String shortName) {
        // Only builds a string and creates nothing; folderName "a" and shortName "b" give
        // extract/a_b.
        return FileUtil.getFolder("extract") + "/" + folderName + "_" + shortName;
    }

    /**
     * 作用：获取相册源路径
     */
    public static String getExtractSrcPath(String folderName, String shortName) {
        try {
            // Unlike getExtractPath, folderName selects the base folder itself, and shortName is
            // the album's own folder name inside it.
            return FileUtil.getFolder(folderName) + "/" + shortName;// 相册路径
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }

    /**
     * 作用：获取相册图片
     */
    public static List<String> getAlbumItemPics(String albumPath) {
        // Reads every line of each jdimages file, with no nine-line cap as in getAlbum; when both
        // the .txt and the .dat exist, both are appended in listFiles() order. An unreadable
        // folder or file yields the pictures gathered so far.
        List<String> pics = new ArrayList<String>();
        try {
            File file = new File(albumPath);
            if (file.listFiles() == null) {
                return pics;
            }
            for (File fileChild : file.listFiles()) {
                if (fileChild.getName().equals("jdimages.txt")
                        || fileChild.getName().equals("jdimages.dat")) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileChild)));
                    String content = br.readLine();
                    while (content != null) {
                        if(content.indexOf("/") == -1){
                        	// Relative names are kept only if the file exists, while entries
                        	// containing "/" are added without any check, so missing files surface
                        	// only for those entries.
                        	if(new File(fileChild.getParent() + "/" + content).exists())
                        	pics.add(fileChild.getParent() + "/" + content);
                        }else{
                        	pics.add(content);
                        }
                        content = br.readLine();
                    }
                    br.close();
                }
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }
        return pics;
    }

    /**
     * 作用：判断相册图片是否都存在
     */
    public static boolean isCanPublish(String albumPath) {
        // An album whose list is empty or unreadable counts as publishable. Because
        // getAlbumItemPics already drops missing relative names, only entries containing "/" can
        // make this return false.
        for (String pic : getAlbumItemPics(albumPath)) {
            if (!new File(pic).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 作用：统计单个文件夹下的相册数据
     */
    public static FriendData getFriendData(String folderName) {
        // For each direct subfolder of folderName, it counts the folder as an album when any entry
        // name ends with jdplandis.txt or .dat, and adds its image and video entries to the
        // totals. Entries are classified by name only, so subfolders with media-like names are
        // counted too.
        File file = null;
        FriendData friendData = new FriendData();
        try {
            // The list always holds this one folder; the loop follows the same shape as
            // getTodayData.
            List<String> folderPaths = new ArrayList<String>();// 文件夹列表
            folderPaths.add(folderName);

            for (String folderPath : folderPaths) {
                file = new File(folderPath);
                if (file.listFiles() == null) {
                    continue;
                }

                // 处理文件夹下的所有文件
                for (File fileC : file.listFiles()) {
                    // list() returns null for anything that is not a directory, and the
                    // isDirectory check below excludes those entries as well.
                    String[] names = fileC.list();// 昵称文件夹为null
                    if (fileC.isDirectory() && names != null) {
                        boolean transed = false;
                        int photo = 0;
                        int vedio = 0;
                        for (String name : names) {
                            // endsWith also accepts names such as "xjdplandis.txt", and the
                            // else-if chain keeps the jdplandis file itself out of the photo and
                            // video counts.
                            if (name.endsWith("jdplandis.txt") || name.endsWith("jdplandis.dat")) {// 相册名称
                                transed = true;
                            } else if (FileUtil.isImage(name)) {// 照片
                                photo++;
                            } else if (FileUtil.isVideo(name)) {// 视频
                                vedio++;
                            }

                        }
                        if (transed) {
                            friendData.batchExportCnt++;
                            friendData.photoCnt += photo;
                            friendData.vedioCnt += vedio;
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.err(e);
        }
        return friendData;
    }
    /**
     * 获取最新的文件个数
     * @param lastMilli
     * @return
     */
    public static FriendData getLatestData(long lastMilli) {
        // Counts albums under every group folder in export whose name timestamp is at or after
        // lastMilli, then counts them the same way as getFriendData.
        File file = null;
        FriendData friendData = new FriendData();
        try {
            List<File> fileNew = new ArrayList<File>();
            file = new File(FileUtil.getFolder("export"));
            if (file.listFiles() == null) {
                return friendData;
            }
            for (File fileDir : file.listFiles()) {

                if (fileDir.listFiles() != null) {
                    for (File fileDirChild : fileDir.listFiles()) {
                        // 最新文件个数
                        String name = fileDirChild.getName();
                        if (name.contains("-")) {
                            // Cuts at the last "-", unlike the first-"-" cut used elsewhere;
                            // "12345-30" gives 12345.
                            name = name.substring(0, name.lastIndexOf("-"));
                        }
                        // A name that does not parse keeps the current time, so such folders pass
                        // the filter for any lastMilli that is not in the future.
                        long time = new Date().getTime();
                        try {
                            time = Long.parseLong(name);
                        } catch (Exception e) {}
                        if (time >= lastMilli) {
                            fileNew.add(fileDirChild);
                        }
                    }
                }
            }

            for (File fileC : fileNew) {
                String[] names = fileC.list();// 昵称文件夹为null
                if (fileC.isDirectory() && names != null) {
                    boolean transed = false;
                    int photo = 0;
                    int vedio = 0;
                    for (String name : names) {
                        if (name.endsWith("jdplandis.txt") || name.endsWith("jdplandis.dat")) {// 相册名称
                            transed = true;
                        } else if (FileUtil.isImage(name)) {// 照片
                            photo++;
                        } else if (FileUtil.isVideo(name)) {// 视频
                            vedio++;
                        }

                    }
                    if (transed) {
                        friendData.batchExportCnt++;
                        friendData.photoCnt += photo;
                        friendData.vedioCnt += vedio;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.err(e);
        }
        return friendData;
    }
    /**
     * 作用：统计单个文件夹下的相册数据
     */
    public static FriendData getTodayData(String fileName) {
        // "archive", "receive" and "send" map to their own folders, and any other name maps to
        // export/<name>. Unlike getFriendData, it counts only regular files, matches jdplandis
        // names exactly, and passes full paths to isImage and isVideo. A null fileName is caught
        // and yields empty totals.
        File file = null;
        FriendData friendData = new FriendData();
        try {
            List<String> folderPaths = new ArrayList<String>();// 文件夹列表

            // 添加受限目录
            if (fileName.equals("archive")) {
                folderPaths.add(FileUtil.getFolder("archive"));
            } else if (fileName.equals("receive")) {
                folderPaths.add(FileUtil.getFolder("receive"));
            } else if (fileName.equals("send")) {
                folderPaths.add(FileUtil.getFolder("send"));
            } else {
                folderPaths.add(FileUtil.getFolder("export") + "/" + fileName);
            }

            for (String folderPath : folderPaths) {
                file = new File(folderPath);
                if (file.listFiles() == null) {
                    continue;
                }

                // 处理文件夹下的所有文件
                for (File fileC : file.listFiles()) {
                    if (fileC.isDirectory() && fileC.listFiles() != null) {
                        int photo = 0;
                        int vedio = 0;
                        int txt = 0;
                        for (File fileChil : fileC.listFiles()) {
                            if (fileChil.isFile()) {
                                if (fileChil.getName().equals("jdplandis.txt") || fileChil.getName().equals("jdplandis.dat")) {// 相册通道
                                    txt++;
                                } else if (FileUtil.isImage(fileChil.getPath())) {// 照片
                                    photo++;
                                } else if (FileUtil.isVideo(fileChil.getPath())) {// 视频
                                    vedio++;
                                }
                            }
                        }
                        // A folder without a jdplandis file adds nothing, even if it holds photos
                        // or videos.
                        if (txt > 0) {// 有描述文件夹才算
                            friendData.batchExportCnt++;
                            friendData.photoCnt += photo;
                            friendData.vedioCnt += vedio;
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.err(e);
        }
        return friendData;
    }

    /**
     * 作用：显示消息
     */
    public static void showMsg(final String msg) {
        // Prepares a Looper on the calling thread and then blocks in loop() until that looper
        // quits, so this is only for a worker thread that has no Looper yet; Looper.prepare()
        // throws on a thread that already has one.
        Looper.prepare();
        ForwardHelper.showMessage(msg);
        Looper.loop();
    }

    /**
     * 作用：按时间降序排序
     */
    public static List<AlbumItem> sortAlbums(List<AlbumItem> items) {
        // Sorts the given list in place by path, reverses it into descending order, then reverses
        // each run of names sharing the same part before "-". For example, "5000-30", "5000",
        // "4000" form the group "5000-30", "5000", which flips to "5000", "5000-30", and the
        // result is "5000", "5000-30", "4000".
        try {
            Collections.sort(items, new Comparator<AlbumItem>() {
                @Override
                public int compare(AlbumItem lhs, AlbumItem rhs) {
                    // Whole path strings are compared, so items under different parent folders are
                    // grouped by parent before folder name, and names order as text, not as
                    // numbers.
                    return lhs.getPath().compareTo(rhs.getPath());
                }

            });
            Collections.reverse(items);

            // 调整筛选,按时间相应排序
            List<AlbumItem> items2 = new ArrayList<AlbumItem>();
            int i = 0;
            while (i < items.size()) {
                AlbumItem albumItem = items.get(i);
                String name = FileUtil.getFileName(albumItem.getPath());// 相册名称
                if (name.contains("-")) {
                    name = name.substring(0, name.indexOf("-"));
                }

                // The run extends while following names start with this item's prefix; end stops
                // at the first name that does not.
                int end = i + 1;// 不符合的第一个位置
                while (end < items.size() && FileUtil.getFileName(items.get(end).getPath()).startsWith(name)) {
                    end++;
                }
                if (end == i + 1) {// 没找到
                    items2.add(albumItem);
                } else {
                    for (int j = end - 1; j >= i; j--) {
                        items2.add(items.get(j));
                    }
                }

                i = end;// end是下一不同名的位置
            }
            return items2;
        } catch (Exception e) {
            LogUtil.err(e);
            return Collections.emptyList();
        }
    }

    /**
     * 手机端删除相册文件
     * */
    public static void deleteAlbum(String Path) {
        // Deletes the folder recursively; errors are printed to the stack trace instead of going
        // to LogUtil.
        try {
            File file = new File(Path);
            FileUtil.deleteDir(file);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 写相册标签
     */
    public static void writeLbl(String albumPath, String content) {
        // Replaces jdLbl.txt with content written as-is, with no trailing newline; getAlbumSet
        // later joins any lines in it with ",". A null content throws inside the try and is
        // logged.
        try {
            File file = new File(albumPath + "/jdLbl.txt");
            if (file.exists()) {
                file.delete();
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bufferedWriter.write(content);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * 提取瞬间设置：标签：1 提示词：2 查看权限:3
     */
    public static String getAlbumSet(String albumPath, int lbl) {
    	// lbl 1 reads jdLbl.txt, 2 reads JdPrompt.txt, and any other value reads JdWhoSee.txt.
    	// Lines are joined with ",", so "a", "b" gives "a,b", and blank leading lines drop out. A
    	// missing file or any error returns "".
    	String tag = "";
    	try{
    		String str = "";
    		if (lbl == 1) {
    			str = "jdLbl.txt";
    		} else if (lbl == 2) {
    			str = "JdPrompt.txt";
    		} else {
    			str = "JdWhoSee.txt";
    		}
    		File file = new File(albumPath + "/" + str);
    		if (!file.exists()) {
    			return "";
    		}
    		BufferedReader br = null;

    		br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

    		String content = br.readLine();
    		String contentTotal = "";
    		while (content != null) {
    			if (!contentTotal.equals("")) {
    				content = contentTotal + "," + content;
    			}
    			contentTotal = content;
    			content = br.readLine();
    		}
    		br.close();
    		if (contentTotal != null) {
    			tag = contentTotal;
    		}

    	}catch(Exception ex){
    		LogUtil.err(ex);
    		return "";
    	}
    	return tag;
    }
}
