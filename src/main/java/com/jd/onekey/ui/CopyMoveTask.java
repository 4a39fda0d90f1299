package com.jd.onekey.ui;

import com.jd.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Runs off the main thread: copies or moves the album folders into folderPath, then reloads
 * FriendAlbum's list.
 */
class CopyMoveTask implements Runnable {
    final FriendAlbum activity;
    final List<String> paths;
    final String folderPath;
    final boolean move;

    CopyMoveTask(FriendAlbum activity, List<String> paths, String folderPath, boolean move) {
        this.activity = activity;
        this.paths = paths;
        this.folderPath = folderPath;
        this.move = move;
    }

    @Override
    public void run() {
        for (String path : paths) {
            String target = folderPath + "/" + new File(path).getName();
            if (move) FileUtil.moveFile(path, target);
            else FileUtil.copyDirectory(path, target);
        }
        new ReloadTask(activity, -1).run();
    }
}
