package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import album.IpAdapter;
import app.forward.ForwardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * "SelType" = "Groups" lists the account's stored groups, "Members" the members stored for its
 * labels. Names in "Seled" start ticked; OK returns the ticked names as "Seled".
 */
public class SelGrpMem extends AppCompatActivity {
    List<IpAdapter.IpEntry> items = new ArrayList<IpAdapter.IpEntry>();
    IpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_grp_mem);

        String selType = getIntent().getStringExtra("SelType");
        ArrayList<String> seled = getIntent().getStringArrayListExtra("Seled");
        if (seled == null) {
            seled = new ArrayList<String>();
        }

        List<String> names = new ArrayList<String>();
        TextView titleView = (TextView) findViewById(R.id.lblTitle);
        if ("Members".equals(selType)) {
            titleView.setText("选择成员");
            Hashtable<String, List<String>> groupMembersMap = ForwardHelper.loadLabelMembers();
            for (List<String> members : groupMembersMap.values()) {
                if (members == null) {
                    continue;
                }
                for (String member : members) {
                    if (!names.contains(member)) {
                        names.add(member);
                    }
                }
            }
            Collections.sort(names);
        } else {
            titleView.setText("选择分组");
            names.addAll(ForwardHelper.getGroups(ForwardHelper.currentAccount, true));
        }

        for (String name : names) {
            IpAdapter.IpEntry entry = new IpAdapter.IpEntry();
            entry.ip = name;
            entry.selected = seled.contains(name);
            items.add(entry);
        }
        if (items.isEmpty()) {
            findViewById(R.id.lblEmpty).setVisibility(View.VISIBLE);
        }

        adapter = new IpAdapter(this, items);
        ListView listView = (ListView) findViewById(R.id.lst);
        listView.setAdapter(adapter);

        findViewById(R.id.btnAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.select(false);
            }
        });
        findViewById(R.id.btnReverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.select(true);
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> names = new ArrayList<String>();
                for (IpAdapter.IpEntry entry : items) {
                    if (entry.selected) {
                        names.add(entry.ip);
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("Seled", names));
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
