package com.jd.onekey.ui;

import album.AlbumItem;

import app.forward.ForwardHelper;
import app.forward.ExportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs off the main thread. For AddTimer it rebuilds the album rows from currentTimer.items, then
 * hands them to LoadFinishedUpdater on the UI thread. For PlanAlbum it replaces albums and
 * albumPaths, then hands the rest of the work to LoadDoneTask on the handler.
 */
class AlbumLoader implements Runnable {
    final AddTimer timer;
    final List selectedPaths;
    final PlanAlbum _this;
    final List selected;

    AlbumLoader(AddTimer timer, List selectedPaths) {
        this.timer = timer;
        this.selectedPaths = selectedPaths;
        this._this = null;
        this.selected = null;
    }

    AlbumLoader(PlanAlbum p, List sa) {
        _this = p;
        selected = sa;
        this.timer = null;
        this.selectedPaths = null;
    }

    @Override
    public void run() {
        if (_this != null) {
            loadPlanAlbums();
            return;
        }
        timer.albumItems = new ArrayList<AlbumItem>();

        List<String> finalSelList = new ArrayList<String>();
        // 判断哪些文件存在
        for (String albumPath : timer.currentTimer.items) {
            File folder = new File(albumPath);
            AlbumItem ai = ExportUtils.loadRecord(folder);
            // Paths for which readRecord returns null are not shown but stay in
            // currentTimer.items; LoadFinishedUpdater finds rows by path, not by position.
            if (ai != null) {
                timer.albumItems.add(ai);
                finalSelList.add(albumPath);
            }
        }
        timer.uiHandler.postDelayed(new LoadFinishedUpdater(this), 10);
    }

    private void loadPlanAlbums() {
        _this.albums = new ArrayList<>();
        _this.albumPaths = ForwardHelper.loadAlbums(_this.albumPath);
        ArrayList<String> removes = new ArrayList<>();
        for (String it : _this.albumPaths) {
            AlbumItem i = ExportUtils.loadRecord(new File(it));
            // Paths whose record cannot be read are skipped and later removed from
            // albumPaths, so both stay aligned.
            if (i != null) {
                _this.albums.add(i);
            } else {
                removes.add(it);
            }
        }
        _this.albumPaths.removeAll(removes);
        _this.handler.postDelayed(new LoadDoneTask(this), 10);
    }
}
