package com.jd.onekey.mass;

import android.content.DialogInterface;

import app.forward.ForwardHelper;
import app.forward.LimitStore;

import com.jd.util.FileUtil;

import java.util.ArrayList;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
    final ShowDeleteDialogTask task;
    ConfirmDeleteListener(ShowDeleteDialogTask dialogTask) {
        task =dialogTask;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        for(String gr :ForwardHelper.getGroups(task.clickListener.adapter.items.get(task.clickListener.position),true)){
            ForwardHelper.removeMembers( task.clickListener.adapter.items.get(task.clickListener.position),
                    gr,
                    true
            );
            ForwardHelper.saveGroups( task.clickListener.adapter.items.get(task.clickListener.position),new ArrayList<String>(),true);
        }
        for(String gr :ForwardHelper.getGroups(task.clickListener.adapter.items.get(task.clickListener.position),false)){
            ForwardHelper.removeMembers( task.clickListener.adapter.items.get(task.clickListener.position),
                    gr,
                    false
            );
            ForwardHelper.saveGroups( task.clickListener.adapter.items.get(task.clickListener.position),new ArrayList<String>(),false);
        }
        ForwardHelper.removeGroups( task.clickListener.adapter.items.get(task.clickListener.position),true);
        ForwardHelper.removeGroups( task.clickListener.adapter.items.get(task.clickListener.position),false);

        task.clickListener.adapter.items.remove(task.clickListener.position);
        FileUtil.writeLines(task.clickListener.adapter.items,task.clickListener.adapter.owner.filePath);
        LimitStore.saveList(new ArrayList<>(),"Groups.txt");
        LimitStore.saveList(new ArrayList<>(),"Labels.txt");

        task.clickListener.adapter.owner.refreshList();
    }
}
