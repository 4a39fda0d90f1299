/*
 * Lists the pending OssCheck entries for the current task's appId and lets the user approve or
 * reject the selected ones, or all of them, through OssCheckSvr.checkApply1. getItems fetches on a
 * worker thread and posts a fresh list and adapter to the main thread through the Handler.
 * checkApply disables the four buttons, shows a blocking progress dialog and runs the server calls
 * on another worker thread. After a fully successful pass it reloads this list and, through the
 * static checkedFragment reference, the list in the checked tab as well.
 */
package com.jd.onekey.ui.ui.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jd.cls.OssCheck;
import com.jd.cls.OssCheckSvr;
import com.jd.onekey.R;
import com.jd.onekey.adapter.ApplyCheckItem;
import com.jd.onekey.adapter.OssToCheckAdapter;

import app.forward.ForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class OssToCheckFragment extends Fragment implements View.OnClickListener {
    private ListView lst;
    private List<ApplyCheckItem> items = new ArrayList<>();
    private OssToCheckAdapter adapter;
    private Button btnYesAll;
    private Button btnYes;
    private Button btnNoAll;
    private Button btnNo;
    /**
     * Set by OssCheckedFragment.onCreate; while it is still null the cross-tab refresh after a
     * pass is skipped.
     */
    public static OssCheckedFragment checkedFragment;
    private Handler handler;
    private ProgressDialog dialog=null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper because onCreate runs there; every UI update from the worker
        // threads goes through it.
        handler = new Handler();


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tocheck, container, false);
        lst = v.findViewById(R.id.lstToCheck);
        // The approve-all button uses the btnForbit id in this layout, and onClick matches on that
        // id.
        btnYesAll = v.findViewById(R.id.btnForbit);
        btnYesAll.setOnClickListener(this);
        btnYes = v.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);
        btnNo = v.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);
        btnNoAll = v.findViewById(R.id.btnAllNo);
        btnNoAll.setOnClickListener(this);
        // Loading starts only once lst is assigned, since the posted runnable sets the adapter on
        // it.
        getItems();
        return v;


    }

    private void getItems() {
        // Without an appId no query is made and the list keeps its current contents.
        if (ForwardHelper.getTaskSettings().appId == null) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument is passed through as given; a null result keeps the current
                // list without any message.
                List<OssCheck> checks = OssCheckSvr.getChecksBySale(ForwardHelper.getTaskSettings().appId, 0);
                if (checks == null) return;
                List<ApplyCheckItem> newItems = new ArrayList<>();
                for (com.jd.cls.OssCheck check : checks) {
                    ApplyCheckItem item = new ApplyCheckItem();
                    item.apply = check;
                    item.checked = false;
                    newItems.add(item);
                }
                // Each reload replaces both the list and the adapter on the main thread, and every
                // new item starts unchecked, so a reload also clears the selection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        items = newItems;
                        adapter = new OssToCheckAdapter(getActivity(), items);
                        lst.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnForbit) {
            // Approve-all marks every item checked and redraws the list before calling
            // checkApply(true), which otherwise acts only on items the user ticked.
            for (ApplyCheckItem item : items) {
                item.checked = true;
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            checkApply(true);
        } else if (v.getId() == R.id.btnYes) {
            // Plain approve and reject act only on items already checked; with none checked the
            // pass makes no server calls and still reports completion.
            checkApply(true);
        } else if (v.getId() == R.id.btnAllNo) {
            // checkApply only processes checked items, so select all before rejecting
            for (ApplyCheckItem item : items) {
                item.checked = true;
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            checkApply(false);

        } else if (v.getId() == R.id.btnNo) {
            checkApply(false);
        }
    }

    /**
     * yes is passed unchanged to every checkApply1 call in the pass, so one pass either approves
     * or rejects all selected items.
     */
    private void checkApply(boolean yes) {
        // All four buttons stay disabled and the dialog is not cancellable until a posted runnable
        // restores them, so passes cannot overlap.
        btnYes.setEnabled(false);
        btnYesAll.setEnabled(false);
        btnNoAll.setEnabled(false);
        btnNo.setEnabled(false);
        dialog=new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        dialog.setMessage("正在执行，请稍候...");
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // items is read once when the loop starts, so a reload that swaps the field does
                // not affect this pass.
                for (ApplyCheckItem item : items) {
                    if (item.checked) {
                        // On the first false result the pass stops: earlier items keep their new
                        // state and later checked ones are left pending.
                        if (!OssCheckSvr.checkApply1(item.apply.Id, yes)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getItems();
                                    btnYes.setEnabled(true);
                                    btnYesAll.setEnabled(true);
                                    btnNoAll.setEnabled(true);
                                    btnNo.setEnabled(true);
                                    dialog.dismiss();
                                    ForwardHelper.showTitledAlert(getActivity(), "提示","审核操作错误，请重新操作！");

                                }
                            }, 100);

                            // Returning keeps the success runnable below from being posted as
                            // well.
                            return;
                        }
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getItems();
                        btnYes.setEnabled(true);
                        btnYesAll.setEnabled(true);
                        btnNoAll.setEnabled(true);
                        btnNo.setEnabled(true);
                        dialog.dismiss();
                        // Only a fully successful pass refreshes the other tab's list; the failure
                        // path reloads this list alone.
                        if(checkedFragment!=null) checkedFragment.getItems();
                        ForwardHelper.showTitledAlert(getActivity(), "提示","审核完成，请继续操作！");
                    }
                }, 100);

            }
        });

        thread.start();


    }


}
