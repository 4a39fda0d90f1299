package com.jd.onekey.ui;

import album.AlbumItem;

import app.forward.ExportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs off the main thread. It rebuilds the album rows from currentTimer.items, then hands them to
 * LoadFinishedUpdater on the UI thread.
 */
class AlbumLoader implements Runnable {
    final AddTimer timer;
    final List selectedPaths;

    AlbumLoader(AddTimer timer, List selectedPaths) {
        this.timer = timer;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void run() {
        timer.albumItems = new ArrayList<AlbumItem>();

        List<String> finalSelList = new ArrayList<String>();
        // 判断哪些文件存在
        for (String albumPath : timer.currentTimer.items) {
            File folder = new File(albumPath);
            AlbumItem ai = ExportUtils.readRecord(folder);
            // Paths for which readRecord returns null are not shown but stay in
            // currentTimer.items. Row positions can then drift from item positions.
            if (ai != null) {
                timer.albumItems.add(ai);
                finalSelList.add(albumPath);
            }
        }
        timer.uiHandler.postDelayed(new LoadFinishedUpdater(this), 10);
    }
}
