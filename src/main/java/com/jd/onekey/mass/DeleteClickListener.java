/*
 * Handles a tap on a row's delete icon by posting a confirmation task to the list activity's
 * handler, passing itself so the task can reach the adapter and row.
 */
package com.jd.onekey.mass;

import android.view.View;

class DeleteClickListener implements View.OnClickListener{
    final WeiXinList.WeiXinItemAdapter adapter ;
    final int position;

    DeleteClickListener(WeiXinList.WeiXinItemAdapter adapter, int position) {
        this.adapter =adapter;
        this.position =position;
    }

    @Override
    public void onClick(View view) {
        adapter.owner.handler.post(new ShowDeleteDialogTask(this));
    }
}
