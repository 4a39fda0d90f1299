/*
 * Runs on the UI thread after AlbumLoader has rebuilt AddTimer's albumItems. It shows the row
 * count in the title, installs a fresh adapter and dismisses the progress dialog. It then
 * re-checks the rows whose paths the loader carried, scrolls to the first of them and refreshes
 * the count label.
 */
package com.jd.onekey.ui;

import album.AlbumAdapter;

import java.util.HashMap;
import java.util.List;

class LoadFinishedUpdater implements Runnable {
    final AlbumLoader loader;

    LoadFinishedUpdater(AlbumLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.timer.setTitle("(" + loader.timer.albumItems.size() + ")");
        // Each load installs a new adapter over the freshly built albumItems.
        loader.timer.albumAdapter = new AlbumAdapter(loader.timer, 3, loader.timer, false);
        loader.timer.albumAdapter.setItems(loader.timer.albumItems);
        loader.timer.albumListView.setAdapter(loader.timer.albumAdapter);
        if (loader.timer.loadingDialog != null) {
            loader.timer.loadingDialog.dismiss();
        }
        {
            List selList = loader.selectedPaths;
            AlbumAdapter albumAdapter = loader.timer.albumAdapter;
            if (selList != null) {
                HashMap<Integer, Boolean> map = albumAdapter.getCheckedStates();
                int pos = -1;
                // Checks are set at the rows' positions in albumItems, which hold only the
                // records that loaded. The list scrolls to the first selected path; pos stays -1
                // when that path is not found.
                for (int i = 0; i < selList.size(); i++) {
                    for (int j = 0; j < loader.timer.albumItems.size(); j++) {
                        if (loader.timer.albumItems.get(j).getPath().equals(selList.get(i))) {
                            if (i == 0) {
                                pos = j;
                            }
                            map.put(j, true);
                        }
                    }
                }
                loader.timer.albumAdapter.notifyDataSetChanged();
                loader.timer.albumListView.setSelection(pos);
            } else {
                albumAdapter.notifyDataSetChanged();
            }
            // Recounting here keeps the count label in step with the checks just set, or with none
            // when selectedPaths is null.
            loader.timer.getSelectedAlbums();
        }
    }
}
