package com.jd.onekey.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelWx extends AppCompatActivity implements View.OnClickListener {
	EditText wxEditText;
	TextView addWxLabel, delWxLabel;
	ListView wxListView;
	Button okButton, cancelButton;
	List<String> weixinList;
	/**
	 * selectedIndex of -1 means no row is chosen. addType is forwarded unchanged to AddSet.
	 */
	int selectedIndex = -1, addType;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lblAddWx)
			addWx();
		else if (v.getId() == R.id.lblDelWx)
			deleteWx();
		else if (v.getId() == R.id.btnOk)
			confirmSelection();
		else
			finish();
	}

	private void addWx() {
		if (TextUtils.isEmpty(wxEditText.getText())) {
			ForwardHelper.showTitledAlert(this, "提示", "请输入要添加的微信！");
			return;
		}
		// The duplicate check is an exact, case-sensitive string match.
		if (weixinList.contains(wxEditText.getText().toString())) {
			ForwardHelper.showTitledAlert(this, "提示", "要添加的微信已存在！");
			return;
		}
		weixinList.add(wxEditText.getText().toString());
		wxEditText.setText("");
		// Save must run before refresh, because refreshList reloads the list from the file. If the
		// save fails, the new entry disappears from the list.
		saveWxList();
		refreshList();
	}

	private void deleteWx() {
		if (selectedIndex == -1) {
			ForwardHelper.showTitledAlert(this, "提示", "请选择要删除的微信！");
			return;
		}
		weixinList.remove(selectedIndex);
		// Reset because removal shifts later indices, so the old index no longer names the same
		// entry.
		selectedIndex = -1;
		saveWxList();
		refreshList();
	}

	@SuppressWarnings("unchecked")
	private void refreshList() {
		loadWxList();
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, weixinList);
		wxListView.setAdapter(itemsAdapter);
		wxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex = arg2;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void loadWxList() {
		try {
			String fn = FileUtil.getConfigFolder() + "/weixins.txt";
			File file = new File(fn);
			// A missing file gives an empty list. Any read or cast failure below also falls back
			// to an empty list.
			if (!file.exists()) {
				weixinList = new ArrayList<String>();
				return;
			}
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			weixinList = (List<String>) in.readObject();
			in.close();
		} catch (Exception e) {
			weixinList = new ArrayList<String>();
			LogUtil.err(e);
		}
	}

	private void confirmSelection() {
		if (selectedIndex == -1) {
			ForwardHelper.showTitledAlert(this, "提示", "请在列表中选择微信！");
			return;
		}
		Intent in = new Intent(this, AddSet.class);
		in.putExtra("AddType", addType);
		startActivity(in);
		finish();
	}

	private void saveWxList() {
		try {
			String fn = FileUtil.getConfigFolder() + "/weixins.txt";
			// Each save overwrites the whole file with the serialized list.
			ObjectOutputStream oo = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fn))));
			oo.writeObject(weixinList);
			oo.flush();
			oo.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.err(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_wx);
		// Defaults to 1 when the launching intent has no AddType extra.
		addType = getIntent().getIntExtra("AddType", 1);
		wxEditText = (EditText) findViewById(R.id.txtWx);
		addWxLabel = (TextView) findViewById(R.id.lblAddWx);
		delWxLabel = (TextView) findViewById(R.id.lblDelWx);
		wxListView = (ListView) findViewById(R.id.lst);
		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		addWxLabel.setOnClickListener(this);
		delWxLabel.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		refreshList();
	}
}
