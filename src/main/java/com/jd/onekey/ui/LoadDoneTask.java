package com.jd.onekey.ui;

import album.AlbumAdapter;

import java.util.HashMap;

/**
 * Runs on the handler's (main) thread; the new adapter resets all check states.
 */
class LoadDoneTask implements Runnable {
    final AlbumLoader _this;

    LoadDoneTask(AlbumLoader a) {
        _this = a;
    }

    @Override
    public void run() {
        _this._this.setTitle("(" + _this._this.albums.size() + ")");
        _this._this.albumAdapter = new AlbumAdapter(_this._this,0,_this._this,false);
        _this._this.albumAdapter.setItems(_this._this.albums);
        _this._this.albumList.setAdapter(_this._this.albumAdapter);
        if (_this._this.loadingDialog != null)
            _this._this.loadingDialog.dismiss();
        if(_this.selected!=null) {
            HashMap<Integer, Boolean> cs = _this._this.albumAdapter.getCheckedStates();
            // si ends up as the albumPaths index of the first selected item, or -1 when it is not
            // found.
            int si=-1;
            for( int sl=0;sl<_this.selected.size();sl++) {
                for (int i = 0; i < _this._this.albumPaths.size(); i++) {
                    if (_this._this.albumPaths.get(i).equals(_this.selected.get(sl))) {
                        if(sl==0)
                            si=i;
                        cs.put(i, true);
                    }
                }
            }
            _this._this.albumAdapter.notifyDataSetChanged();
            _this._this.albumList.setSelection(si);
        }else{
            _this._this.albumAdapter.notifyDataSetChanged();
        }
        // Updates the title count and the "已选" label after re-checking.
        _this._this.getSelectedAlbums();

    }
}
