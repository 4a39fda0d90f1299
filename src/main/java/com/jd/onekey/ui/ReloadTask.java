package com.jd.onekey.ui;

import app.forward.ExportUtils;

import com.jd.util.LogUtil;

/**
 * Runs off the main thread: reads the folder's albums again, then rebuilds FriendAlbum's list on
 * its handler with selectIdx checked.
 */
class ReloadTask implements Runnable {
    final FriendAlbum activity;
    final int selectIdx;

    ReloadTask(FriendAlbum activity, int selectIdx) {
        this.activity = activity;
        this.selectIdx = selectIdx;
    }

    @Override
    public void run() {
        try {
            activity.albums = ExportUtils.getAllRecords(activity.albumDir);
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.reloadList(selectIdx);
            }
        });
    }
}
