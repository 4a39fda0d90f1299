/*
 * Builds and maintains the list of friend and album folders, read from the "export", "archive" and
 * "albums" folders that FileUtil resolves. getAllFriends returns StringHolder triples with a name
 * in the first field, a label in the second and a path or marker in the third. Fixed entries come
 * first, then album folders and then export folders, each group sorted newest first by
 * modification time. getNickName reads a name stored inside a friend's export folder,
 * renameFriends renames those folders to that name, and createAlbum adds a folder under albums.
 * Failures are logged and turned into fallback values.
 */
package com.jd.onekey.util;

import app.model.StringHolder;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendUtil {

    /**
     * Falls back to the id when the name file is missing, when it is empty (readLine gives null)
     * or when reading throws. Only the first line is used, decoded with the default charset.
     */
    public static String getNickName(final String id) {
        try {
            String filePath = FileUtil.getFolder("export") + "/" + id + "/.nickName.txt";
            File file = new File(filePath);
            if (!file.exists()) {
                return id;
            }
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String name = bufReader.readLine();
            bufReader.close();
            if (name != null) {
                return name;
            }
            return id;
        } catch (Exception e) {
            LogUtil.err(e);
            return id;
        }
    }

    public static List<StringHolder> getAllFriends() {
        try {
            List<StringHolder> all = new ArrayList<>();

            List<File> archives = new ArrayList<>();

            // The archive entry stays at index 0, with an empty label and the archive folder's
            // real path.
            StringHolder archive = new StringHolder();
            archive.setFirst("archive");
            archive.setSecond("");
            String archivePath = FileUtil.getFolder("archive");
            archive.setThird(archivePath);
            all.add(archive);

            StringHolder todayAlbumMedia = new StringHolder();
            todayAlbumMedia.setFirst("JdTodayAlbums");
            todayAlbumMedia.setSecond("今日所有相册");
            // The two album entries carry their own name in the third field rather than a
            // filesystem path.
            String todayAlbumPath = "JdTodayAlbums";
            todayAlbumMedia.setThird(todayAlbumPath);
            all.add(todayAlbumMedia);

            StringHolder latestAlbums = new StringHolder();
            latestAlbums.setFirst("JdLastetAlbums");
            latestAlbums.setSecond("最新下载的相册");
            latestAlbums.setThird("JdLastetAlbums");
            all.add(latestAlbums);

            String albumPath = FileUtil.getFolder("albums");
            File albumsFolder = new File(albumPath);
            // listFiles returns null when the folder is missing or unreadable, so the list is
            // filled only when a listing exists.
            if (albumsFolder.listFiles() != null) {
                File[] albums = albumsFolder.listFiles();
                for (File file : albums) {
                    archives.add(file);
                }
            }
            // Sorts newest first, since a later lastModified returns -1 and moves earlier.
            // Collections.sort is stable, so files with equal times keep their listing order.
            Collections.sort(archives, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // Only directories become entries, so plain files in the albums folder are skipped,
            // and the folder name fills both the first and second fields.
            for (File file : archives) {
                if (file.isDirectory()) {
                    StringHolder friend = new StringHolder();
                    friend.setFirst(file.getName());
                    friend.setSecond(file.getName());
                    friend.setThird(file.getPath());
                    all.add(friend);
                }
            }
            // The same list is reused for the export pass, so it has to be emptied here or album
            // folders would be listed twice.
            archives.clear();

            String exportPath = FileUtil.getFolder("export");
            File exportFolder = new File(exportPath);
            if (exportFolder.listFiles() != null) {
                File[] objects = exportFolder.listFiles();
                for (File file : objects) {
                    // Matching entries such as "My Posts" skip the isDirectory check and the sort.
                    // Each one is inserted at index 2, after archive and the today entry and
                    // before the latest-albums entry. Because every match goes into that same
                    // slot, later matches end up ahead of earlier ones.
                    if (file.getName().equals("") || file.getName().equals("") || file.getName().equals("My Posts")) {
                        StringHolder friend = new StringHolder();
                        friend.setFirst(file.getName());
                        friend.setSecond(file.getName());
                        friend.setThird(file.getPath());
                        all.add(2, friend);
                    } else {
                        archives.add(file);
                    }
                }
            }
            Collections.sort(archives, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // Export folders are appended after all album folders.
            for (File file : archives) {
                if (file.isDirectory()) {
                    StringHolder friend = new StringHolder();
                    friend.setFirst(file.getName());
                    friend.setSecond(file.getName());
                    friend.setThird(file.getPath());
                    all.add(friend);
                }
            }

            return all;
        } catch (Exception e) {
            LogUtil.err(e);
            // Collections.emptyList is immutable, so a caller that adds to the result fails on
            // this path.
            return Collections.emptyList();
        }
    }

    /**
     * For each folder under export, looks up the name stored in its .nickName.txt and renames the
     * folder to it. A folder with no stored name gets its own name back and is left alone. After a
     * rename the name file moves with the folder, so a second run finds matching names and does
     * nothing.
     */
    public static void renameFriends() {
        try {
            String exportPath = FileUtil.getFolder("export");
            File exportFolder = new File(exportPath);
            if (exportFolder.listFiles() == null) {
                return;
            }
            File[] objects = exportFolder.listFiles();
            for (File file : objects) {
                if (file.isDirectory()) {
                    String realName = getNickName(file.getName());
                    if (realName == null) {
                        continue;
                    }
                    if (!file.getName().equals(realName)) {
                        File realFile = new File(file.getParent() + "/" + realName);
                        // The boolean result of renameTo is not checked, so a failed rename
                        // silently leaves the folder under its old name.
                        file.renameTo(realFile);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    /**
     * Returns true even when mkdirs fails, because only an exception produces false.
     */
    public static boolean createAlbum(String name) {
        try {
            String folderPath = FileUtil.getFolder("albums") + "/" + name;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
