/*
 * Shows the purchases saved in the "buy" file as a list with the newest first. onCreate inflates
 * the layout and binds the ListView before loadHistory runs, because loadHistory sets the adapter
 * on that view. Tapping a row comes back through onItemClick, which opens the given code in
 * CodeViewer.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.jd.onekey.R;
import com.jd.onekey.adapter.HistoryAdapter;
import com.jd.onekey.adapter.PurchaseRecord;
import com.jd.pub.BaseActivity;
import com.jd.pub.Callbacks;
import com.jd.util.Codec;
import com.jd.util.CodeViewer;
import com.jd.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BuyHistory extends BaseActivity implements Callbacks.ItemListener {
    private HistoryAdapter adapter;
    private List<PurchaseRecord> records;
    private ListView listView;

    private void bindViews() {
        listView = (ListView) findViewById(R.id.lst);
    }

    /**
     * Each line keeps its raw encoded text in code. After decoding and splitting on '|', field 0
     * is the account, field 2 the integer price and field 3 the time in epoch milliseconds, and
     * field 1 is not read. A missing file or any malformed line jumps to the catch, which only
     * logs. The adapter is then never set, so the list shows nothing, even if earlier lines
     * parsed.
     */
    private void loadHistory() {
        records = new ArrayList<>();
        String filePath = FileUtil.getPath("buy") + "";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
            String grant = br.readLine();
            while (grant != null){
                PurchaseRecord rec = new PurchaseRecord();
                rec.code = grant;
                grant = Codec.decode(grant);
                String[] arr = grant.split("\\|");
                rec.account = arr[0];
                rec.price = Integer.parseInt(arr[2]);
                rec.time = new Date(Long.parseLong(arr[3]));
                records.add(rec);
                grant = br.readLine();
            }
            br.close();

            // newest purchases first
            Collections.reverse(records);
            adapter = new HistoryAdapter(this, this);
            adapter.setRecords(records);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int p, String order) {
        CodeViewer.show(this, "", order, null, -1);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_history);
        bindViews();
        loadHistory();
    }
}
