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
    final PlanAlbum plan;
    final List selected;

    AlbumLoader(AddTimer timer, List selectedPaths) {
        this.timer = timer;
        this.selectedPaths = selectedPaths;
        this.plan = null;
        this.selected = null;
    }

    AlbumLoader(PlanAlbum plan, List selected) {
        this.plan = plan;
        this.selected = selected;
        this.timer = null;
        this.selectedPaths = null;
    }

    @Override
    public void run() {
        if (plan != null) {
            loadPlanAlbums();
            return;
        }
        timer.albumItems = new ArrayList<AlbumItem>();

        // 判断哪些文件存在
        for (String albumPath : timer.currentTimer.items) {
            File folder = new File(albumPath);
            AlbumItem ai = ExportUtils.loadRecord(folder);
            // Paths for which loadRecord returns null are not shown but stay in
            // currentTimer.items; LoadFinishedUpdater finds rows by path, not by position.
            if (ai != null) {
                timer.albumItems.add(ai);
            }
        }
        timer.uiHandler.postDelayed(new LoadFinishedUpdater(this), 10);
    }

    private void loadPlanAlbums() {
        plan.albums = new ArrayList<>();
        plan.albumPaths = ForwardHelper.loadAlbums(plan.albumPath);
        ArrayList<String> removes = new ArrayList<>();
        for (String path : plan.albumPaths) {
            AlbumItem item = ExportUtils.loadRecord(new File(path));
            // Paths whose record cannot be read are skipped and later removed from
            // albumPaths, so both stay aligned.
            if (item != null) {
                plan.albums.add(item);
            } else {
                removes.add(path);
            }
        }
        plan.albumPaths.removeAll(removes);
        plan.handler.postDelayed(new LoadDoneTask(this), 10);
    }
}
