/*
 * Builds zip archives from files and directories, extracts zip archives into a directory, and
 * appends one file to an existing zip. The public zipping methods each open a ZipOutputStream on a
 * target path and hand it to recursionZip, which walks directories and copies each plain file into
 * its own entry. zipDynamics and zipAlbums drive those methods over lists of album items and write
 * the results into the folder FileUtil.getFolder("send") returns. Extraction reads entries in
 * stream order, checks each name with checkEntryInside before anything is created, then makes the
 * parent folders and writes the file. Failures are logged through LogUtil and reported as false or
 * null, not rethrown; only zip(File, File, String) lets its exceptions propagate.
 */
package com.jd.util;

import com.jd.onekey.adapter.AlbumItem;
import app.forward.ForwardHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    /**
     * Size of the chunk buffers used to copy file bytes in recursionZip and unZipFile.
     */
    private static final int BUFF_SIZE = 2048;

    // 压缩文件成zip，如果路径是目录，那么递归
    public static boolean zipFiles(List<File> fs, String zipFile) {
        // A null list fails at once, before the target file is opened, so no empty archive is
        // created for it.
        if (fs == null) {
            throw new NullPointerException("fs == null");
        }
        boolean flag = false;
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile)));

            for (File file : fs) {
                // Null or nonexistent files are skipped without failing the whole archive.
                if (file == null || !file.exists()) {
                    continue;
                }
                // A directory's entries start with its own name plus a separator, so a folder
                // "pics" holding "a.jpg" yields "pics/a.jpg" on Unix; a plain file sits at the
                // archive root.
                if (file.isDirectory()) {
                    String currentDirName = file.getName();
                    currentDirName = currentDirName + File.separator;
                    recursionZip(zipOutputStream, file, currentDirName);
                } else {
                    recursionZip(zipOutputStream, file, "");
                }
            }
            // The flag is set only after every file has been written, so any exception during the
            // loop leaves the result false.
            flag = true;
            zipOutputStream.flush();
        } catch (Exception e) {
            LogUtil.err(e);
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return flag;
    }

    /**
     * Zips a single file or directory to the given path with an empty prefix and reports success
     * as a boolean.
     */
    public static boolean zipAlbum(File file, String zipFile) {
        boolean flag = false;
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile)));
            recursionZip(zipOutputStream, file, "");
            flag = true;
            zipOutputStream.flush();
        } catch (Exception e) {
            LogUtil.err(e);
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return flag;
    }

    //压缩文件，递归处理子目录
    public static String zipAlbum(String path) {
        ZipOutputStream zipOutputStream = null;
        try {
            // The output name is the current epoch milliseconds, so each call writes a new archive
            // in the send folder; the path is returned on success and null on any exception.
            String zipPath = FileUtil.getFolder("send") + "/"
                    + new Date().getTime() + ".zip";
            File file = new File(path);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipPath)));
            recursionZip(zipOutputStream, file, "");
            zipOutputStream.flush();

            return zipPath;
        } catch (Exception e) {
            LogUtil.err(e);
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //递归压缩文件
    private static void recursionZip(ZipOutputStream out, File file, String currentDirName) throws Exception {
        // Directories recurse into each child with a prefix; plain files become one entry named
        // prefix plus file name, with their bytes copied in BUFF_SIZE chunks.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            String prefix;
            for (File childFile : files) {

                if (childFile != null) {
                    if (childFile.isDirectory()) {
                        prefix = file.getName() + File.separator + childFile.getName()
                                + File.separator;
                        recursionZip(out, childFile, prefix);

                    } else {
                        recursionZip(out, childFile, currentDirName);
                    }
                }
            }
        } else {
            byte[] buf = new byte[BUFF_SIZE];
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            out.putNextEntry(new ZipEntry(currentDirName + file.getName()));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
        }
    }

    public static boolean unZipFile(String destinationDirectory, String zipFile) {
        // Makes sure the destination exists and ends with "/", so entry names can be appended to
        // it directly.
        String folderPath = createSeparator(destinationDirectory);

        ZipInputStream zipInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // 新建文件对象并打开.zip文件
            zipInputStream = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFile)));
            ZipEntry zipEntry;
            String szName;
            byte[] buf = new byte[BUFF_SIZE];
            // Entries are handled in stream order; the data read in the inner loop belongs to the
            // entry most recently returned by getNextEntry.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 获取文件名
                szName = zipEntry.getName();
                // The containment check must come before createSubFolders, otherwise a name such
                // as "../x/y" would create directories outside the destination before being
                // rejected.
                checkEntryInside(folderPath, szName);
                createSubFolders(szName, folderPath);

                if (zipEntry.isDirectory()) {
                    File folder = new File(folderPath + szName);
                    folder.mkdirs();
                } else {
                    bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(folderPath + szName));

                    int len;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so the loop copies exactly one file.
                    while ((len = zipInputStream.read(buf)) != -1) {
                        bufferedOutputStream.write(buf, 0, len);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            }

            return true;
        } catch (Exception e) {
            LogUtil.err(e);
            // On any failure the destination folder is passed to delete and false is returned.
            File file = new File(folderPath);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (Exception e) {
                LogUtil.err(e);
            }
        }
        return false;
    }

    /**
     * Returns the name of the first entry only, or null when the archive is empty or cannot be
     * read.
     */
    public static String getPlanFolder(String zipFile) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFile)));
            ZipEntry zipEntry;

            if ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 获取文件名
                return zipEntry.getName();
            }

        } catch (IOException e) {
            LogUtil.err(e);
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                }
            } catch (IOException e) {
                LogUtil.err(e);
            }
        }
        return null;
    }

    /**
     * Creates each parent directory of an entry name under folder; for "a/b/c.txt" it creates
     * folder+"a/" and then folder+"a/b/", leaving "c.txt" to the caller. A name with no "/" needs
     * no folders and returns early.
     */
    private static void createSubFolders(String name, String folder) {
        String[] folderList = name.split("/");
        if (folderList.length <= 1)
            return;

        //以folder为根路径
        //依次创建目录，最后一个文件不管
        for (int i = 0; i < folderList.length - 1; i++) {
            folder = folder + folderList[i] + "/";
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first; with folder
     * "/data/out/" the name "../x" resolves to "/data/x", which lacks the "/data/out/" prefix and
     * throws.
     */
    private static void checkEntryInside(String folder, String name) throws IOException {
        String basePath = new File(folder).getCanonicalPath();
        String targetPath = new File(folder + name).getCanonicalPath();
        // Appending a separator keeps a sibling such as "/data/outside" from passing as a child of
        // "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
    }

    private static String createSeparator(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (path.endsWith("/"))
            return path;
        else
            return path + "/";
    }

    /**
     * Copies the stream in 2048-byte chunks, flushes out and closes in; out stays open so callers
     * can keep writing further entries to it.
     */
    private static void write(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[2048];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // The flush matters when out wraps a ZipOutputStream: buffered bytes must reach the
        // current entry before the caller closes it.
        out.flush();
        in.close();
    }

    /**
     * 压缩动态，按大小分成多个包
     */
    public static void zipDynamics(List<AlbumItem> list) {
        try {
            FileUtil.deleteDir(new File(FileUtil.getFolder("send")));
            String destFolder = FileUtil.getFolder("send");

            List<File> fileList = new ArrayList<>();
            // size holds the byte total of the items in the current batch; once adding an item
            // reaches about 1000 MB, the earlier items are zipped and the current item starts a
            // new batch.
            int size = 0;
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                size += getAlbumSize(list.get(i).getPath());

                //大小1000M上下
                if (size >= 1000 * 1024 * 1024) {
                    size = getAlbumSize(list.get(i).getPath());

                    count++;
                    zipFiles(fileList, destFolder + "/jddyn-" + count + ".jddyn");
                    fileList = new ArrayList<>();
                }
                fileList.add(new File(list.get(i).getPath()));
            }
            // Writes whatever batch remains after the loop, so the last items are not lost.
            if (fileList.size() > 0) {
                count++;
                zipFiles(fileList, destFolder + "/jddyn-" + count + ".jddyn");
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * Zips each item's path into its own archive named by the current millisecond time, after
     * deleteDir has been called on the send folder.
     */
    public static void zipAlbums(List<AlbumItem> items) {
        try {
            FileUtil.deleteDir(new File(FileUtil.getFolder("send")));
            String destFolder = FileUtil.getFolder("send");
            for (int i = 0; i < items.size(); i++) {
                zipAlbum(new File(items.get(i).getPath()), destFolder + "/" + new Date().getTime() + ".zip");
                // Names come from the clock, so two items zipped in the same millisecond would
                // share a name; the pause after each item spaces the timestamps apart.
                ForwardHelper.sleepMillis(10L);
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * Sums file.length() over the folder's direct children only; a path that is not a readable
     * directory makes listFiles return null and the size 0.
     */
    private static int getAlbumSize(String folder) {
        File mFolder = new File(folder);
        if (mFolder.listFiles() == null) {
            return 0;
        }
        int size = 0;
        for (File file : mFolder.listFiles()) {
            size += file.length();
        }
        return size;
    }

    /**
     * 向ZIP文件追加一个文件
     *
     * @param oriFile    目标ZIP文件，不存在则新建
     * @param newFile    要加入的文件
     * @param extentName 新条目所在的目录名
     */
    public static void zip(File oriFile, File newFile, String extentName) throws Exception {
        System.out.println("待压缩文件：" + oriFile.getAbsolutePath());
        // With an existing archive, every old entry is copied into a ".tmp" archive, the new entry
        // is added, and the temp file replaces the original.
        if (oriFile.exists()) {
            //存在就把原有条目拷贝到临时ZIP文件
            File tempZip = new File(oriFile.getAbsolutePath() + ".tmp");
            ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
                    tempZip), Charset.forName("UTF-8"));
            BufferedOutputStream bout = new BufferedOutputStream(zout);

            ZipFile original = new ZipFile(oriFile);
            ZipEntry zentry;

            //循环写入文件
            Enumeration<? extends ZipEntry> entrys = original.entries();
            while (entrys.hasMoreElements()) {
                zentry = entrys.nextElement();
                //加入新的条目
                zentry.setCompressedSize(-1);
                zout.putNextEntry(zentry);
                if (zentry.isDirectory()) {
                } else {
                    // Bytes go through bout, which wraps zout, so write's flush pushes them into
                    // the current entry before closeEntry.
                    write(original.getInputStream(zentry), bout);
                }
                zout.closeEntry();
            }
            original.close();

            //压缩新的条目
            zout.putNextEntry(new ZipEntry(extentName + File.separator + newFile.getName()));
            write(new BufferedInputStream(new FileInputStream(newFile)), bout);

            bout.close();
            zout.close();
            // The temp archive is renamed over the original only after the original is deleted; if
            // the delete fails, the ".tmp" file is kept and the original is unchanged.
            if (oriFile.delete()) {
                tempZip.renameTo(oriFile);// 移动到原来文件
            } else {
                System.out.println("删除文件失败。");
            }
        } else {
            // With no existing archive, a new one is created holding just the new entry.
            ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
                    oriFile), Charset.forName("UTF-8"));
            BufferedOutputStream bout = new BufferedOutputStream(zout);
            zout.putNextEntry(new ZipEntry(extentName + File.separator + newFile.getName()));
            write(new BufferedInputStream(new FileInputStream(newFile)), bout);
            bout.close();
            zout.close();
        }
    }
}
