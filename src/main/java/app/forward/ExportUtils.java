package app.forward;

import java.io.File;

import album.AlbumItem;
import com.jd.onekey.util.AlbumUtil;

/**
 * The album folders on storage as album.AlbumItem; AlbumUtil reads and writes their files.
 */
public class ExportUtils {
    /** The album in this folder, or null when it can't be read. */
    public static AlbumItem loadRecord(File dir) {
        com.jd.onekey.adapter.AlbumItem album = AlbumUtil.getAlbum(dir);
        if (album == null) return null;
        AlbumItem item = new AlbumItem();
        item.setTimeText(album.getPath());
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
}
