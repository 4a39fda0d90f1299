package app.forward;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import album.AlbumItem;
import com.jd.onekey.util.AlbumUtil;
import com.jd.pub.Constant;

/**
 * The album folders on storage as album.AlbumItem; AlbumUtil reads and writes their files.
 */
public class ExportUtils {
    private static AlbumItem toRecord(com.jd.onekey.adapter.AlbumItem album) {
        AlbumItem item = new AlbumItem();
        item.setPath(album.getPath());
        item.setContent(album.getDescription());
        item.setCategory(album.getLabel());
        item.setRemindWho(album.getPrompt());
        item.setVisibility(album.getSee());
        item.setImages(album.getPicPaths());
        item.setPublished(album.isTransed());
        item.setDate(album.getCreateDate());
        item.setEndDate(album.getDownDate());
        return item;
    }

    private static List<AlbumItem> toRecords(List<com.jd.onekey.adapter.AlbumItem> albums) {
        List<AlbumItem> items = new ArrayList<AlbumItem>();
        for (com.jd.onekey.adapter.AlbumItem album : albums) items.add(toRecord(album));
        return items;
    }

    /** The album in this folder, or null when it can't be read. */
    public static AlbumItem loadRecord(File dir) {
        com.jd.onekey.adapter.AlbumItem album = AlbumUtil.getAlbum(dir);
        return album == null ? null : toRecord(album);
    }

    /** The albums of a folder, in AlbumUtil's order; the lists' rows that are no folder: those downloaded last, or today. */
    public static List<AlbumItem> getAllRecords(String path) {
        if (path.equals(Constant.SpCode.JDLASTESTALBUMS)) return listRecordsSince(ForwardHelper.getLastDownTime());
        if (path.equals(Constant.SpCode.JDTODAYALBUMS)) return listRecordsSince(ForwardHelper.truncateToDay(new Date()).getTime());
        return toRecords(AlbumUtil.getAlbums(path));
    }

    /** The exported albums changed since then. */
    public static List<AlbumItem> listRecordsSince(long time) {
        return toRecords(AlbumUtil.getLastestAlbums(time));
    }
}
