/*
 * Runs after an album load: it shows the album count in the title, builds a fresh adapter bound to
 * the list, and closes the loading dialog. If the loader carries a selection, it re-checks every
 * albumPaths position whose path equals a selected entry and scrolls to the match for the first
 * entry. Finally it refreshes the count label through getSelectedAlbums.
 */
package com.jd.onekey.ui;

import album.AlbumAdapter;

import java.util.HashMap;

class LoadDoneTask implements Runnable {
    final AlbumLoader loader;

    LoadDoneTask(AlbumLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.plan.setTitle("(" + loader.plan.albums.size() + ")");
        loader.plan.albumAdapter = new AlbumAdapter(loader.plan,0,loader.plan,false);
        loader.plan.albumAdapter.setItems(loader.plan.albums);
        loader.plan.albumList.setAdapter(loader.plan.albumAdapter);
        if (loader.plan.loadingDialog != null)
            loader.plan.loadingDialog.dismiss();
        if(loader.selected!=null) {
            HashMap<Integer, Boolean> cs = loader.plan.albumAdapter.getCheckedStates();
            // si stays -1 when selected.get(0) matches no path, so setSelection then receives -1.
            int si=-1;
            for( int sl=0;sl<loader.selected.size();sl++) {
                for (int i = 0; i < loader.plan.albumPaths.size(); i++) {
                    if (loader.plan.albumPaths.get(i).equals(loader.selected.get(sl))) {
                        if(sl==0)
                            si=i;
                        // With duplicate paths, every matching position is checked, because the
                        // inner loop does not stop at the first hit.
                        cs.put(i, true);
                    }
                }
            }
            loader.plan.albumAdapter.notifyDataSetChanged();
            loader.plan.albumList.setSelection(si);
        }else{
            loader.plan.albumAdapter.notifyDataSetChanged();
        }
        loader.plan.getSelectedAlbums();

    }
}
