package com.jd.onekey.ui;

import app.forward.ForwardHelper;
import app.forward.ExportUtils;

import album.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs off the main thread; replaces albums and albumPaths, then hands the rest of the work to
 * LoadDoneTask on the handler.
 */
class AlbumLoader implements Runnable {
    final PlanAlbum _this;
    final List selected;

    AlbumLoader(PlanAlbum p, List sa) {
        _this = p;
        selected = sa;
    }

    @Override
    public void run() {
        _this.albums = new ArrayList<>();
        _this.albumPaths = ForwardHelper.loadAlbums(_this.albumPath);
        ArrayList<String> removes = new ArrayList<>();
        for (String it : _this.albumPaths) {
            AlbumItem i = ExportUtils.readRecord(new File(it));
            // Paths whose record cannot be read are skipped, so albums can be shorter than
            // albumPaths.
            if (i != null) {
                _this.albums.add(i);
                removes.add(it);
            }
        }
        _this.handler.postDelayed(new LoadDoneTask(this), 10);
    }
}
