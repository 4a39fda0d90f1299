/*
 * Deletes an account and everything stored for it once the positive button of its confirmation
 * dialog is pressed. For the chosen row it clears every group's members and the group lists under
 * both flag values. It then drops the row, rewrites the accounts file and empties that account's
 * stored Groups.txt and Labels.txt lists. Finally it refreshes the list screen.
 */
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
        // The same pass runs for true and then for false; each group's members are removed before
        // that group list is saved empty.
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
        // Read before the row is removed below, because after the removal position points at the
        // next row or past the end.
        String account = task.clickListener.adapter.items.get(task.clickListener.position);
        ForwardHelper.removeGroups(account, true);
        ForwardHelper.removeGroups(account, false);

        task.clickListener.adapter.items.remove(task.clickListener.position);
        FileUtil.writeLines(task.clickListener.adapter.items,task.clickListener.adapter.owner.filePath);
        // the groups and labels read from WeChat for the deleted account, not for the current one
        LimitStore.saveList(account, new ArrayList<String>(), "Groups.txt");
        LimitStore.saveList(account, new ArrayList<String>(), "Labels.txt");
        // Clears the shared current account only when it is the one just deleted.
        if (account.equals(ForwardHelper.currentAccount))
            ForwardHelper.currentAccount = "";

        // Builds a new adapter, so the remaining rows get delete listeners with their new
        // positions.
        task.clickListener.adapter.owner.refreshList();
    }
}
