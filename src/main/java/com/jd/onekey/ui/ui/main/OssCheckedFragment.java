/*
 * Shows the sales returned for the current task's appId as a selectable list and lets the user
 * apply SaleSvr.forbitOss to the selected ones or to all of them. Loading and the server calls
 * both run on plain background threads, and results come back to the main thread through the
 * Handler, which swaps in a fresh list and adapter. onCreate publishes this instance in
 * OssToCheckFragment.checkedFragment so that the other tab can ask it to reload after an approval
 * pass.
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

import com.jd.cls.Sale;
import com.jd.cls.SaleSvr;
import com.jd.onekey.R;
import com.jd.onekey.adapter.OssCheckedAdapter;
import com.jd.onekey.adapter.OssCustomerItem;

import app.forward.ForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class OssCheckedFragment extends Fragment implements View.OnClickListener {
    private ListView lst;
    /**
     * Replaced wholesale by each reload rather than mutated, so the adapter and a running forbit
     * pass keep whichever list was current when they started.
     */
    private List<OssCustomerItem> items = new ArrayList<>();
    private OssCheckedAdapter adapter;
    private Handler handler;
    private Button btnForbit;
    private Button btnForbitAll;
    /**
     * Created anew by each forbit call and dismissed by whichever completion runnable that call
     * posts.
     */
    private ProgressDialog dialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without a Looper argument binds to the calling thread's looper, here the
        // main thread, so runnables posted from the worker threads touch views on the UI thread.
        handler = new Handler();
        // Static hand-off so the to-check tab can call getItems on this instance after a
        // successful approval pass.
        OssToCheckFragment.checkedFragment = this;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checked, container, false);
        lst = v.findViewById(R.id.lstToCheck);
        btnForbit = v.findViewById(R.id.btnForbit);
        btnForbit.setOnClickListener(this);
        btnForbitAll = v.findViewById(R.id.btnForbitAll);
        btnForbitAll.setOnClickListener(this);
        // Loading starts only after lst is assigned, because the runnable posted by getItems sets
        // the adapter on it.
        getItems();
        return v;


    }

    public void getItems() {
        // Without an appId there is nothing to query, so the list stays as it was, initially
        // empty.
        if (ForwardHelper.getTaskSettings().appId == null) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Sale> sales = SaleSvr.getSalesByOssOwner(ForwardHelper.getTaskSettings().appId);
                // A null result leaves the current list and adapter untouched and shows no
                // message.
                if (sales == null) return;
                // Fills a new list instead of clearing the old one. The adapter already bound
                // keeps the previous list until the posted runnable swaps the new one in.
                List<OssCustomerItem> newItems = new ArrayList<>();
                for (Sale sale : sales) {
                    OssCustomerItem item = new OssCustomerItem();
                    item.sale = sale;
                    item.checked = false;
                    newItems.add(item);
                }
                // The 100 ms delay only defers the swap on the main thread; the worker thread ends
                // right after posting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        items = newItems;
                        // A new adapter is built for every reload, so adapter always refers to the
                        // list now held in items.
                        adapter = new OssCheckedAdapter(getActivity(), items);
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
            forbit();
        } else if (v.getId() == R.id.btnForbitAll) {
            // Select-all marks every item checked and redraws before forbit runs, since forbit
            // only acts on checked entries.
            for (OssCustomerItem item : items) {
                item.checked = true;
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            forbit();

        }
    }




    private void forbit() {
        // Both buttons stay disabled and the dialog cannot be cancelled until a posted runnable
        // re-enables them, which keeps a second pass from starting over the same items.
        btnForbitAll.setEnabled(false);
        btnForbit.setEnabled(false);
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        dialog.setMessage("正在执行，请稍候...");
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The for-each reads items once, so a reload that swaps the field mid-pass does
                // not change which items this pass visits.
                for (OssCustomerItem item : items) {
                    if (item.checked) {
                        // The first false result stops the pass: items already processed keep
                        // their new state, later checked ones are skipped, and the reload shows
                        // the server's current state.
                        if (!SaleSvr.forbitOss(item.sale.Code)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getItems();
                                    btnForbitAll.setEnabled(true);
                                    btnForbit.setEnabled(true);
                                    dialog.dismiss();
                                    ForwardHelper.showTitledAlert(getActivity(), "提示","操作错误，请重新操作！");

                                }
                            }, 100);

                            // Returning here keeps the success runnable below from also being
                            // posted.
                            return;
                        }
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reloading rebuilds every item with checked false, which clears the
                        // selection after each pass.
                        getItems();
                        btnForbitAll.setEnabled(true);
                        btnForbit.setEnabled(true);
                        dialog.dismiss();
                        ForwardHelper.showTitledAlert(getActivity(), "提示","操作完成，请继续操作！");
                    }
                }, 100);

            }
        });

        thread.start();

    }


}
