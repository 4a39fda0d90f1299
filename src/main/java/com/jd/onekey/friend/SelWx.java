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
		if (TextUtils.isEmpty(wxEditText.getText().toString().trim())) {
			ForwardHelper.showTitledAlert(this, "提示", "请输入要添加的微信！");
			return;
		}
		// The duplicate check is an exact, case-sensitive string match.
		if (weixinList.contains(wxEditText.getText().toString().trim())) {
			ForwardHelper.showTitledAlert(this, "提示", "要添加的微信已存在！");
			return;
		}
		weixinList.add(wxEditText.getText().toString().trim());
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

	private void refreshList() {
		loadWxList();
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, weixinList);
		wxListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		wxListView.setAdapter(itemsAdapter);
		wxListView.clearChoices();
		wxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex = arg2;
			}
		});
	}

	/** The accounts are the ones WeiXinList and the group screens keep (ForwardHelper.getWeiXinsPath). */
	private void loadWxList() {
		weixinList = new ArrayList<String>(ForwardHelper.loadWeiXins());
	}

	private void confirmSelection() {
		if (selectedIndex == -1) {
			ForwardHelper.showTitledAlert(this, "提示", "请在列表中选择微信！");
			return;
		}
		String account = weixinList.get(selectedIndex);
		// the chosen account goes on to AddSet, and is the current account from now on
		ForwardHelper.currentAccount = account;
		Intent in = new Intent(this, AddSet.class);
		in.putExtra("AddType", addType);
		in.putExtra("Wx", account);
		startActivity(in);
		finish();
	}

	private void saveWxList() {
		ForwardHelper.saveWeiXins(weixinList);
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
