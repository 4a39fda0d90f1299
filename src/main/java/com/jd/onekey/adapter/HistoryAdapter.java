package com.jd.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.onekey.R;
import com.jd.pub.Callbacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the purchase history; a tapped row hands its code to the listener.
 */
public class HistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Callbacks.ItemListener listener;
    private List<PurchaseRecord> records = new ArrayList<PurchaseRecord>();

    public HistoryAdapter(Context context, Callbacks.ItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setRecords(List<PurchaseRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int pos) {
        return records.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.history_item, parent, false);
        final PurchaseRecord record = records.get(pos);
        ((TextView) view.findViewById(R.id.lblAccount)).setText(record.account);
        ((TextView) view.findViewById(R.id.lblPrice)).setText(record.price + "元");
        ((TextView) view.findViewById(R.id.lblTime)).setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(record.time));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(pos, record.code);
            }
        });
        return view;
    }
}
