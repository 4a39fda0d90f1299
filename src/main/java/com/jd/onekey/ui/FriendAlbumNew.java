/*
 * Lists the album item folders found under one root path, filters them on screen, and lets the
 * user check items, reorder them by renaming their folders, and hand them to forwarding, export,
 * upload, copy, move, delete and visibility actions. After initViews wires the controls,
 * waitForAccessibility starts reloadList once storage permission exists. reloadList runs LoadTask
 * on a worker thread to fill allItems, then posts refreshList to uiHandler. refreshList builds
 * shownItems and a fresh AlbumAdapter. Each action reads the adapter's checked-state map by
 * position in shownItems, so the two must always come from the same refreshList. Background work
 * posts results back through uiHandler, and child screens report back through onActivityResult by
 * request code.
 */
package com.jd.onekey.ui;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import android.app.Activity;
import com.jd.onekey.util.AlbumUtil;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
import com.jd.pub.BaseActivity;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import com.jd.util.ZipHelper;

import album.AlbumAdapter;
import album.AlbumItem;
import app.forward.AlbumSync;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;


import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 素材管理窗口
 */
public class FriendAlbumNew extends BaseActivity implements View.OnClickListener {
	/**
	 * Taken from the "Path" extra in onCreate; a value ending in "archive" or "receive" changes
	 * which controls initViews shows.
	 */
	String albumPath; //素材路径
	/**
	 * Path of the item last opened for edit, insert or nine-grid split; refreshList scrolls to the
	 * shown item whose path matches it, ignoring case.
	 */
	private String selectedPath = null;
	/**
	 * Main-thread handler created first in initViews. Workers post runnables through it, and its
	 * callback handles messages by arg1. reloadList uses it, so it must exist before any reload.
	 */
	Handler uiHandler;
	/**
	 * Volatile because the permission-polling thread in waitForAccessibility reads it while
	 * onDestroy sets it on the UI thread.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Categories chosen on the filter screen (request 3); refreshList keeps an item only if its
	 * category contains at least one of them, and an empty list disables the filter.
	 */
	private ArrayList<String> typeFilter = new ArrayList<String>();

	private RadioButton dateAllButton;
	private RadioButton dateTodayButton;
	private ListView albumList;

	private TextView houseLabel;
	private TextView editLabel;
	private TextView selectAllLabel;
	private TextView selectInvertLabel;
	private TextView selectCancelLabel;
	private TextView sendLabel;
	private TextView sendDyLabel;
	private TextView shareLabel;

	private TextView createLabel;
	private TextView uploadLabel;
	private TextView topLabel;
	private TextView bottomLabel;
	private TextView upLabel;
	private TextView downLabel;
	private TextView toTopLabel;
	private TextView toBottomLabel;
	private TextView countLabel;

	private CheckBox backgroundCheck;

	private TextView replaceLabel;
	private TextView promptLabel;
	private TextView seeRangeLabel;
	private TextView nineGridLabel;
	private TextView copyLabel;
	private TextView moveLabel;
	private TextView deleteLabel;
	private TextView insertLabel;

	private TextView setTitleLabel;
	private Button typeButton;
	private EditText searchText;

	/**
	 * Full record list written by LoadTask on a worker thread and read only in refreshList, which
	 * runs after the post back to uiHandler.
	 */
	List<AlbumItem> allItems;
	/**
	 * Filtered view of allItems; position i here is key i in albumAdapter's checked-state map.
	 */
	private List<AlbumItem> shownItems;
	/**
	 * Replaced on every refreshList, so every reload or refilter starts with a fresh checked-state
	 * map except for the selectIndex it re-checks.
	 */
	private AlbumAdapter albumAdapter;
	/**
	 * Shared by all operations; each one creates a new dialog here, and later callbacks dismiss
	 * whichever dialog the field holds at that moment.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_album_new);
		ForwardHelper.applyFullScreen(this);
		adjustLayout();
		// Font scale is forced to 1.0 only on first creation, so a recreated activity keeps the
		// configuration already applied.
		if (savedInstanceState == null) {
			Configuration config = new Configuration(getResources().getConfiguration());
			config.fontScale = 1.0f;  // 设置默认字体大小为1.0f
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		// A missing "Path" extra leaves this null, and the endsWith calls below would then throw.
		albumPath = getIntent().getStringExtra("Path");
		getIntent().getStringExtra("TeamId");
		getIntent().getIntExtra("AlbumType", 1);

		// archiveMode is passed to every AlbumAdapter that refreshList creates.
		if (albumPath.endsWith("archive"))
			archiveMode = true;
		// The download control only makes sense for the receive folder, and its click goes to
		// downloadAlbum.
		if (!albumPath.endsWith("receive"))
			findViewById(R.id.lblDownload).setVisibility(View.GONE);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes the activity; other keys get the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// Messages are told apart by arg1. DOWNBEGIN creates the progress dialog with arg2 as its
		// maximum. DOWNING and UNZIPING only update that dialog, so they rely on DOWNBEGIN having
		// come first. DOWNFINISHED dismisses it, reloads the list and shows msg.obj if present.
		// Returning false lets the Handler's own handleMessage run too.
		uiHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.arg1 == 1) {
					Toast.makeText(FriendAlbumNew.this, "正在删除选定的素材！",
							Toast.LENGTH_LONG).show();
				} else if(msg.arg1 == 2) {
					ForwardHelper.showTitledAlert(FriendAlbumNew.this,
							"提示", "素材已删除！");
				} else if(msg.arg1 == 3) {
					// Code 3 stops the running forward through the accessibility service before
					// telling the user why.
					ForwardHelper.accessService.stopForward();
					ForwardHelper.showTitledAlert(FriendAlbumNew.this, "提示", "没选择微信，转发终止！");
				} else if(msg.arg1 == Constant.Message.NOTODOWN) {  //没有待下载的素材
					ForwardHelper.showTitledAlert(FriendAlbumNew.this,
							"提示", "没有待下载的素材！");
				} else if(msg.arg1 == Constant.Message.DOWNBEGIN) {  //开始下载素材
					progressDialog = new ProgressDialog(FriendAlbumNew.this);
					progressDialog.setCancelable(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle("请稍候");
					progressDialog.setMax(msg.arg2);
					progressDialog.setProgress(0);
					progressDialog.setMessage("正在下载素材。。。");
					progressDialog.show();
				} else if(msg.arg1 == Constant.Message.DOWNING) {  //下载进度
					progressDialog.setProgress(msg.arg2);
				} else if(msg.arg1 == Constant.Message.DOWNFINISHED) {  //素材下载完成
					progressDialog.dismiss();
					reloadList(0, -1);
					if(msg.obj != null) {
						ForwardHelper.showAlert(FriendAlbumNew.this, msg.obj.toString());
					}
				} else if(msg.arg1 == Constant.Message.UNZIPING) {  //解压素材
					progressDialog.setMessage("正在解压素材。。。");
					progressDialog.setProgress(msg.arg2);
				}
				return false;
			}
		});
		albumList = (ListView)findViewById(R.id.lstAlbum);

		houseLabel = (TextView)findViewById(R.id.lblHouse);  //收藏素材
		houseLabel.setOnClickListener(this);
		createLabel = (TextView)findViewById(R.id.lblCreate);  //添加素材
		createLabel.setOnClickListener(this);
		editLabel = (TextView)findViewById(R.id.lblEdit);  //编辑素材
		editLabel.setOnClickListener(this);
		deleteLabel= (TextView)findViewById(R.id.lblDelete);  //删除素材
		deleteLabel.setOnClickListener(this);
		selectAllLabel = (TextView)findViewById(R.id.lblSelAll);  //全选
		selectAllLabel.setOnClickListener(this);
		selectInvertLabel = (TextView)findViewById(R.id.lblSelRev);  //反选
		selectInvertLabel.setOnClickListener(this);
		selectCancelLabel= (TextView)findViewById(R.id.lblSelCancel);  //取消
		selectCancelLabel.setOnClickListener(this);
		sendLabel = (TextView)findViewById(R.id.lblSend);  //转发朋友圈
		sendLabel.setOnClickListener(this);
		sendDyLabel = (TextView)findViewById(R.id.lblSendDy);  //转发抖音
		sendDyLabel.setOnClickListener(this);
		shareLabel = (TextView)findViewById(R.id.lblShare);  //分发素材
		shareLabel.setOnClickListener(this);
		uploadLabel = (TextView)findViewById(R.id.lblUpload);  //上传素材
		uploadLabel.setOnClickListener(this);
		findViewById(R.id.lblDownload).setOnClickListener(this);  //下载素材
		// Share and upload stay visible only in run mode 2; appType 2 or 4 hides share again
		// below.
		if(ForwardHelper.getRunMode() != 2) {
			shareLabel.setVisibility(View.GONE);
			uploadLabel.setVisibility(View.GONE);
		}
		findViewById(R.id.lblShow).setOnClickListener(this);  //导出素材到手机

		setTitleLabel = (TextView)findViewById(R.id.lblSetTitle); //设置分类
		setTitleLabel.setOnClickListener(this);

		dateAllButton = (RadioButton)findViewById(R.id.rdoDateAll);
		dateAllButton.setOnClickListener(this);
		dateTodayButton = (RadioButton)findViewById(R.id.rdoDateToday);
		dateTodayButton.setOnClickListener(this);

		searchText = (EditText)findViewById(R.id.txtKey);
		// Each edit refilters the already loaded allItems through refreshList without touching
		// disk.
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshList(-1);
			}
		});

		String archivePath = FileUtil.getFolder("cloud");
		if(albumPath.endsWith("archive")) {
			houseLabel.setVisibility(View.GONE);
			createLabel.setVisibility(View.VISIBLE);
		} else if(albumPath.endsWith("receive")) {
			uploadLabel.setVisibility(View.GONE);
		} else if(albumPath.startsWith(archivePath)) {

		}

		topLabel = (TextView)findViewById(R.id.lblTop);
		topLabel.setOnClickListener(this);
		upLabel = (TextView)findViewById(R.id.lblUp);
		upLabel.setOnClickListener(this);
		downLabel = (TextView)findViewById(R.id.lblDown);
		downLabel.setOnClickListener(this);
		bottomLabel = (TextView)findViewById(R.id.lblBottom);
		bottomLabel.setOnClickListener(this);
		toTopLabel = (TextView)findViewById(R.id.lblToTop);
		toTopLabel.setOnClickListener(this);
		toBottomLabel = (TextView)findViewById(R.id.lblToBottom);
		toBottomLabel.setOnClickListener(this);
		countLabel = (TextView)findViewById(R.id.lblCnt);

		replaceLabel = (TextView)findViewById(R.id.lblReplace);
		replaceLabel.setOnClickListener(this);
		promptLabel = (TextView)findViewById(R.id.lblPrompt);
		promptLabel.setOnClickListener(this);
		seeRangeLabel = (TextView)findViewById(R.id.lblSeeRange);
		seeRangeLabel.setOnClickListener(this);

		typeButton = (Button)findViewById(R.id.btnType);
		typeButton.setOnClickListener(this);

		// The prompt-who-sees control is hidden on API 24 and below.
		if(Build.VERSION.SDK_INT <= 24) {
			promptLabel.setVisibility(View.GONE);
		}

		backgroundCheck = (CheckBox)findViewById(R.id.chkBc);
		// The checkbox mirrors a setting held in ForwardHelper; forwardDirect reads it to decide
		// whether to clear the checks before forwarding.
		backgroundCheck.setChecked(ForwardHelper.isBcSelected());
		backgroundCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForwardHelper.setBcSelected(backgroundCheck.isChecked());
			}
		});

		nineGridLabel = (TextView)findViewById(R.id.lbl9);
		nineGridLabel.setOnClickListener(this);
		copyLabel = (TextView)findViewById(R.id.lblCopy);
		copyLabel.setOnClickListener(this);
		moveLabel = (TextView)findViewById(R.id.lblMove);
		moveLabel.setOnClickListener(this);
		insertLabel = (TextView)findViewById(R.id.lblInsert);
		insertLabel.setOnClickListener(this);

		EditText txtInterval = (EditText)findViewById(R.id.txtInterval);
		txtInterval.setText(""+ForwardHelper.getBatchInterval());
		// Saves the batch interval to SharedPreferences named after the app package. Empty text is
		// ignored. A value of 0 or less, or text that is not an integer, shows an alert and keeps
		// the stored value. commit writes synchronously.
		txtInterval.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if(!s.toString().equals("")) {
						int interval = Integer.parseInt(s.toString());
						if(interval <= 0) {
							ForwardHelper.showAlert(FriendAlbumNew.this,
									"请输入大于0的整数！");
						} else {
							SharedPreferences sharedPreferences = getSharedPreferences(
									ForwardHelper.getAppPackage(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedPreferences.edit();
							edit.putInt("BatchInterval", interval);
							edit.commit();
						}
					}
				} catch (Exception e) {
					ForwardHelper.showAlert(FriendAlbumNew.this,
							"请输入大于0的整数！");
				}
			}
		});

		// The "JdTodayAlbums" path hides the range group and the insert and create controls,
		// because items there are not added or placed by the user.
		if(albumPath.equals("JdTodayAlbums")) {
			findViewById(R.id.grpRange).setVisibility(View.GONE);
			insertLabel.setVisibility(View.GONE);
			createLabel.setVisibility(View.GONE);
		}

		if(ForwardHelper.appType == 2 ||
				ForwardHelper.appType == 4) {
			shareLabel.setVisibility(View.GONE);
		}

		findViewById(R.id.lblNotSee).setOnClickListener(this);
		findViewById(R.id.lblHalfAuto).setOnClickListener(this);
		findViewById(R.id.lblHalfHelp).setOnClickListener(this);

		// Must run last because it may call reloadList, which needs uiHandler and the views wired
		// above.
		waitForAccessibility();
	}

	/**
	 * 在选中素材之后插入新素材
	 */
	private void insertAfterSelected() {
		// Exactly one checked item is required, and it marks the position after which the new item
		// goes.
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < albumAdapter.getCheckedStates().size(); i++) {
			if(albumAdapter.getCheckedStates().get(i)) {
				paths.add(shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择插入位置（在选择位置之后插入）！");
			return;
		}

		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "只能选择一个插入位置！");
			return;
		}

		// Checks are cleared and selectedPath is set so the later reload scrolls back to this
		// item.
		this.setAllChecked(false);
		this.selectedPath = paths.get(0);
		int selectIndex = -1;
		for(int i = allItems.size() - 1; i >= 0; i--){
			if(allItems.get(i).getPath().equals(this.selectedPath)) {
				selectIndex = i;
				break;
			}
		}

		// The base name is the folder name up to the first "-": for ".../1700000000000-2" it is
		// "1700000000000". Items named base, base-1, base-2, and so on form one group.
		List<String> names = new ArrayList<String>();
		File selectedFolder = new File(this.selectedPath);
		String selectedName = selectedFolder.getName();
		if(selectedName.contains("-")) {
			selectedName = selectedName.substring(0,
					selectedName.indexOf("-"));
		}

		// Collects the group's paths in allItems order by matching on the parent path plus the
		// base name.
		for(int i = 0; i < allItems.size(); i++){
			if(allItems.get(i).getPath().startsWith(selectedFolder.getParent() +
					"/" + selectedName)) {
				names.add(allItems.get(i).getPath());
			}
		}

		// seq is the selected item's index within the group.
		int seq = -1;
		for(int i = names.size() - 1; i >= 0; i--){
			if(names.get(i).equals(this.selectedPath)) {
				seq = i;
				break;
			}
		}

		// Shifts every later group member up by one suffix, working from the last to the first so
		// each target name is freed before it is needed. Example: group [base, base-1, base-2],
		// selected base, seq 0: base-2 becomes base-3, then base-1 becomes base-2. A rename is
		// skipped when its target already exists.
		for(int i = names.size() - 1; i > seq; i--) {
			File mFile = new File(names.get(i));
			if(mFile.exists()) {
				File temp = new File(mFile.getParent() + "/" + selectedName +
						"-" + (i + 1));
				if(!temp.exists())
					mFile.renameTo(temp);
			}
		}

		// The freed name base-(seq+1), base-1 in the example, is handed to AddAlbumNew. Request 0
		// with RESULT_OK reloads the list.
		String nextPath = FileUtil.getParentPath(this.selectedPath);
		nextPath += "/" + selectedName + "-"  + (seq + 1);
		Intent intent = new Intent(this, AddAlbumNew.class);
		intent.putExtra("Path", nextPath);
		startActivityForResult(intent, 0);
	}

	/**
	 * 移到最后
	 */
	private void moveToBottom() {
		// Gives each checked item a folder number below the last shown item's, moving it to the
		// end of shownItems in the same order. Folder names must parse as a long (after dropping
		// any "-" suffix), or parseLong throws.
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}

		String lastPath = this.shownItems.get(this.shownItems.size() - 1).getPath();
		File f2 = new File(lastPath);
		long lowMinute = Long.parseLong(f2.getName().contains("-") ?
				f2.getName().substring(0, f2.getName().indexOf("-")) : f2.getName());

		// lowMinute keeps falling across iterations, so each item gets a distinct number and
		// earlier-checked items stay above later ones. Example: last item 1700000000500, two
		// checked items become 1700000000400 and 1700000000300, unless those names exist, in which
		// case the loop steps down another 100.
		for(String path : paths) {
			String target;
			do {
				lowMinute -= 100;
				target = f2.getParent() + "/" + lowMinute;
			} while(new File(target).exists());

			f2 = new File(path);
			f2.renameTo(new File(target));
			AlbumItem record1 = null;
			for(AlbumItem record : shownItems) {
				if(record.getPath().equals(path)) {
					record1 = record;
				}
			}

			// The in-memory move only keeps shownItems in step until the reload below reads the
			// renamed folders from disk.
			this.shownItems.remove(record1);
			this.shownItems.add(record1);
			record1.setPath(target);
		}

		reloadList(0, -1);
	}

	/**
	 * 下移一步
	 */
	private void moveDown() {
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}
		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "每次只能移动一个素材");
			this.setAllChecked(false);
			return;
		}

		// Finds the single checked item's position and swaps its folder name with the next item's.
		int curPos = -1;
		for(int i = 0; i < this.shownItems.size(); i++) {
			if(this.shownItems.get(i).getPath().equals(paths.get(0))) {
				curPos = i;
				break;
			}
		}

		if(curPos == this.shownItems.size() - 1) {
			Toast.makeText(this, "已经是最后一个！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Three renames swap two names through a temporary name made from the current time in
		// milliseconds: next goes to temp, current takes next's name, temp takes current's old
		// name.
		File f2 = new File(this.shownItems.get(curPos + 1).getPath());
		String path = this.shownItems.get(curPos + 1).getPath();
		String path2 = paths.get(0);
		String path3 = f2.getParent() + "/" + (new Date()).getTime();
		f2.renameTo(new File(path3)); //保存下一项
		new File(path2).renameTo(new File(path));  //本项成为后面
		new File(path3).renameTo(new File(path2));

		// Re-checks the moved item at its new index. Example: curPos 2 swaps with 3, and the
		// reload checks index 3.
		reloadList(0, curPos + 1);
	}

	/**
	 * 移到开头
	 */
	private void moveToTop() {
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}

		// Mirror of moveToBottom: numbers rise by 100 from the first shown item's, and each item
		// goes to the front of shownItems.
		String firstPath = this.shownItems.get(0).getPath();
		File f2 = new File(firstPath);
		long highMinute = Long.parseLong(f2.getName().contains("-") ?
				f2.getName().substring(0, f2.getName().indexOf("-")) : f2.getName());
		// The reverse makes the last checked item take the first +100 and be inserted first, so
		// after the add(0) calls the original order holds. Example: A above B, first item 1000: B
		// becomes 1100, A becomes 1200, and shownItems starts A, B.
		Collections.reverse(paths);
		for(String path : paths) {
			String target;
			do {
				highMinute += 100;
				target = f2.getParent() + "/" + highMinute;
			} while(new File(target).exists());
			f2 = new File(path);
			f2.renameTo(new File(target));
			AlbumItem record1 = null;
			for(AlbumItem record : shownItems) {
				if(record.getPath().equals(path)) {
					record1 = record;
				}
			}
			this.shownItems.remove(record1);
			this.shownItems.add(0, record1);
			record1.setPath(target);
		}

		reloadList(0, -1);
	}

	/**
	 * 上移一步
	 */
	private void moveUp() {
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}
		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "每次只能移动一个素材");
			this.setAllChecked(false);
			return;
		}

		// Same swap as moveDown, but with the previous item; the moved item ends up checked at
		// curPos - 1.
		int curPos = -1;
		for(int i = 0; i < this.shownItems.size(); i++) {
			if(this.shownItems.get(i).getPath().equals(paths.get(0))) {
				curPos = i;
				break;
			}
		}

		if(curPos == 0) {
			Toast.makeText(this, "已经是第一个！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		File f2 = new File(this.shownItems.get(curPos - 1).getPath());
		String path = this.shownItems.get(curPos - 1).getPath();
		String path2 = paths.get(0);
		String path3 = f2.getParent() + "/" + (new Date()).getTime();
		f2.renameTo(new File(path3)); //保存上一项
		new File(path2).renameTo(new File(path));  //本项成为前面
		new File(path3).renameTo(new File(path2));
		reloadList(0, curPos - 1);
	}

	/**
	 * 下载素材
	 */
	private void downloadAlbum() {
		// Passes uiHandler, whose download-code branches show, update and close the progress
		// dialog and reload the list when finished.
		AlbumSync.downloadReceived(this.uiHandler);
	}

	/**
	 * 选择配乐模式后转发选中的素材
	 */
	private void chooseMatchMode() {
		// onClick sets destination 1 for the send control before sendToFriendCircle, and in that
		// case the music choice is skipped.
		if(ForwardHelper.getTransDestination() == 1) {
			forwardDirect();
			return;
		}

		// The checked items are counted only to decide whether to offer the manual music choice,
		// which appears only for exactly one item.
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		String message = ForwardHelper.wrapValue("<br/>配乐模式选择仅对图片有效！");

		// setVideoMusic gets 0 for no music, 1 for automatic and 2 for manual, then forwardDirect
		// starts the forward.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(),
				android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setIcon(R.drawable.jd)
				.setTitle("请选择配乐模式")
				.setMessage(ForwardHelper.fromHtml(message))
				.setNegativeButton("没有配乐",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForwardHelper.setVideoMusic(0);
						forwardDirect();   //开始转发
					}
				}).setPositiveButton("自动选择配乐",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForwardHelper.setVideoMusic(1);
						forwardDirect();   //开始转发
					}
				});
		if(paths.size() == 1)
			builder.setNeutralButton("手动选择配乐", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ForwardHelper.setVideoMusic(2);
					forwardDirect();
				}
			});
		builder.setCancelable(true);
		final AlertDialog choiceDlg = builder.create();
		// The builder uses the application context rather than this activity, so the dialog needs
		// an overlay window type: TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT
		// before. Both need the overlay permission that sendToFriendCircle checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			choiceDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			choiceDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		choiceDlg.show();
		ForwardHelper.applyDialogTextStyle(choiceDlg);
	}

	/**
	 * 反向选择
	 */
	private void invertSelection() {
		if(this.albumAdapter == null)
			return;
		// Flips keys 0 to size-1; getSelectedPaths is called only to refresh the count label.
		HashMap<Integer, Boolean> states = this.albumAdapter.getCheckedStates();
		for(int i = 0; i < states.size(); i++) {
			states.put(i, !states.get(i));
		}
		this.albumAdapter.notifyDataSetChanged();
		this.getSelectedPaths();
	}

	/**
	 * 置底
	 */
	private void markToBottom() {
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}
		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "只能指定一个素材");
			this.setAllChecked(false);
			return;
		}
		// Walks up from the last item, checking each one until it reaches the checked item, so the
		// selection grows to run from that item to the end. Example: 5 items with index 2 checked
		// ends with 2, 3 and 4 checked.
		for(int i = this.albumAdapter.getCheckedStates().size() - 1; i >= 0; i--) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				break;
			}
			this.albumAdapter.getCheckedStates().put(i, true);
		}
		this.albumAdapter.notifyDataSetChanged();
		this.getSelectedPaths();
	}

	/**
	 * 置顶
	 */
	private void markToTop() {
		List<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择素材");
			return;
		}
		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "只能指定一个素材");
			this.setAllChecked(false);
			return;
		}
		// Walks down from index 0 and checks items until it reaches the checked one. Example:
		// index 2 checked ends with 0, 1 and 2 checked.
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				break;
			}
			this.albumAdapter.getCheckedStates().put(i, true);
		}
		this.albumAdapter.notifyDataSetChanged();
		this.getSelectedPaths();
	}

	private void sendToFriendCircle() {
		// When appType is 5 and automatic forwarding is on, manual sending is refused.
		if(ForwardHelper.appType == 5) {
			if(ForwardHelper.autoForwardEnabled) {
				ForwardHelper.showAlert(FriendAlbumNew.this,
						"您已开启定时发圈和自动跟圈。<br/><br/>如需手动操作，请在"
								+ "【系统】中执行 “暂停定时和自动跟圈”");
				return;
			}
		}

		// floatingLabel and actionCode are set before the permission checks, so they change even
		// when the send stops below.
		ForwardHelper.floatingLabel = "单个转发";
		ForwardHelper.actionCode = Constant.OpType.OPJDBATCH;

		//应用浮窗权限
		if (!Settings.canDrawOverlays(FriendAlbumNew.this)) {
			ForwardHelper.showOverlayPermissionDialog(this);
			return;
		}

		ForwardHelper.updateFloatingView(false);

		// Forwarding runs inside the accessibility service, so without it the user is sent to
		// settings through showAccessibilityPrompt.
		if(!ForwardHelper.isServiceRunning()) {
			showAccessibilityPrompt();
			return;
		}

		// Any non-empty member notice blocks sending and is shown instead.
		if(!TextUtils.isEmpty(ForwardHelper.getMemberNotice())) {
			ForwardHelper.showTitledAlert(this, "提示",
					ForwardHelper.getMemberNotice());
			return;
		}

		// When the last grant check is an hour or more old, the license is refreshed on a
		// background thread. The send continues at once without waiting for the refresh.
		if(new Date().getTime() - ForwardHelper.getGrantCheckTime() >= 60 * 60 * 1000) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//没有会员信息，退出
						if(ForwardHelper.getTaskSettings() == null)
							return;
						LicenseInfo license = SaleService.getSaleById(
								ForwardHelper.getTaskSettings().appId);
						if (license != null) {
							ForwardHelper.saveAppConfig(license);
							ForwardHelper.checkRegistration(FriendAlbumNew.this, false);
						}
					} catch (Exception e) {
						LogUtil.err(e);
					}
				}
			}).start();
		}

		final List<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.isEmpty()) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要转发的素材！");
			return;
		}

		// actionCode ends as OPJDSINGLE for one item and OPJDBATCH for several; the branches below
		// set the same values.
		ForwardHelper.actionCode = paths.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
		// shareMode is reset here and set again to 0, 1 or 2 by chooseForwardTarget when a second
		// account is enabled.
		ForwardHelper.shareMode = -1;

		//如果一次选中多个，默认为转发
		if(paths.size() > 1) {
			ForwardHelper.setTranMode(1);
			ForwardHelper.actionCode = Constant.OpType.OPJDBATCH;
			chooseForwardTarget();
		} else {  //仅选一个素材时，可选择转发或编辑
			ForwardHelper.actionCode = Constant.OpType.OPJDSINGLE;
			String message1 = ForwardHelper.wrapBold("转发：") +
					"发送到朋友圈并自动发表<br/><br/>" +
					ForwardHelper.wrapBold("编辑：") +
					"发送到朋友圈，不自动发表，可编辑文案等<br/><br/>" +
					ForwardHelper.wrapValue("可能的问题：<br/>") + "转发后图片顺序不对，" +
					"请在转发设置中切换 “图片选择模式”";

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
					getApplicationContext(),
					android.R.style.Theme_DeviceDefault_Light_Dialog)
					.setIcon(R.drawable.jd)
					.setTitle("请选择")
					.setMessage(ForwardHelper.fromHtml(message1))
					.setPositiveButton("转发", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ForwardHelper.setTranMode(1);
							chooseForwardTarget();
						}
					}).setNegativeButton("编辑",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Editing is refused when getSavedIndex() is 1, the case the message
							// describes as sending through both accounts.
							if(ForwardHelper.getSavedIndex() == 1) {
								ForwardHelper.showAlert(FriendAlbumNew.this,
										"两个微信都转发的情况下不能编辑！");
								return;
							}
							ForwardHelper.setTranMode(2);
							chooseForwardTarget();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dlgBuilder.setCancelable(true);
			AlertDialog alertDialog = dlgBuilder.create();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			alertDialog.show();
			ForwardHelper.applyDialogTextStyle(alertDialog);
		}
	}

	private void sendToDouyin() {
		if(ForwardHelper.appType == 5) {
			if(ForwardHelper.autoForwardEnabled) {
				ForwardHelper.showAlert(FriendAlbumNew.this,
						"您已开启定时发圈和自动跟圈。<br/><br/>如需手动操作，请在"
								+ "【系统】中执行 “暂停定时和自动跟圈”");
				return;
			}
		}

		// Same guard sequence as sendToFriendCircle, but actionCode is set to 55 and floatingLabel
		// is left unchanged.
		ForwardHelper.actionCode = 55;

		//应用浮窗权限
		if (!Settings.canDrawOverlays(FriendAlbumNew.this)) {
			ForwardHelper.showOverlayPermissionDialog(this);
			return;
		}

		ForwardHelper.updateFloatingView(false);

		if(!ForwardHelper.isServiceRunning()) {
			showAccessibilityPrompt();
			return;
		}

		if(!TextUtils.isEmpty(ForwardHelper.getMemberNotice())) {
			ForwardHelper.showTitledAlert(this, "提示",
					ForwardHelper.getMemberNotice());
			return;
		}

		if(new Date().getTime() - ForwardHelper.getGrantCheckTime() >= 60 * 60 * 1000) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//没有会员信息，退出
						if(ForwardHelper.getTaskSettings() == null)
							return;
						LicenseInfo license = SaleService.getSaleById(
								ForwardHelper.getTaskSettings().appId);
						if (license != null) {
							ForwardHelper.saveAppConfig(license);
							ForwardHelper.checkRegistration(FriendAlbumNew.this, false);
						}
					} catch (Exception e) {
						LogUtil.err(e);
					}
				}
			}).start();
		}

		final List<String> selected = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				selected.add(this.shownItems.get(i).getPath());
			}
		}

		if(selected.isEmpty()) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要发抖音的素材！");
			return;
		}

		// The two action buttons pass the random-music flag as true or false to the accessibility
		// service's sendToDouyin; cancel does nothing.
		String message = ForwardHelper.wrapBold("是否自动选择随机音乐？<br/><br/>")
				+ "1、小视频发抖音不选择随机音乐<br/><br/>"
				+ "2、图片发的抖音，可以从抖音随机选择音乐，也可以不选择音乐";

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
				getApplicationContext(),
				android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setIcon(R.drawable.jd)
				.setTitle("提示")
				.setMessage(ForwardHelper.fromHtml(message))
				.setPositiveButton("随机选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForwardHelper.accessService.sendToDouyin(selected, true);
					}
				}).setNegativeButton("无音乐", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForwardHelper.accessService.sendToDouyin(selected, false);
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlgBuilder.setCancelable(true);
		AlertDialog alertDialog = dlgBuilder.create();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alertDialog.show();
		ForwardHelper.applyDialogTextStyle(alertDialog);
	}

	/**
	 * 根据指定的配置，调整布局
	 */
	private void adjustLayout() {
		// With large fonts on, listed views are enlarged, then every TextView child of cl from
		// index 1 onward, except one with the text "使用经验". Index 0 is skipped.
		if(ForwardHelper.largeFont) {
			ForwardHelper.applyToView(this, R.id.textView51);
			ForwardHelper.applyToView(this, R.id.textView41);
			ForwardHelper.applyToView(this, R.id.txtKey);
			ForwardHelper.applyToView(this, R.id.btnType);
			ForwardHelper.applyToView(this, R.id.rdoDateAll);
			ForwardHelper.applyToView(this, R.id.rdoDateToday);

			ForwardHelper.applyToView(this, R.id.textView51);
			ForwardHelper.applyToView(this, R.id.textView51);

			ViewGroup cl = (ConstraintLayout)findViewById(R.id.cl);
			for(int i = 1; i < cl.getChildCount(); i++) {
				if(cl.getChildAt(i) instanceof TextView) {
					TextView txt = (TextView)cl.getChildAt(i);
					if(!txt.getText().toString().equals("使用经验"))
						ForwardHelper.applyLargeFont(txt);
				}
			}
		}

		// Runs whether or not large fonts are on. adjustLayout is called before initViews and uses
		// only findViewById.
		ForwardHelper.applyToViewById(this, R.id.csRoot);
	}

	/**
	 * 打开设置朋友圈提醒谁看的分组列表
	 */
	private void openPromptGroups() {
		// Only checks that something is selected. writeVisibilityFiles reads the checked items
		// again when request 104 returns, so the checks must still be in place then.
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要设置【提醒谁看】的素材！");
			return;
		}

		Intent intent =new Intent(this, GroupList.class);
		intent.putExtra("SelType", "Label");
		startActivityForResult(intent, 104);
	}

	/**
	 * 设置分类
	 */
	private void openLabelRange() {
		ArrayList<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要设置【分类】的素材！");
			return;
		}

		// SetLookRange gets the checked paths; a RESULT_OK for request 0 reloads the list.
		Intent intent = new Intent(this, SetLookRange.class);
		intent.putExtra("Type", "Label");
		intent.putStringArrayListExtra("Path", paths);
		startActivityForResult(intent, 0);
	}

	/**
	 * 分发选中的素材
	 */
	private void shareToFriends() {
		ArrayList<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要分发的素材！");
			return;
		}

		// Started without a result request, so the list is not reloaded when SendTo returns.
		Intent intent =new Intent(this, SendTo.class);
		intent.putStringArrayListExtra("Paths", paths);
		startActivity(intent);
	}

	/**
	 * 将所选的素材导出到手机（以供其他应用编辑）
	 */
	private void exportToPhone() {
		final List<String> selected = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				selected.add(this.shownItems.get(i).getPath());
			}
		}

		if(selected.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要导出到手机中素材！");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在导出。。。");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A one-element array lets the worker's finally block read a flag that the catch
				// sets.
				final boolean[] failed = {false};
				try {
					String dir = Environment.getExternalStorageDirectory().getAbsolutePath() +
							"/JdOneKeyExport";
					File exportFolder = new File(dir);
					if(!exportFolder.exists())
						exportFolder.mkdirs();
					Set<String> names = new HashSet<String>();
					// Each image is copied into JdOneKeyExport on external storage under its own
					// file name, with its item's folder name before it where an earlier item of this
					// export used that name, then a media scan is requested. Each file waits up to
					// 5 s for the scan.
					for(int i = 0; i < selected.size(); i++) {
						AlbumItem record = ExportUtils.loadRecord(new File(selected.get(i)));
						// Items whose record fails to load or has no images are skipped without an
						// error.
						if(record != null && record.getImages().size() > 0) {
							for(int j = 0; j < record.getImages().size(); j++) {
								File imgFile = new File(record.getImages().get(j));
								String targetPath = exportFolder.getAbsolutePath() + "/" +
										(names.add(imgFile.getName()) ? "" : new File(selected.get(i)).getName() + "_") +
										imgFile.getName();
								FileUtil.copyFile(imgFile.getAbsolutePath(),
										targetPath);
								FileUtil.scanFile(targetPath);
								Date now = new Date();
								//等待导出的文件可用，最多5秒
								if(FileUtil.isImage(targetPath)) {
									while(!FileUtil.isMediaIndexed(targetPath) &&
											new Date().getTime() - now.getTime() < 5000) {
										ForwardHelper.sleepMillis(100);
									}
								} else {
									while(!FileUtil.isMediaIndexed(targetPath) &&
											new Date().getTime() - now.getTime() < 5000) {
										ForwardHelper.sleepMillis(100);
									}
								}
							}
						}
					}

				} catch (Exception ex) {
					LogUtil.err(ex);
					failed[0] = true;
				} finally {
					// Posted from finally, so the dialog is always dismissed and a result shown,
					// with "导出出错" when failed was set.
					uiHandler.post(new Runnable() {
										 @Override
										 public void run() {
											 progressDialog.dismiss();
											 reloadList(0, -1);
											 ForwardHelper.showTitledAlert(FriendAlbumNew.this,
													 "提示", failed[0] ? "导出出错" : "导出已完成");
										 }
									 }
					);
				}
			}
		}).start();
	}

	/**
	 * 转换为9宫格（将一张完整图片，拆分成9张）
	 */
	private void splitToNineGrid() {
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择转换为9宫格的素材！");
			return;
		}

		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "每次只能操作一个素材！");
			return;
		}

		// Checks are cleared and selectedPath is kept so the reload scrolls back to this item.
		this.setAllChecked(false);
		this.selectedPath = paths.get(0);

		AlbumItem record = ExportUtils.loadRecord(new File(this.selectedPath));
		// The split needs a record holding exactly one image that is not a video.
		if(record.getImages().size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "该素材没有图片！");
			return;
		}
		if(record.getImages().size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "只能对一张图片的素材进行操作！");
			return;
		}
		if(FileUtil.isVideo(record.getImages().get(0))) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "不能对视频进行操作！");
			return;
		}

		Bitmap bm = BitmapFactory.decodeFile(record.getImages().get(0));
		// splitBitmap is given 3 rows and 3 columns, and each returned piece is written as
		// pic<i>.jpg in the item folder, starting at pic0.jpg.
		List<Bitmap> imageList = ForwardHelper.splitBitmap(bm, 3, 3);
		record.getImages().clear();
		for(int i = 0; i < imageList.size(); i++) {
			String imageName = paths.get(0) + "/pic" + i + ".jpg";
			// On a failed save the method returns before writePics, so the item's stored image
			// list is not rewritten.
			if(!saveBitmap(imageName, imageList.get(i))) {
				ForwardHelper.showAlert(this, "图片保存失败！");
				return;
			}
			record.getImages().add(imageName);
		}

		int selectIndex = -1;
		for(int i = 0; i < this.shownItems.size(); i++) {
			AlbumItem record1 = this.shownItems.get(i);
			if(record1.getPath().equals(paths.get(0))) {
				selectIndex = i;
				break;
			}
		}
		// The new picture list is saved with writePics, then the list reloads with the split item
		// checked at its shownItems index.
		AlbumUtil.writePics(paths.get(0), record.getImages());
		reloadList(0, selectIndex);
	}

	/**
	 * 提示开启无障碍权限
	 */
	private void showAccessibilityPrompt() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.jd)
				.setTitle("提示")
				.setMessage(ForwardHelper.fromHtml(ForwardHelper.getServiceHint()))
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intentSetting = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						// START_SERVICE is the request code onActivityResult watches to start the
						// receive-folder sync once the service runs.
						startActivityForResult(intentSetting, Constant.RequstCode.START_SERVICE);
						Toast.makeText(FriendAlbumNew.this,
								"请找到并开启【" + ForwardHelper.getAppDisplayName() + "】",
								Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 创建相册
	 */
	private void addAlbum() {
		// New items are folders named by the current time in milliseconds, the numeric form that
		// moveToTop and moveToBottom parse and step by 100.
		String newPath = this.albumPath + "/" + (new Date()).getTime();
		Intent intent = new Intent(this, AddAlbumNew.class);
		intent.putExtra("Path", newPath);
		startActivityForResult(intent, 0);
	}

	/**
	 * 重新读取列表
	 * @param selectIndex 读取后要选中的位置，-1表示不选中
	 */
	private void reloadList(final int toTop, final int selectIndex) {
		// The dialog is created through uiHandler so reloadList can be called from the
		// permission-polling worker. It is posted before LoadTask starts, so on the same queue it
		// runs before LoadTask's dismissal.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(FriendAlbumNew.this);
				progressDialog.setCancelable(true);
				progressDialog.setTitle("请稍候");
				progressDialog.setMessage("正在加载数据（点击取消本提示）");
				progressDialog.show();
			}
		});

		Thread mThread = new Thread(new LoadTask(selectIndex));
		mThread.start();
	}

	/**
	 * 刷新数据 子线程
	 */
	class LoadTask implements Runnable{
		/**
		 * Position to check after the reload, or -1 for none; it is passed unchanged to
		 * refreshList.
		 */
		private int selectIndex = -1;

		public LoadTask(int selectIndex){
			this.selectIndex = selectIndex;
		}

		@Override
		public void run() {
			try {
				// If getAllRecords throws, allItems keeps its previous value, and the finally
				// block still refreshes the list and dismisses the dialog.
				allItems = ExportUtils.getAllRecords(albumPath);
			} catch (Exception ex) {
				LogUtil.err(ex);
			} finally {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							refreshList(selectIndex);
						} finally {
							progressDialog.dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * 保存图片到文件
	 * @param fileName 图片的文件名
	 * @param mBitmap 图片内容
	 * @return 是否成功
	 */
	public boolean saveBitmap(String fileName, Bitmap mBitmap) {
		// Writes JPEG at quality 100. try-with-resources closes the stream. saved becomes true
		// before the media scan, so the scan's outcome does not change the result. Any exception
		// is printed and false is returned.
		File f = new File(fileName);
		boolean saved = false;
		try (FileOutputStream fOut = new FileOutputStream(f)) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			saved = true;
			FileUtil.scanFile(fileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return saved;
	}

	/**
	 * 将指定的项全部选中或全部取消
	 * @param to true 全部选中，false 全部取消
	 */
	private void setAllChecked(boolean to) {
		// Overwrites keys 0 to size-1, then getSelectedPaths refreshes the count label.
		HashMap<Integer, Boolean> states = this.albumAdapter.getCheckedStates();
		for(int i = 0; i < states.size(); i++) {
			states.put(i, to);
		}
		this.albumAdapter.notifyDataSetChanged();
		this.getSelectedPaths();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 and 1 reload on RESULT_OK; 4 continues to target selection; 3 applies
		// the category filter; 100 and 101 copy or move; 103 and 105 set who can see; 104 sets who
		// is prompted; 106 chains to PickAlbum.
		if((requestCode == 0 && resultCode == RESULT_OK)
				|| (requestCode == 1 && resultCode == RESULT_OK)) {
			reloadList(0, -1);
		} else if(requestCode == 4){
			if(resultCode == RESULT_OK)
				chooseForwardTarget();
		} else if(requestCode == Constant.RequstCode.START_SERVICE) {  //开启无障碍权限 后
			// Back from accessibility settings, the receive folder is synced only if the service
			// now runs. Tran mode 1 decides the first argument.
			if(ForwardHelper.isServiceRunning()) {
				AlbumSync.syncReceiveFolder(ForwardHelper.getTranMode() == 1, this.uiHandler);
			}
		} else if(requestCode == 99) { //开启应用权限后
			// Request 99 sets autoClearEnabled whatever the result code.
			ForwardHelper.autoClearEnabled = true;
		} else if(requestCode == 3){  //编辑我的素材的类型
			if(resultCode == RESULT_OK){
				this.typeFilter = data.getStringArrayListExtra("Types");
				refreshList(-1);
			}
		} else if(requestCode == 100) {  //选择复制到的目录
			if(resultCode == RESULT_OK) {
				String folder = data.getStringExtra("Folder");
				copyOrMoveTo(folder, false);
			}
		} else if(requestCode == 101) {  //选择移动到的目录
			if(resultCode == RESULT_OK) {
				String folder = data.getStringExtra("Folder");
				copyOrMoveTo(folder, true);
			}
		} else if(requestCode == 102) {  //选择相册后无需处理
		} else if(requestCode == 103 || requestCode == 105) { //谁可以看
			if(resultCode == RESULT_OK) {
				// Duplicates are dropped and first-occurrence order is kept: ["A","B","A"] becomes
				// ["A","B"]. Request 103 writes "See" and 105 writes "NotSee".
				Bundle bunde = data.getBundleExtra("ret");
				ArrayList<String> groups1 = bunde.getStringArrayList("Groups");
				List<String> groups = new ArrayList<String>();
				for(String group : groups1) {
					if(!groups.contains(group))
						groups.add(group);
				}
				if(requestCode == 103)
					this.writeVisibilityFiles(false, groups, true);
				else
					this.writeVisibilityFiles(false, groups, false);
			}
		} else if(requestCode == 104) {  //提醒谁看
			if(resultCode == RESULT_OK) {
				Bundle bunde = data.getBundleExtra("ret");
				ArrayList<String> groups1 = bunde.getStringArrayList("Groups");
				List<String> groups = new ArrayList<String>();
				for(String group : groups1) {
					if(!groups.contains(group))
						groups.add(group);
				}
				this.writeVisibilityFiles(true, groups, false);
			}
		} else if(requestCode == 106) {  //选择目录后再选择相册
			if(resultCode == RESULT_OK) {
				String folder = data.getStringExtra("Folder");
				// A folder picked under request 106 opens PickAlbum with OpType 2. Its result,
				// request 102, needs no handling.
				Intent intent = new Intent(this, PickAlbum.class);
				intent.putExtra("FolderPath", folder);
				intent.putExtra("OpType", 2);
				startActivityForResult(intent, 102);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For each checked item, writes JdPrompt.txt (promptMode) or JdWhoSee.txt into its folder,
	 * deleting any old file first. An empty group list leaves no file, which removes the setting.
	 * Example: groups [A, B] with canSee false gives JdWhoSee.txt lines "NotSee", "A", "B".
	 * JdPrompt.txt holds the group lines only.
	 */
	private void writeVisibilityFiles(boolean promptMode, List<String> groups, boolean canSee) {
		try {
			ArrayList<String> paths = new ArrayList<String>();
			for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
				if(this.albumAdapter.getCheckedStates().get(i)) {
					paths.add(this.shownItems.get(i).getPath());
				}
			}
			for(String path : paths) {
				String fileName = "";
				if(promptMode)
					fileName = path + "/JdPrompt.txt";
				else
					fileName = path + "/JdWhoSee.txt";

				File promptFile = new File(fileName);
				if(promptFile.exists())
					promptFile.delete();
				if(groups.isEmpty())
					continue;

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(promptFile)));
				if(!promptMode) {
					writer.write(canSee ? "See" : "NotSee");
					writer.newLine();
				}
				for(String group : groups) {
					writer.write(group);
					writer.newLine();
				}
				writer.flush();
				writer.close();
			}
			// The reload runs only when every file was written; an exception is logged and skips
			// it.
			this.reloadList(0, -1);
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}

	private void uploadSelected() {
		final List<String> selected = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				selected.add(this.shownItems.get(i).getPath());
			}
		}

		if(selected.isEmpty()) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要转发的素材！");
			return;
		}

		// The license supplies ossId, appId, maxCount and sysDate for the quota check, the upload
		// keys and the charge.
		final LicenseInfo license = ForwardHelper.getTaskSettings();
		if(license == null) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "获取会员错误，请退出重新打开软件或者重启手机！");
			return;
		}

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		// The quota check applies only when ForwardHelper.debugBuild is false and the license's sysDate
		// day is before today. Zero-padded yyyy/MM/dd strings compare in date order. Each upload
		// costs 2 from maxCount, so maxCount 10 allows 5 items.
		if(!ForwardHelper.debugBuild && dateFormatter.format(ForwardHelper.getTaskSettings().sysDate)
				.compareTo(dateFormatter.format(new Date())) < 0 &&
				selected.size() > (license.maxCount / 2)) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "您当前的简币只能上传" + (license.maxCount / 2) + "个素材，"
							+ "请在【会员中心】充值！");
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在上传...");
		progressDialog.setMax(selected.size());
		progressDialog.setProgress(0);
		progressDialog.show();
		// Reversed so the item lowest in the list uploads first.
		Collections.reverse(selected);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// OSS details are fetched on the worker thread because they come from a remote
				// service.
				OssInfo oss = OssService.getOssById(license.ossId);
				final OSS client = AlbumSync.createClient(oss.server,
						oss.ossId, oss.ossKey);
				// Lists objects already under appId/yyyyMMdd/ for today, up to 1000 keys. Existing
				// plus selected over 1000 is refused: 990 existing and 20 selected gives 1010, so
				// nothing is uploaded.
				ListObjectsRequest listObjectsRequest = new ListObjectsRequest(oss.bucket);
				final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
				listObjectsRequest.setPrefix(license.appId + "/" +
						dateFormatter.format(new Date()) + "/");
				listObjectsRequest.setMaxKeys(1000);
				// waitUntilFinished holds this worker thread until the callback has run.
				client.asyncListObjects(listObjectsRequest, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
						if(result.getObjectSummaries().size() + selected.size() > 1000) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									ForwardHelper.showTitledAlert(FriendAlbumNew.this,
											"提示", "上传数量超过限额，每天最多上传1000个朋友圈！");
								}
							}, 10);
							return;
						}

						int count = 0;
						try {
							AlbumSync.removeStaleItems(client);
							count = 0;
							for (int i = 0; i < selected.size(); i++) {
								// Each item is zipped first. A null result is skipped without a
								// progress update and does not count toward the charge.
								String source1 = ZipHelper.zipAlbum(selected.get(i));
								if(source1 == null) {
									continue;
								}
								final int position = i;
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.setMessage("正在上传：" + (position + 1) +
												"/" + selected.size());
										progressDialog.setProgress(position + 1);
									}
								});

								File currentFile = new File(source1);
								// The object key is appId/today/zip file name. putObject blocks,
								// and the local zip is deleted only after a successful upload.
								String ossKey = license.appId + "/" +
										dateFormatter.format(new Date()) + "/" +
										currentFile.getName();
								PutObjectRequest m = new PutObjectRequest(oss.bucket, ossKey, source1);
								client.putObject(m);
								count++;
								new File(source1).delete();
							}

							final int count1 = count;
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(progressDialog != null)
										progressDialog.dismiss();
									ForwardHelper.showTitledAlert(FriendAlbumNew.this,
											"上传完成", "共上传：" + count1);
								}
							}, 100);

							// Uploads are charged only under the same sysDate condition as the
							// quota check, at 2 per uploaded item, locally and remotely. Example:
							// 3 uploaded lowers maxCount by 6 and sends -6.
							if(count > 0) {
								SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy/MM/dd");
								if(dayFormatter.format(ForwardHelper.getTaskSettings().sysDate)
										.compareTo(dayFormatter.format(new Date())) < 0) {
									license.maxCount = license.maxCount - count * 2;
									ForwardHelper.saveAppConfig(license);
									SaleService.modifyCloudCount(license.appId, -count * 2);
								}
							}

							ForwardHelper.uploadDone = true;
						} catch (Exception ex) {
							LogUtil.err(ex);
							// Items uploaded before the failure are still charged. The message
							// counts everything else as not uploaded, including zips that returned
							// null.
							if(count > 0) {
								SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy/MM/dd");
								if(dayFormatter.format(ForwardHelper.getTaskSettings().sysDate)
										.compareTo(dayFormatter.format(new Date())) < 0) {
									license.maxCount = license.maxCount - count * 2;
									ForwardHelper.saveAppConfig(license);
									SaleService.modifyCloudCount(license.appId, -count * 2);
								}
							}

							final int count1 = count;
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									ForwardHelper.showTitledAlert(FriendAlbumNew.this,
											"上传错误", "共上传：" + count1 +
													"，有" + (selected.size() - count1) +
													"个未上传。<br/><br/>" +
													ForwardHelper.wrapValue("请在【待上传素材】中查看并重新上传未上传的素材"));
								}
							}, 100);
							LogUtil.err(ex);
						}
					}

					// A failed listing uploads nothing and charges nothing.
					@Override
					public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {

						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								ForwardHelper.showTitledAlert(FriendAlbumNew.this,
										"提示", "上传错误");
							}
						}, 10);
						if (clientException != null) {
							LogUtil.err(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							LogUtil.err(serviceException);
						}
					}
				}).waitUntilFinished();
			}
		}).start();
	}

	private void copyOrMoveTo(String folder, boolean move) {
		// The selection is captured on the UI thread; CopyTask works only from this list.
		final ArrayList<String> selected = this.getSelectedPaths();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage(move ? "正在移动。。。" : "正在复制。。。");
		progressDialog.show();

		new Thread(new CopyTask(selected, folder, move)).start();
	}

	// 复制或移动素材
	class CopyTask implements Runnable{
		private ArrayList<String> selected;
		private String targetPath;
		private boolean move;

		public CopyTask(final ArrayList<String> selected, String targetPath, boolean move) {
			this.selected = selected;
			this.targetPath = targetPath;
			this.move = move;
		}

		@Override
		public void run() {
			try {
				// Each item keeps its folder name under the target folder: moveFile for a move,
				// copyDirectory for a copy.
				for(String path : selected) {
					if(move)
						FileUtil.moveFile(path, targetPath + "/" +
								FileUtil.getFileName(path));
					else
						FileUtil.copyDirectory(path, targetPath + "/" +
								FileUtil.getFileName(path));
				}
			} finally {
				// Posted from finally, so the count label, list and message refresh even when a
				// copy or move throws.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
								refreshSelection();
								reloadList(0, -1);
								ForwardHelper.showTitledAlert(FriendAlbumNew.this,
										"提示", move ? "移动完成" : "复制完成！");
							}
						});
			}
		}
	}

	private void openGroupPicker(boolean seeMode) {
		ArrayList<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要设置【谁可以看/不给谁看】的素材！");
			return;
		}

		Intent intent =new Intent(this, GroupList.class);
		intent.putExtra("SelType", "Label");
		// Both cases open the same group list; request 103 means who can see and 105 who cannot,
		// and onActivityResult tells them apart by code.
		startActivityForResult(intent, seeMode ? 103 : 105);

	}


	/**
	 * 根据筛选条件过滤列表
	 */
	final void refreshList(int selectIndex) {
		// Filters run in order: date, search text, then categories. Each removes items by walking
		// shownItems backward so removals don't shift the items still to be checked.
		this.shownItems = new ArrayList<AlbumItem>();
		if(this.allItems == null)
			this.allItems = new ArrayList<AlbumItem>();
		for(int i = 0; i <= this.allItems.size() - 1; i++) {
			this.shownItems.add(this.allItems.get(i));
		}

		if(this.dateTodayButton.isChecked()) {
			// The today filter drops items whose date falls before the start of the current day.
			for(int i = this.shownItems.size() - 1; i >= 0; i--) {
				if(this.shownItems.get(i).getDate().compareTo(
						ForwardHelper.truncateToDay(new Date())) < 0)
					this.shownItems.remove(i);
			}
		}

		if(!TextUtils.isEmpty(this.searchText.getText())){
			// Search text splits on ASCII or full-width commas, and an item stays if its content
			// or category contains any token. "red,shoe" gives tokens "red" and "shoe". A leading
			// comma adds an empty token, which every string contains, so all items pass.
			String[] toks = this.searchText.getText().toString().split("[,，]");
			for(int i = this.shownItems.size() - 1; i >= 0; i--) {
				boolean keepIt = false;
				for(String tok : toks) {
					if(this.shownItems.get(i).getContent().contains(tok) ||
							this.shownItems.get(i).getCategory().contains(tok)) {
						keepIt = true;
						break;
					}
				}
				if(!keepIt) {
					this.shownItems.remove(i);
				}
			}
		}

		if(!this.typeFilter.isEmpty()) {
			for(int i = this.shownItems.size() - 1; i >= 0; i--) {
				boolean keepIt = false;
				for(String tok : this.typeFilter) {
					if(this.shownItems.get(i).getCategory().contains(tok)) {
						keepIt = true;
						break;
					}
				}
				if(!keepIt) {
					this.shownItems.remove(i);
				}
			}
		}

		// The title shows the shown count, for example "(12)".
		String title = "(" + this.shownItems.size() + ")";
		setTitle(title);
		// A fresh adapter drops all previous checks; only selectIndex is restored below.
		this.albumAdapter = new AlbumAdapter(FriendAlbumNew.this, 4,
				FriendAlbumNew.this, this.archiveMode);
		this.albumAdapter.setItems(this.shownItems);
		albumList.setAdapter(this.albumAdapter);
		for(int i = 0; i < this.shownItems.size(); i++){
			if(this.shownItems.get(i).getPath().equalsIgnoreCase(this.selectedPath)){
				albumList.setSelection(i);
				break;
			}
		}
		if(progressDialog != null)
			progressDialog.dismiss();
		// selectIndex is a position in the new shownItems. Callers compute it from the previous
		// list, so it matches only when the filters keep the same order.
		if(selectIndex >= 0)
			this.albumAdapter.getCheckedStates().put(selectIndex, true);
		this.albumAdapter.notifyDataSetChanged();
		this.getSelectedPaths();
		if(selectIndex >= 0)
			albumList.setSelection(selectIndex);
	}

	/**
	 * 删除选择的项
	 */
	private void deleteSelected() {
		List<String> paths = this.getSelectedPaths();
		if(paths.isEmpty()) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要删除的素材！");
			return;
		}

		// The delete action sits on the negative button and cancel on the positive one. The dialog
		// can't be cancelled, so one of them must be chosen.
		AlertDialog choiceDlg = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setIcon(R.drawable.info)
				.setTitle("删除确认")
				.setMessage(ForwardHelper.fromHtml("是否删除选定的素材？<br/><br/>删除后不可恢复！"))
				.setNegativeButton("删除", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						progressDialog = new ProgressDialog(FriendAlbumNew.this);
						progressDialog.setCancelable(true);
						progressDialog.setTitle("请稍候");
						progressDialog.setMessage("正在删除。。。");
						// Paths are taken again when the user confirms, on the UI thread, before
						// the worker starts.
						final List<String> toDelete = getSelectedPaths();
						progressDialog.show();
						Thread deleteThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The checked paths were captured on the UI thread before the
								// worker started.
								for (int i = toDelete.size() - 1; i >= 0; i--) {
									AlbumUtil.deleteAlbum(toDelete.get(i));
								}

								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										reloadList(0, -1);
									}
								});

							}
						});
						deleteThread.start();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		choiceDlg.setCancelable(false);
		choiceDlg.show();
		// MainActivity.refreshing is set as soon as the dialog is shown, whether or not anything
		// is deleted.
		MainActivity.refreshing = true;
	}

	private void collectSelected() {
		try {
			final List<String> paths = this.getSelectedPaths();
			if (paths.isEmpty()) {
				ForwardHelper.showTitledAlert(FriendAlbumNew.this,
						"提示", "请选择要收藏的素材！");
				return;
			}

			// Paths were captured above, so clearing the checks before the worker runs doesn't
			// change what is moved.
			this.setAllChecked(false);
			this.progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage("正在收藏。。。");
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each item moves into the "archive" folder under its own name. The list is
					// not reloaded here, so moved items stay listed until the next reloadList.
					for (String path : paths) {
						FileUtil.moveFile(path, FileUtil.getFolder("archive")
								+ "/" + FileUtil.getFileName(path));
					}

					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ForwardHelper.showTitledAlert(FriendAlbumNew.this,
									"提示", "已收藏到“收藏的素材”中");
						}
					});
				}
			}).start();
		} catch(Exception ex) {
			LogUtil.err(ex);
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"收藏出错", "请重新收藏或联系客服！");
		}
	}

	/**
	 * 选择转发到微信或分身
	 */
	private void chooseForwardTarget() {
		// With a second account enabled, the user picks shareMode 0, 1 or 2 (both). Both is
		// refused while tran mode is 2 (edit). Every path ends in chooseMatchMode.
		if (ForwardHelper.isDoubleWxEnabled()) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
					getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
					.setIcon(R.drawable.jd)
					.setTitle("请选择")
					.setMessage(ForwardHelper.fromHtml("请选择转发到微信还是分身"))
					.setNegativeButton("微信",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ForwardHelper.shareMode = 0;
							chooseMatchMode();
						}
					}).setPositiveButton("分身", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ForwardHelper.shareMode = 1;
							chooseMatchMode();
						}
					}).setNeutralButton("都转发", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							if(ForwardHelper.getTranMode() == 2) {
								ForwardHelper.showAlert(FriendAlbumNew.this,
										"个微信都转发的情况下不能编辑！");
								return;
							}
							ForwardHelper.shareMode = 2;
							chooseMatchMode();
						}
					});
			dlgBuilder.setCancelable(true);
			AlertDialog alertDialog = dlgBuilder.create();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			alertDialog.show();
			ForwardHelper.applyDialogTextStyle(alertDialog);
		} else {
			chooseMatchMode();
		}
	}

	/**
	 * 有权限时加载数据，否则等待授权后再加载
	 */
	private void waitForAccessibility() {
		destroyed = false;

		// With permission, the load is delayed 500 ms. Without it, a worker polls once per second
		// until permission is granted or the activity is destroyed, then loads from that worker,
		// which reloadList supports.
		if(ForwardHelper.checkStoragePermission(this)) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reloadList(0, -1);
				}
			}, 500);
		} else { //用子线程处理
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!ForwardHelper.hasStoragePermission() && !destroyed) {
						ForwardHelper.sleepMillis(1000);
					}

					if(!destroyed && ForwardHelper.hasStoragePermission()){
						reloadList(0, -1);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the permission-polling loop in waitForAccessibility.
		destroyed = true;
	}

	/**
	 * Set by onClick and cleared by a post 1000 ms later, so any further click on any control in
	 * that window is ignored.
	 */
	boolean clickBusy = false;
	boolean archiveMode = false;

	@Override
	public void onClick(View listView) {
		if(this.clickBusy)
			return;
		clickBusy = true;
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickBusy = false;
			}
		}, 1000);

		if (listView.getId() == R.id.lblSelAll) { //全部选中
			this.setAllChecked(true);
		} else if (listView.getId() == R.id.lblSelRev) { //反选
			this.invertSelection();
		} else if (listView.getId() == R.id.lblSelCancel) { //取消
			this.setAllChecked(false);
		} else if (listView.getId() == R.id.lblSend) {  //转发朋友圈
			// Destination 1 makes chooseMatchMode go straight to forwardDirect for this control.
			ForwardHelper.setTransDestination(1);
			this.sendToFriendCircle();
		} else if (listView.getId() == R.id.lblSendDy) {  //转发抖音
			this.sendToDouyin();
		} else if (listView.getId() == R.id.lblShare) { //分发素材
			this.shareToFriends();
		} else if (listView.getId() == R.id.rdoDateAll ||
				listView.getId() == R.id.rdoDateToday ||
				listView.getId() == R.id.rdoStatusAll ||
				listView.getId() == R.id.rdoStatusNotSend) {
			this.refreshList(-1);
		} else if(listView.getId() == R.id.lblHouse) { //收藏素材
			this.collectSelected();
		} else if(listView.getId() == R.id.lblEdit) { //编辑素材
			this.editSelected();
		} else if(listView.getId() == R.id.lblDelete) { //删除素材
			this.deleteSelected();
		} else if(listView.getId() == R.id.lblSetTitle) { //设置分类
			this.openLabelRange();
		} else if(listView.getId() == R.id.lblUpload) { //上传素材
			this.uploadSelected();
		} else if(listView.getId() == R.id.lblCreate) { //新增素材
			this.addAlbum();
		}else if(listView.getId() == R.id.lblTop) {  //移到开头
			this.moveToTop();
		} else if(listView.getId() == R.id.lblBottom) {  //移到最后
			this.moveToBottom();
		} else if(listView.getId() == R.id.lblUp) {  //上移
			this.moveUp();
		} else if(listView.getId() == R.id.lblDown) { //下移
			this.moveDown();
		} else if(listView.getId() == R.id.lblToTop) {  //置顶
			this.markToTop();
		} else if(listView.getId() == R.id.lblToBottom) { //置尾
			this.markToBottom();
		} else if(listView.getId() == R.id.lblReplace) { //替换素材
			this.replaceSelected();
		} else if(listView.getId() == R.id.lblSeeRange) {  //谁可以看
			this.openGroupPicker(true);
		} else if(listView.getId() == R.id.lblNotSee) {  //不给谁看
			this.openGroupPicker(false);
		} else if(listView.getId() == R.id.lblPrompt) {  //提醒谁看
			this.openPromptGroups();
		} else if(listView.getId() == R.id.btnType) {  //筛选分类
			this.openTypeFilter();
		} else if(listView.getId() == R.id.lbl9) {  //切分为9宫格
			this.splitToNineGrid();
		} else if(listView.getId() == R.id.lblCopy) {  //复制到
			// Copy and move check for a selection before opening the folder picker. CopyTask reads
			// the selection again when request 100 or 101 returns.
			List<String> selectedItems = this.getSelectedPaths();
			if(selectedItems.isEmpty()) {
				ForwardHelper.showTitledAlert(FriendAlbumNew.this,
						"提示", "请选择需要复制的素材！");
				return;
			}

			Intent intent = new Intent(this, SelFolder.class);
			startActivityForResult(intent, 100);
		} else if(listView.getId() == R.id.lblMove) {  //移动到
			List<String> selectedItems = this.getSelectedPaths();
			if(selectedItems.isEmpty()) {
				ForwardHelper.showTitledAlert(FriendAlbumNew.this,
						"提示", "请选择需要移动的素材！");
				return;
			}

			Intent intent = new Intent(this, SelFolder.class);
			startActivityForResult(intent, 101);
		} else if(listView.getId() == R.id.lblInsert) {  //插入
			this.insertAfterSelected();
		} else if(listView.getId() == R.id.lblShow) {  //导出到手机
			this.exportToPhone();
		} else if(listView.getId() == R.id.lblDownload) { //下载素材
			downloadAlbum();
		} else if(listView.getId() == R.id.lblHalfAuto) { //半自动转发
			// prepareHalfAuto runs first, then startHalfAuto takes the checked items.
			ForwardHelper.prepareHalfAuto();
			startHalfAuto();
		} else if(listView.getId() == R.id.lblHalfHelp) { //半自动帮助
			ForwardHelper.sendDefaultMessage(this);
		}
	}

	/**
	 * 开启半自动转发
	 */
	private void startHalfAuto() {
		// The accessibility service is shut down before semi-automatic mode: disableSelf on API 24
		// and later, stopSelf before. The reference is then cleared.
		if(ForwardHelper.accessService != null){
			if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
				ForwardHelper.accessService.disableSelf();
			} else {
				ForwardHelper.accessService.stopSelf();
			}
			ForwardHelper.accessService = null;
		}

		ForwardHelper.floatingLabel = "半自动";
		// floatingLabel and actionCode are set before the overlay check, so they change even when
		// the method returns there.
		ForwardHelper.actionCode = 56;
		if (!Settings.canDrawOverlays(this)) {
			ForwardHelper.showOverlayPermissionDialog(this);
			return;
		}

		ForwardHelper.updateFloatingView(true);
		// Same hourly license refresh as the send paths, run in the background without being
		// waited on.
		if(new Date().getTime() - ForwardHelper.getGrantCheckTime() >= 60 * 60 * 1000) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//没有会员信息，退出
						if(ForwardHelper.getTaskSettings() == null)
							return;
						LicenseInfo license = SaleService.getSaleById(
								ForwardHelper.getTaskSettings().appId);
						if (license != null) {
							ForwardHelper.saveAppConfig(license);
							ForwardHelper.checkRegistration(FriendAlbumNew.this, false);
						}
					} catch (Exception e) {
						LogUtil.err(e);
					}
				}
			}).start();
		}

		// halfAutoAlbums holds the checked item paths, and floatingLabel then shows how many remain.
		ForwardHelper.halfAutoAlbums.clear();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				ForwardHelper.halfAutoAlbums.add(this.shownItems.get(
						i).getPath());
			}
		}
		if(ForwardHelper.halfAutoAlbums.isEmpty()) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要发圈的相册！");
			return;
		}
		// For example, 4 checked items show "剩余4" on the floating view.
		ForwardHelper.floatingLabel = "剩余" + ForwardHelper.halfAutoAlbums.size();
		ForwardHelper.updateFloatingView(true);
	}

	/**
	 * 选择用于筛选的分类
	 */
	private void openTypeFilter() {
		Intent intent = new Intent(this, SetLookRange.class);
		intent.putExtra("Type", "LabelFilter");
		// The current filter is passed so the screen can start from it; the result comes back as
		// request 3.
		intent.putStringArrayListExtra("Types", this.typeFilter);
		startActivityForResult(intent, 3);
	}

	/**
	 * 编辑选择的项
	 */
	private void editSelected() {
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}

		// Exactly one item may be edited. Checks are cleared and selectedPath is set so the reload
		// after request 0 scrolls back to it.
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要编辑的素材！");
			return;
		}

		if(paths.size() > 1) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "每次只能编辑一个素材！");
			return;
		}

		this.setAllChecked(false);
		this.selectedPath = paths.get(0);

		Intent intent = new Intent(this, AddAlbumNew.class);
		intent.putExtra("Path", this.selectedPath);
		startActivityForResult(intent, 0);
	}

	/**
	 * 替换素材
	 */
	private void replaceSelected() {
		ArrayList<String> paths = this.getSelectedPaths();
		if(paths.size() == 0) {
			ForwardHelper.showTitledAlert(FriendAlbumNew.this,
					"提示", "请选择要进行替换的素材！");
			return;
		}

		// Replace gets the checked paths; RESULT_OK for request 0 reloads the list.
		Intent intent = new Intent(this, Replace.class);
		intent.putStringArrayListExtra("Paths", paths);
		startActivityForResult(intent, 0);
	}

	/**
	 * 获取所有选择项
	 * @return 选中的项
	 */
	public ArrayList<String> getSelectedPaths() {
		// Besides returning the checked paths, updates the count label to "已选：checked/shown", for
		// example "已选：3/20". Several methods call it just for that.
		ArrayList<String> paths = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				paths.add(this.shownItems.get(i).getPath());
			}
		}
		this.countLabel.setText("已选：" + paths.size() + "/" + this.shownItems.size());
		return paths;
	}

	/**
	 * 直接转发已勾选的内容
	 */
	private void forwardDirect() {
		// Collected before the checks may be cleared, so clearing doesn't change what is
		// forwarded.
		final List<String> selected = new ArrayList<String>();
		for(int i = 0; i < this.albumAdapter.getCheckedStates().size(); i++) {
			if(this.albumAdapter.getCheckedStates().get(i)) {
				selected.add(this.shownItems.get(i).getPath());
			}
		}

		//如果不选择后台，立即取消勾选
		if(!ForwardHelper.isBcSelected())
			this.setAllChecked(false);

		// Reversed so the item lowest in the list is forwarded first.
		Collections.reverse(selected);

		// Forwarding is flagged on the UI thread before the worker starts. accessService must be
		// non-null here, which the isServiceRunning check in the send path ensures.
		ForwardHelper.accessService.setForwarding(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.opt("管理转发");

				ForwardHelper.setStopState();
				// actionCode is set again from the final count, since earlier dialogs may have
				// changed it.
				ForwardHelper.actionCode = selected.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
				//由服务提供转发功能
				ForwardHelper.accessService.forwardAlbums(selected);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen hides nothing itself but refreshes the floating view with
		// false, as the send paths do before their checks.
		ForwardHelper.updateFloatingView(false);
	}

	public void refreshSelection() {
		// Only refreshes the count label; CopyTask calls it after a copy or move.
		this.getSelectedPaths();
	}
}
