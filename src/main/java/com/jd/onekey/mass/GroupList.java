/*
 * An Android screen for picking groups or labels from a per-account list and returning the picks
 * to the caller. The "SelType" extra decides which kind is shown. Picking an account in the
 * spinner reloads two lists: the saved selection goes into selectedItems and the full list goes
 * into allItems. applyFilter then narrows allItems into filteredItems and rebuilds the adapter.
 * Row taps and the bulk buttons edit selectedItems, and OK returns only the selected items that
 * are still visible under the current filter.
 */
package com.jd.onekey.mass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import com.jd.cls.MassSet;
import app.forward.ForwardHelper;
import app.forward.LimitStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupList extends AppCompatActivity implements OnClickListener {
	/**
	 * The full list for the current account, replaced whenever the spinner selection changes.
	 */
	List<String> allItems = new ArrayList<String>();
	/**
	 * The subset of allItems matching the filter text; the adapter reads rows from this list by
	 * position.
	 */
	List<String> filteredItems = new ArrayList<String>();
	/**
	 * Can hold items that are hidden by the current filter; those are kept until a bulk action or
	 * an account change discards them.
	 */
	List<String> selectedItems = new ArrayList<String>();
	EditText filterInput;
	ListView listView;
	TextView infoLabel;
	Spinner accountSpinner;

	/**
	 * When the caller passes "seled", loadSelection takes the saved picks from
	 * ForwardHelper.loadGgGroups instead of the MassSet file.
	 */
	String preselected;
	String selType;
	/**
	 * Path of a text file with one account per line; it feeds the spinner here and again after an
	 * account is added.
	 */
	String wxFilePath = ForwardHelper.getWeiXinsPath();

	private void clearSelection() {
		selectedItems.clear();
		// This count is immediately overwritten by applyFilter, which shows selected/all.
		infoLabel.setText("0/" + filteredItems.size());
		applyFilter();
	}

	/**
	 * Keeps filteredItems order. For example, with selected [A, B] and visible [B, C], the result
	 * is [B]. Labels are returned under the same "Groups" key inside the "ret" bundle.
	 */
	private void returnSelection() {
		List<String> sels = new ArrayList<String>();
		for (String s: filteredItems) {
			if (selectedItems.contains(s)) {
				sels.add(s);
			}
		}
		
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putStringArrayList("Groups", (ArrayList<String>)sels);
		data.putExtra("ret", b);
		GroupList.this.setResult(Activity.RESULT_OK, data);

		GroupList.this.finish();
	}

	/**
	 * A blank or whitespace-only filter keeps every item; otherwise the match is a case-sensitive
	 * substring match on the trimmed text.
	 */
	private void applyFilter() {
		filteredItems.clear();

		for (String s : allItems) {
			if (filterInput.getText().toString().trim().equals("")
					|| s.contains(filterInput.getText().toString().trim())) {
				filteredItems.add(s);
			}
		}
		this.infoLabel.setText(this.selectedItems.size() + "/"
				+ this.allItems.size());

		// A new adapter is set on every call so rows re-read filteredItems and selectedItems.
		BaseAdapter adp = new CheckItemAdapter();
		listView.setAdapter(adp);
		adp.notifyDataSetChanged();
	}

	/**
	 * The new selection is the visible items that were not selected, and hidden selections are
	 * dropped. For example, visible [A, B, C] with selected [A, X] becomes [B, C].
	 */
	private void invertSelection() {
		List<String> sel = new ArrayList<String>();
		for (String s : this.filteredItems) {
			if (!this.selectedItems.contains(s)) {
				sel.add(s);
			}
		}
		this.selectedItems = sel;
		this.infoLabel.setText(String.valueOf(this.selectedItems.size()) + "/"
				+ filteredItems.size());
		this.applyFilter();

	}

	/**
	 * Replaces the whole selection, so items hidden by the filter become unselected.
	 */
	private void selectAll() {
		selectedItems.clear();
		for (String s : this.filteredItems) {
			this.selectedItems.add(s);
		}
		infoLabel.setText(selectedItems.size() + "/" + filteredItems.size());
		this.applyFilter();
	}

	/**
	 * Large-font mode also enlarges the title to 18sp; applyToViewById runs in both modes.
	 */
	private void applyLayoutSettings() {
		if (ForwardHelper.largeFont) {
			ForwardHelper.applyToView(this , R.id.csRoot);
			TextView title = (TextView) findViewById(R.id.txtTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		ForwardHelper.applyToViewById(this, R.id.csRoot);

	}

	/**
	 * The help text is chosen by selType, where "Group" gets the group text and anything else gets
	 * the label text; the content uses HTML line breaks.
	 */
	private void showHelp() {
		String title = "";
		String content = "";
		if (this.selType.equals("Group")) {
			title = "读取群聊说明";
			content = "读取【微信>通讯录>群聊】列表中的群聊。<br/>"
					+ "微信聊天中的群，需要保存到通讯录中，才能被读取并用于群发等操作<br/>"
					+ "1> 点开群聊信息<br/>" + "2> 点击【保存到通讯录】<br/>"
					+ "<br/>" + "不同的微信账号，其群聊不同。<br/>" + "<br/>"
					+ "1> 添加微信账号（如果有多个微信账号）<br/>"
					+ "<br/>" + "2> 在下拉列表中，选择一个微信<br/>" + "<br/>"
					+ "3> 执行读取群聊<br/>" + "<br/>"
					+ "4> 获取群聊后，您需要在群发范围界面，再次执行选择群聊";
		} else {
			title = "读取标签说明";
			content = "标签来自于【微信>通讯录>标签】，不同的微信账号，其标签不同。<br/>"
					+ "<br/>" + "1、添加微信（对应不同的微信账号）<br/>"
					+ "<br/>" + "2、在下拉列表中，选择一个微信<br/>" + "<br/>"
					+ "3、执行读取标签<br/>" + "<br/>"
					+ "4、获取了特定微信账号的标签后，请重新打开本窗口";
		}

		ForwardHelper.showTitledAlert(this, title, content);
	}

	@SuppressWarnings("unchecked")
	public void loadSelection(boolean encrypt) {

		try {
			String filePath = FileUtil.getConfigFolder() + "/MassSet.txt";
			if (this.preselected != null) {
				this.selectedItems.addAll(ForwardHelper.loadGgGroups());
			} else {
				File f = new File(filePath);
				if (f.exists()) {
					MassSet tc;
					try (FileInputStream fis = new FileInputStream(f);
						 ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fis))) {
						// The file must hold a serialized MassSet object.
						tc = (MassSet) in.readObject();
					}
					if (encrypt) {
						if (tc.groups == null) {
							return;
						}
						this.selectedItems.addAll(tc.groups);
					} else {
						if (tc.labels == null) {
							return;
						}
						this.selectedItems.addAll(tc.labels);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.err(e);
			ForwardHelper.showAlert(this, "读取已保存的选择失败！");
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Request 1 is the account editor; on success the account file is reread and the spinner
		// gets a fresh adapter.
		if (requestCode==1 && resultCode == RESULT_OK) {
			List<String> weixins = FileUtil.readLines(this.wxFilePath);
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
					R.layout.item_select, weixins);
			adp.setDropDownViewResource(R.layout.item_dropdown);
			this.accountSpinner.setAdapter(adp);
		} else if (requestCode == 6) {
			ForwardHelper.updateFloatingView(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes with RESULT_CANCELED and no data, so the caller receives no selection.
		if (v.getId() == R.id.btnAll) {
			this.selectAll();
		} else if (v.getId() == R.id.btnReverse) {
			this.invertSelection();
		} else if (v.getId() == R.id.btnClear) {
			this.clearSelection();
		} else if (v.getId() == R.id.btnOk) {
			this.returnSelection();
		} else if (v.getId() == R.id.btnCancel) {
			GroupList.this.setResult(Activity.RESULT_CANCELED);
			GroupList.this.finish();
		} else if (v.getId() == R.id.btnHelp) {
			this.showHelp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		applyLayoutSettings();
		// equals is called on selType below, so the launching intent must supply "SelType".
		this.selType = this.getIntent().getStringExtra("SelType");
		this.preselected = this.getIntent().getStringExtra("seled");

		if (!this.selType.equals("Group")) {
			TextView title = (TextView) this.findViewById(R.id.txtTitle);
			title.setText("选择标签");
			Button btnHelp = (Button) this.findViewById(R.id.btnHelp);
			btnHelp.setText("读取标签说明");
		}

		this.filterInput = (EditText) this.findViewById(R.id.txtFilter);
		this.listView = (ListView) this.findViewById(R.id.lst);

		List<String> weixins = FileUtil.readLines(this.wxFilePath);

		// Only alerts; the screen still opens with an empty spinner.
		if (weixins.isEmpty()) {
			ForwardHelper.showAlert(this, "请先添加微信，然后执行读取标签！");
		}
		this.infoLabel = (TextView) this.findViewById(R.id.lblInfo);
		this.accountSpinner = (Spinner) this.findViewById(R.id.spinner);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				R.layout.item_select, weixins);
		adp.setDropDownViewResource(R.layout.item_dropdown);
		this.accountSpinner.setAdapter(adp);
		// Sets the shared current account before any list is loaded.
		if (this.accountSpinner.getSelectedItem() != null) {
			ForwardHelper.currentAccount = this.accountSpinner.getSelectedItem()
					.toString();
		}

		// A Spinner reports its initial selection through this listener, which is how the list
		// first fills.
		this.accountSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (accountSpinner.getSelectedItem() != null) {
							ForwardHelper.currentAccount = accountSpinner
									.getSelectedItem().toString();
						}
						// Cleared because loadSelection appends, which would otherwise mix two
						// accounts' picks.
						selectedItems.clear();
						loadSelection(GroupList.this.selType.equals("Group"));
						filteredItems.clear();

						allItems = LimitStore
								.loadList((GroupList.this.selType.equals("Group")) ? "Groups.txt"
										: "Labels.txt");

						applyFilter();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		// Reading requires overlay permission and then a running service, checked in that order.
		// It starts with false for groups and true for labels, and closes the screen as cancelled.
		this.findViewById(R.id.btnGetGroup).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Manifest.permission.SYSTEM_ALERT_WINDOW
						if (!Settings.canDrawOverlays(GroupList.this)) {
							ForwardHelper.showOverlayPermissionDialog(GroupList.this);
							return;
						}
						if (!ForwardHelper.isServiceRunning()) {
							ForwardHelper.showOpenServiceDialog(GroupList.this);
							return;
						}
						if (accountSpinner.getSelectedItem() != null) {
							ForwardHelper.currentAccount = accountSpinner
									.getSelectedItem().toString();

							if (GroupList.this.selType.equals("Group")) {

								ForwardHelper.accessService.startReading(false);
							} else {
								// tag

								ForwardHelper.accessService.startReading(true);
							}
							GroupList.this.setResult(Activity.RESULT_CANCELED);
							GroupList.this.finish();
						} else {
							ForwardHelper.showAlert(GroupList.this, "请先添加微信！");
						}

					}
				});

		this.findViewById(R.id.btnAll).setOnClickListener(this);
		this.findViewById(R.id.btnReverse).setOnClickListener(this);
		this.findViewById(R.id.btnClear).setOnClickListener(this);
		this.findViewById(R.id.btnOk).setOnClickListener(this);
		this.findViewById(R.id.btnCancel).setOnClickListener(this);
		this.findViewById(R.id.btnHelp).setOnClickListener(this);
		// Every edit re-filters and rebuilds the list.
		this.filterInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				applyFilter();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

		});
		this.findViewById(R.id.btnAddWx).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupList.this, WeiXinList.class);
				startActivityForResult(intent, 1);
			}			
		});		
		// Only the exact value "Label" renames this button, while the title change above applies
		// to any non-"Group" type.
		if (this.selType.equals("Label")) {
			Button btnGetTag = (Button) this.findViewById(R.id.btnGetGroup);
			btnGetTag.setText("读取标签");
		}
	}

	
	/**
	 * getItem returns null and every id is 0; rows are driven only by position into filteredItems.
	 */
	private class CheckItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CheckItemAdapter() {
			this.inflater = LayoutInflater.from(GroupList.this);
		}

		@Override
		public int getCount() {
			return GroupList.this.filteredItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, and the click
			// handler captures this row's position.
			View row = this.inflater.inflate(R.layout.xt_ip_item, null);
			TextView lblIp = (TextView) row.findViewById(R.id.lblIp);
			ForwardHelper.applyLargeFont(lblIp);
			final CheckBox checkBox = (CheckBox) row.findViewById(R.id.chkIp);
			final String tag = GroupList.this.filteredItems.get(position);
			lblIp.setText(tag);
			row.findViewById(R.id.container).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The contains check keeps selectedItems free of duplicates. The label
							// then shows selected count over visible count.
							checkBox.setChecked(!checkBox.isChecked());
							if (checkBox.isChecked()) {
								if (!GroupList.this.selectedItems
										.contains(GroupList.this.filteredItems
												.get(position))) {
									GroupList.this.selectedItems
											.add(GroupList.this.filteredItems
													.get(position));
								}
							} else {
								if (GroupList.this.selectedItems
										.contains(GroupList.this.filteredItems
												.get(position))) {
									GroupList.this.selectedItems
											.remove(GroupList.this.filteredItems
													.get(position));
								}
							}
							GroupList.this.infoLabel.setText(GroupList.this.selectedItems
									.size()
									+ "/"
									+ GroupList.this.filteredItems.size());
						}

					});

			// Restores the check state from selectedItems, so rebuilt adapters show the current
			// selection.
			checkBox.setChecked(GroupList.this.selectedItems
					.contains(GroupList.this.filteredItems.get(position)));

			return row;
		}

	}

}
