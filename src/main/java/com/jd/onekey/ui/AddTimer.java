/*
 * An activity that creates or edits one scheduled timer. A timer holds a date range, a daily start
 * time, a run-once or repeat mode with an interval, the groups and members it targets, and an
 * ordered list of album paths. onCreate wires the views, then either fills them from the stored
 * timer whose sortDate milliseconds equal the TimerId extra, or builds a fresh DatedItem. Every
 * edit changes currentTimer in place; album edits then call loadAlbums, which runs AlbumLoader on
 * a thread and lets LoadFinishedUpdater rebuild the list and its checks on the UI thread.
 * saveTimer validates the inputs, writes the timer into a freshly loaded list, stores it and
 * restarts the alarms.
 */
package com.jd.onekey.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import album.AlbumAdapter;
import album.AlbumItem;

import app.forward.ForwardHelper;
import app.forward.PlanScheduler;
import app.remote.DatedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class AddTimer extends AppCompatActivity implements View.OnClickListener {
    // Request Codes
    private final static int REQUEST_GETGROUPS = 1;
    private final static int REQUEST_GETMEMBERS = 2;
    /**
     * Adding albums takes two steps: the folder picker answers under REQUEST_ALLFOLDER, and its
     * handler opens PickAlbum under REQUEST_ALLALBUM.
     */
    private final static int REQUEST_ALLFOLDER = 100;
    private final static int REQUEST_ALLALBUM = 99;
    EditText startDateInput;
    EditText endDateInput;
    EditText startTimeInput;
    EditText intervalInput;
    RadioButton runOnceRadio;
    RadioButton repeatRadio;
    CheckBox selfSyncCheckBox;
    ProgressDialog loadingDialog;
    private List<DatedItem> timerList;
    private ListView groupListView;
    private ListView memberListView;
    private ListView groupMemberListView;
    List<AlbumItem> albumItems;
    AlbumAdapter albumAdapter;
    TextView selectedCountLabel;
    TextView selectAllLabel;
    TextView invertSelectLabel;
    TextView moveUpLabel;
    TextView moveDownLabel;
    TextView moveTopLabel;
    TextView moveBottomLabel;
    /**
     * Created on the thread that constructs the activity, so AlbumLoader can post
     * LoadFinishedUpdater back to the UI thread through it.
     */
    Handler uiHandler = new Handler();
    /**
     * The timer being edited; every tab reads and writes this one object, and saveTimer stores it
     * as it is.
     */
    DatedItem currentTimer = null;
    /**
     * Zero marks a new timer; otherwise it is the sortDate in milliseconds of the stored timer
     * being edited, used as its identity in onCreate and saveTimer.
     */
    private long timerId = 0;
    ListView albumListView = null;
    /**
     * Maps a group name to its member names and is loaded once when the activity is created; the
     * group list's click handler shows one entry from it.
     */
    private Hashtable<String, List<String>> groupMembersMap = ForwardHelper.loadLabelMembers();
    /**
     * When false, onClick refuses every action that changes the timer, while tab switching,
     * selection, help and close still work.
     */
    private boolean editable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer);
        // Mode defaults to true, so callers that omit it get an editable screen.
        this.editable = getIntent().getBooleanExtra("Mode", true);
        ForwardHelper.applyFullScreen(this);
        ForwardHelper.applyToView(this, R.id.csRoot);
        ForwardHelper.applyToViewById(this, R.id.csRoot);
        // initViews fills today's dates, 08:00 and interval 0; for an existing timer the block
        // below overwrites them.
        initViews();
        switchTab(R.id.lblBase);
        this.timerId = this.getIntent().getLongExtra("TimerId", 0);
        // The timer is found by comparing this id with each stored sortDate in milliseconds, and
        // the first match wins.
        if (this.timerId > 0) {
            this.timerList = ForwardHelper.loadTimers();
            for (DatedItem i : this.timerList) {
                if (i.sortDate.getTime() == this.timerId) {
                    this.currentTimer = i;
                    break;
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            EditText input = (EditText) this.findViewById(R.id.txtFrom);
            input.setText(sdf.format(this.currentTimer.startDate));
            input = (EditText) this.findViewById(R.id.txtTo);
            input.setText(sdf.format(this.currentTimer.endDate));
            sdf = new SimpleDateFormat("HH:mm");
            input = (EditText) this.findViewById(R.id.txtBegin);
            // lastUpdate holds the daily start time, so only its hours and minutes are shown.
            input.setText(sdf.format(this.currentTimer.lastUpdate));
            // rank 0 means run once; any other value means repeat, with count shown as the
            // interval.
            if (this.currentTimer.rank == 0) {
                this.runOnceRadio.setChecked(true);
            } else {
                this.repeatRadio.setChecked(true);
                input = (EditText) this.findViewById(R.id.txtInterval);
                input.setText("" + this.currentTimer.count);
            }
            this.selfSyncCheckBox.setChecked(this.currentTimer.visible);
            // Only existing timers load albums here. A new timer has no albumAdapter until its
            // first album load finishes, and the selection helpers do nothing until then.
            loadAlbums(null);
            refreshGroupList();
            refreshMemberList();
        } else {
            // A new timer takes the current time as sortDate, which becomes its identity once
            // saved; its three lists start empty so later adds and removes need no null checks.
            this.currentTimer = new DatedItem();
            this.currentTimer.sortDate = new Date();
            this.currentTimer.items = new ArrayList<String>();
            this.currentTimer.tags = new ArrayList<String>();
            this.currentTimer.labels = new ArrayList<String>();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back is consumed and ignored, so the screen is left only through save or close; other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recomputes the selection only to refresh the count label; the returned list is dropped.
     */
    public void updateSelectionCount() {
        this.getSelectedAlbums();
    }

    /**
     * Collects checked rows top to bottom, so the first element is the highest selected row; the
     * move methods depend on that order. It also refreshes the count label, e.g. "已选：2/5" for two
     * of five. It returns getPath values, which the move and delete methods look up in
     * currentTimer.items, so these must equal the stored paths.
     */
    final ArrayList<String> getSelectedAlbums() {
        ArrayList<String> selList = new ArrayList<String>();
        if (albumAdapter == null) {
            return selList;
        }
        // Checked-state keys are read as row indexes from 0 to size-1, the same positions as
        // albumItems.
        for (int i = 0; i < albumAdapter.getCheckedStates().size(); i++) {
            if (albumAdapter.getCheckedStates().get(i)) {
                selList.add(albumItems.get(i).getPath());
            }
        }
        selectedCountLabel.setText("已选：" + selList.size() + "/" + albumItems.size());
        return selList;
    }

    private void initViews() {
        this.findViewById(R.id.lblBase).setOnClickListener(this);
        this.findViewById(R.id.lblTo).setOnClickListener(this);
        this.findViewById(R.id.lblAlbum).setOnClickListener(this);
        this.findViewById(R.id.btnAddAlbum).setOnClickListener(this);
        this.findViewById(R.id.btnDelAlbum).setOnClickListener(this);
        // The target tab is shown only in run mode 2; in other modes saveTimer also forces visible
        // to true.
        if (ForwardHelper.getRunMode() != 2) {
            this.findViewById(R.id.lblTo).setVisibility(View.GONE);
        }
        selectAllLabel = (TextView) this.findViewById(R.id.lblSelAll);
        selectAllLabel.setOnClickListener(this);
        invertSelectLabel = (TextView) this.findViewById(R.id.lblSelRev);
        invertSelectLabel.setOnClickListener(this);
        moveTopLabel = (TextView) this.findViewById(R.id.lblTop);
        moveTopLabel.setOnClickListener(this);
        moveBottomLabel = (TextView) this.findViewById(R.id.lblBottom);
        moveBottomLabel.setOnClickListener(this);
        moveUpLabel = (TextView) this.findViewById(R.id.lblUp);
        moveUpLabel.setOnClickListener(this);
        moveDownLabel = (TextView) this.findViewById(R.id.lblDown);
        moveDownLabel.setOnClickListener(this);
        albumListView = (ListView) this.findViewById(R.id.lstAlbum);
        selectedCountLabel = (TextView) this.findViewById(R.id.lblCnt);
        this.groupListView = (ListView) this.findViewById(R.id.lstGroup);
        this.groupMemberListView = (ListView) this.findViewById(R.id.lstGrpPer);
        this.memberListView = (ListView) this.findViewById(R.id.lstPerson);
        this.groupListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.memberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tags is the group list adapter's own list, so the clicked position indexes the
                // same group name; the member pane then lists that group's members from
                // groupMembersMap.
                List<String> list = groupMembersMap.get(currentTimer.tags.get(position));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddTimer.this, android.R.layout.simple_list_item_1, list);
                groupMemberListView.setAdapter(adapter);
            }
        });
        groupListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.findViewById(R.id.btnAddGrp).setOnClickListener(this);
        this.findViewById(R.id.btnDelGrp).setOnClickListener(this);
        this.findViewById(R.id.btnAddPer).setOnClickListener(this);
        this.findViewById(R.id.btnDelPer).setOnClickListener(this);
        this.findViewById(R.id.btnSave).setOnClickListener(this);
        this.findViewById(R.id.btnClose).setOnClickListener(this);
        this.startDateInput = (EditText) this.findViewById(R.id.txtFrom);
        this.endDateInput = (EditText) this.findViewById(R.id.txtTo);
        this.startTimeInput = (EditText) this.findViewById(R.id.txtBegin);
        this.intervalInput = (EditText) this.findViewById(R.id.txtInterval);
        this.runOnceRadio = (RadioButton) this.findViewById(R.id.rdoAll);
        this.repeatRadio = (RadioButton) this.findViewById(R.id.rdoOne);
        // Both radios toggle the interval label and field together: they are hidden for run once
        // and shown for repeat.
        this.runOnceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibility = View.VISIBLE;
                if (runOnceRadio.isChecked()) {
                    visibility = View.GONE;
                    findViewById(R.id.lblInterval).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.txtInterval).setVisibility(visibility);
            }
        });
        this.repeatRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibility = View.GONE;
                if (repeatRadio.isChecked()) {
                    visibility = View.VISIBLE;
                    findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lblInterval).setVisibility(View.GONE);
                }
                findViewById(R.id.txtInterval).setVisibility(visibility);
            }
        });
        // These defaults apply to a new timer: today as both start and end date, 08:00 as start
        // time and interval 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        this.startDateInput.setText(sdf.format(new Date()));
        this.endDateInput.setText(sdf.format(new Date()));
        this.startTimeInput.setText("08:00");
        this.intervalInput.setText("0");
        this.selfSyncCheckBox = (CheckBox) this.findViewById(R.id.chkMeToo);
        // The self-sync option is hidden when licensed, and showHelp leaves out its paragraph in
        // the same case.
        if (ForwardHelper.isLicensed()) {
            this.selfSyncCheckBox.setVisibility(View.GONE);
        }
        this.findViewById(R.id.btnHelp).setOnClickListener(this);
    }

    /**
     * Validation runs in order and stops at the first failure with an alert: both dates present,
     * both parse, start not after end, start time parses, and for repeat an interval above zero.
     * Fields parsed before a failing check stay set on currentTimer, but nothing is stored until
     * all checks pass.
     */
    private void saveTimer() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        if (TextUtils.isEmpty(this.startDateInput.getText()) || TextUtils.isEmpty(this.endDateInput.getText())) {
            ForwardHelper.showAlert(this, "请输入定时的开始日期和截止日期");
            return;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range value rolls over instead
            // of failing; for example, 2024/13/01 parses as 2025/01/01.
            this.currentTimer.startDate = sdf.parse(this.startDateInput.getText().toString());
            this.currentTimer.endDate = sdf.parse(this.endDateInput.getText().toString());
        } catch (Exception ex) {
            ForwardHelper.showAlert(this, "日期格式错误（格式为：yyyy/MM/dd，如2024/08/15）");
            return;
        }
        // Equal dates pass, so a one-day range is allowed.
        if (this.currentTimer.startDate.compareTo(this.currentTimer.endDate) > 0) {
            ForwardHelper.showAlert(this, "开始日期不能大于结束日期！");
            return;
        }
        try {
            sdf = new SimpleDateFormat("HH:mm");
            // Parsing only HH:mm yields a Date on 1970-01-01 at that local time, and only the
            // hours and minutes matter.
            this.currentTimer.lastUpdate = sdf.parse(this.startTimeInput.getText().toString());
        } catch (Exception ex) {
            ForwardHelper.showAlert(this, "开始时间格式错误（格式为：HH:mm，如 08:25）");
            return;
        }
        if (this.repeatRadio.isChecked()) {
            try {
                if (TextUtils.isEmpty(this.intervalInput.getText())) {
                    ForwardHelper.showAlert(this, "请输入定时间隔！");
                    return;
                } else {
                    // A non-number such as "30m" throws NumberFormatException, which is caught
                    // below and shown with the same message as a zero or negative value.
                    this.currentTimer.count = Integer.parseInt(this.intervalInput.getText().toString());
                    if (this.currentTimer.count <= 0) {
                        ForwardHelper.showAlert(this, "定时间隔应该是大于0的整数！");
                        return;
                    }
                }
            } catch (Exception exc) {
                ForwardHelper.showAlert(this, "定时间隔应该是大于0的整数！");
                return;
            }
            // rank records the mode that onCreate reads back: 1 for repeat, 0 for run once. In
            // run-once mode count keeps whatever value it had.
            this.currentTimer.rank = 1;
        } else {
            this.currentTimer.rank = 0;
        }
        this.currentTimer.visible = this.selfSyncCheckBox.isChecked();
        // Outside run mode 2 the checkbox is overridden and visible is always true.
        if (ForwardHelper.getRunMode() != 2) {
            currentTimer.visible = true;
        }
        // The list is reloaded from storage just before writing, so the stored list is the base
        // for this change. Every entry whose sortDate matches timerId is replaced, and a new timer
        // is appended.
        this.timerList = ForwardHelper.loadTimers();
        if (this.timerId != 0) {
            for (int i = 0; i < this.timerList.size(); i++) {
                if (this.timerList.get(i).sortDate.getTime() == this.timerId) {
                    this.timerList.set(i, currentTimer);
                }
            }
        } else {
            this.timerList.add(currentTimer);
        }
        ForwardHelper.saveTimers(this.timerList);
        PlanScheduler.startAlarms();
        setResult(RESULT_OK);
        AddTimer.this.finish();
    }

    private void invertSelection() {
        if (albumAdapter == null) {
            return;
        }
        // Flips each row's check in the adapter's map in place, then redraws and recounts; before
        // the first album load the adapter is null and nothing happens.
        HashMap<Integer, Boolean> map = albumAdapter.getCheckedStates();
        for (int i = 0; i < map.size(); i++) {
            map.put(i, !map.get(i));
        }
        albumAdapter.notifyDataSetChanged();
        getSelectedAlbums();
    }

    private void showHelp() {
        // The help text is built as HTML-style markup with the helper's bold and red wrappers; the
        // self-sync paragraph is added only when unlicensed, matching the checkbox's visibility.
        String info = ForwardHelper.wrapBold("从...到...<br/>") + "定时可以跨越多天，在指定的时间内，每天都执行该定时<br/><br/>"
                + ForwardHelper.wrapBold("开始时间<br/>") + "在前述指定的日期范围内，每天在指定的开始时间执行定时安排<br/><br/>"
                + ForwardHelper.wrapBold("执行一次<br/>") + "将指定的发圈素材（多个），在指定开始时间，一次性全部发送给客户端<br/><br/>"
                + ForwardHelper.wrapBold("定时执行<br/>") + "将指定的发圈素材（比如10个），从指定的开始时间开始，每隔指定时间（如30分钟），发送一个发圈素材给客户端<br/><br/>";
        if (!ForwardHelper.isLicensed()) {
            info += ForwardHelper.wrapBold("分发时本机同步发圈<br/>") + "作为服务器的手机，除了定时分发素材给其它手机外，如果本机也需要定时发圈（仅支持主微信），可勾选此选项<br/><br/>";
        }
        info += ForwardHelper.wrapBold("分发对象<br/>");
        info += "分发对象用于指定将发圈素材分发给哪些手机。可指定会员或会员分组。<br/><br/>";
        info += ForwardHelper.colorRed("用在本软件中注册的会员账号代表具体的手机<br/><br/>");
        info += "客户端手机及分组，在本软件的【系统】中进行维护" + ForwardHelper.wrapBold("分发内容") + "指定要分发哪些发圈素材给其它手机";
        ForwardHelper.showTitledAlert(this, "定时说明", info);
    }

    private void moveToBottom() {
        List<String> selList = getSelectedAlbums();
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要移动的素材");
            return;
        }
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要移动的素材");
            return;
        }
        // Each selected path is removed and appended in top-to-bottom order, so the block keeps
        // its order at the end: [A,B,C,D] with A and C selected becomes [B,D,A,C].
        for (int i = 0; i < selList.size(); i++) {
            this.currentTimer.items.remove(selList.get(i));
            this.currentTimer.items.add(selList.get(i));
        }
        // Passing null means the reloaded list gets no checks set from here, unlike after moveUp
        // and moveDown.
        loadAlbums(null);
    }

    private void moveToTop() {
        List<String> selList = getSelectedAlbums();
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要移动的素材");
            return;
        }
        // Walking from the last selected path back and inserting each at 0 keeps their relative
        // order: [A,B,C,D] with B and D selected becomes [B,D,A,C].
        for (int i = selList.size() - 1; i >= 0; i--) {
            this.currentTimer.items.remove(selList.get(i));
            this.currentTimer.items.add(0, selList.get(i));
        }
        loadAlbums(null);
    }

    private void moveUp() {
        List<String> selList = getSelectedAlbums();
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要移动的素材");
            return;
        }
        // minPos is the index in items of the topmost selected path; at 0 nothing can move higher.
        int minPos = 0;
        for (int i = 0; i < this.currentTimer.items.size(); i++) {
            if (this.currentTimer.items.get(i).equals(selList.get(0))) {
                minPos = i;
                break;
            }
        }
        if (minPos == 0) {
            ForwardHelper.showTitledAlert(this, "提示", "已在顶部，不能再上移！");
            return;
        }
        // Instead of moving each selected path, this takes out the one item above the block and
        // reinserts it after the block. For example, [A,B,C,D] with B and C selected gives minPos
        // 1; A is removed, leaving [B,C,D], then inserted at 1+2-1=2, giving [B,C,A,D]. The block
        // moves up by exactly one only when the selected rows are adjacent.
        String item = this.currentTimer.items.get(minPos - 1);
        this.currentTimer.items.remove(item);
        this.currentTimer.items.add(minPos + selList.size() - 1, item);
        // selList is passed on so the moved rows are checked again after the reload and the list
        // scrolls to them.
        loadAlbums(selList);
    }

    /**
     * Shows a cancelable progress dialog, then rebuilds the album rows on a new thread;
     * LoadFinishedUpdater dismisses the dialog and installs a new adapter. A non-null selList
     * names the paths to check again afterwards.
     */
    private void loadAlbums(List<String> selList) {
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setTitle("请稍候");
        this.loadingDialog.setMessage("正在加载...");
        this.loadingDialog.show();
        new Thread(new AlbumLoader(this, selList)).start();
    }

    /**
     * Sets every row to the given state; this does nothing until the first album load has created
     * the adapter.
     */
    private void setAllSelected(boolean allSelected) {
        if (this.albumAdapter == null) {
            return;
        }
        HashMap<Integer, Boolean> map = this.albumAdapter.getCheckedStates();
        for (int i = 0; i < map.size(); i++) {
            map.put(i, allSelected);
        }
        this.albumAdapter.notifyDataSetChanged();
        this.getSelectedAlbums();
    }

    /**
     * Hides all three panes and resets all three tab labels to white on dark grey, then shows the
     * chosen pane and inverts its label's colors. Any id other than lblBase or lblTo opens the
     * album pane.
     */
    private void switchTab(int id) {
        this.findViewById(R.id.csTo).setVisibility(View.GONE);
        this.findViewById(R.id.csBase).setVisibility(View.GONE);
        this.findViewById(R.id.csAlbum).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.lblBase)).setTextColor(Color.argb(255, 255, 255, 255));
        ((TextView) this.findViewById(R.id.lblBase)).setBackgroundColor(Color.argb(255, 48, 48, 48));
        ((TextView) this.findViewById(R.id.lblTo)).setTextColor(Color.argb(255, 255, 255, 255));
        ((TextView) this.findViewById(R.id.lblTo)).setBackgroundColor(Color.argb(255, 48, 48, 48));
        ((TextView) this.findViewById(R.id.lblAlbum)).setTextColor(Color.argb(255, 255, 255, 255));
        ((TextView) this.findViewById(R.id.lblAlbum)).setBackgroundColor(Color.argb(255, 48, 48, 48));
        if (id == R.id.lblBase) {
            this.findViewById(R.id.csBase).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.lblBase)).setTextColor(Color.argb(255, 48, 48, 48));
            this.findViewById(R.id.lblBase).setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else if (id == R.id.lblTo) {
            this.findViewById(R.id.csTo).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.lblTo)).setTextColor(Color.argb(255, 48, 48, 48));
            this.findViewById(R.id.lblTo).setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            this.findViewById(R.id.csAlbum).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.lblAlbum)).setTextColor(Color.argb(255, 48, 48, 48));
            this.findViewById(R.id.lblAlbum).setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

    private void removeSelectedGroups() {
        ListView lstGroups = (ListView) this.findViewById(R.id.lstGroup);
        SparseBooleanArray isSelected = lstGroups.getCheckedItemPositions();
        // keyAt returns an int, so remove drops a tag by position, not by value. Walking keys from
        // highest to lowest keeps lower positions valid while removing. These positions match tags
        // because refreshGroupList sorts tags and uses it directly as the adapter's list.
        for (int i = isSelected.size() - 1; i >= 0; i--) {
            if (isSelected.get(isSelected.keyAt(i))) {
                currentTimer.tags.remove(isSelected.keyAt(i));
            }
        }
        refreshGroupList();
    }

    /**
     * Works like removeSelectedGroups, but on member names in labels.
     */
    private void removeSelectedMembers() {
        ListView lstLabels = (ListView) this.findViewById(R.id.lstPerson);
        SparseBooleanArray isSelected = lstLabels.getCheckedItemPositions();
        for (int i = isSelected.size() - 1; i >= 0; i--) {
            if (isSelected.get(isSelected.keyAt(i))) {
                currentTimer.labels.remove(isSelected.keyAt(i));
            }
        }
        refreshMemberList();
    }

    /**
     * Removes each selected path from items by value, then reloads without restoring any checks.
     */
    private void removeSelectedAlbums() {
        List<String> selList = getSelectedAlbums();
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要删除的素材");
            return;
        }
        for (String file : selList) {
            this.currentTimer.items.remove(file);
        }
        loadAlbums(null);
    }

    private void moveDown() {
        List<String> selList = getSelectedAlbums();
        if (selList.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要移动的素材");
            return;
        }
        // maxPos is the index of the bottommost selected path; when it is last in items nothing
        // can move lower.
        int maxPos = 0;
        for (int i = 0; i < this.currentTimer.items.size(); i++) {
            if (this.currentTimer.items.get(i).equals(selList.get(selList.size() - 1))) {
                maxPos = i;
                break;
            }
        }
        if (maxPos == this.currentTimer.items.size() - 1) {
            ForwardHelper.showTitledAlert(this, "提示", "已在底部，不能再下移！");
            return;
        }
        // Mirrors moveUp by reinserting the item below the block in front of it. For example,
        // [A,B,C,D] with B and C selected gives maxPos 2; D is removed, leaving [A,B,C], then
        // inserted at 2-2+1=1, giving [A,D,B,C].
        String item = this.currentTimer.items.get(maxPos + 1);
        this.currentTimer.items.remove(item);
        this.currentTimer.items.add(maxPos - selList.size() + 1, item);
        loadAlbums(selList);
    }

    private void refreshGroupList() {
        // Sorts tags in place before wrapping it, so list positions equal tag indexes; the remove
        // and click handlers depend on that.
        Collections.sort(this.currentTimer.tags);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, this.currentTimer.tags);
        this.groupListView.setAdapter(arrayAdapter);
    }

    private void refreshMemberList() {
        // Sorts labels the same way so member list positions equal label indexes for
        // removeSelectedMembers.
        Collections.sort(this.currentTimer.labels);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, this.currentTimer.labels);
        this.memberListView.setAdapter(arrayAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing, and data is read only after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALLALBUM) {
            // Picked album paths are appended in the order returned, skipping any already in
            // items.
            ArrayList<String> selected = data.getStringArrayListExtra("Albums");
            for (String item : selected) {
                if (!this.currentTimer.items.contains(item)) {
                    this.currentTimer.items.add(item);
                }
            }
            this.loadAlbums(null);
        } else if (requestCode == REQUEST_ALLFOLDER) {
            // The folder picker's result opens the album picker for that folder, whose answer
            // comes back under REQUEST_ALLALBUM.
            String folderPath = data.getStringExtra("Folder");
            Intent intent = new Intent(this, PickAlbum.class);
            intent.putExtra("FolderPath", folderPath);
            intent.putExtra("OpType", 3);
            startActivityForResult(intent, REQUEST_ALLALBUM);
        } else if (requestCode == REQUEST_GETGROUPS) {
            // Group names are merged without duplicates, and refreshGroupList then sorts them.
            ArrayList<String> names = data.getStringArrayListExtra("Seled");
            for (String name : names) {
                if (!currentTimer.tags.contains(name)) {
                    currentTimer.tags.add(name);
                }
            }
            refreshGroupList();
        } else if (requestCode == REQUEST_GETMEMBERS) {
            ArrayList<String> names = data.getStringArrayListExtra("Seled");
            for (String name : names) {
                if (!currentTimer.labels.contains(name)) {
                    currentTimer.labels.add(name);
                }
            }
            refreshMemberList();
        }
    }

    @Override
    public void onClick(View v) {
        // Every action that changes the timer first checks editable; tab switches, select all,
        // invert, help and close also work in view mode.
        if (v.getId() == R.id.lblBase || v.getId() == R.id.lblTo || v.getId() == R.id.lblAlbum) {
            switchTab(v.getId());
        } else if (v.getId() == R.id.btnAddAlbum) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            startActivityForResult(new Intent(this, SelFolder.class), REQUEST_ALLFOLDER);
        } else if (v.getId() == R.id.btnDelAlbum) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.removeSelectedAlbums();
        } else if (v.getId() == R.id.lblSelAll) {
            this.setAllSelected(true);
        } else if (v.getId() == R.id.lblSelRev) {
            this.invertSelection();
        } else if (v.getId() == R.id.lblAdd) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            startActivityForResult(new Intent(this, SelFolder.class), REQUEST_ALLFOLDER);
        } else if (v.getId() == R.id.lblTop) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.moveToTop();
        } else if (v.getId() == R.id.lblBottom) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.moveToBottom();
        } else if (v.getId() == R.id.lblUp) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.moveUp();
        } else if (v.getId() == R.id.lblDown) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.moveDown();
        } else if (v.getId() == R.id.btnAddGrp) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            // The current tags go out under the key "Seled", the same key that onActivityResult
            // reads the picker's result from.
            Intent intent = new Intent(this, SelGrpMem.class);
            intent.putExtra("SelType", "Groups");
            intent.putStringArrayListExtra("Seled", this.currentTimer.tags);
            startActivityForResult(intent, REQUEST_GETGROUPS);
        } else if (v.getId() == R.id.btnDelGrp) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.removeSelectedGroups();
        } else if (v.getId() == R.id.btnAddPer) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            Intent intent = new Intent(this, SelGrpMem.class);
            intent.putExtra("SelType", "Members");
            intent.putStringArrayListExtra("Seled", this.currentTimer.labels);
            startActivityForResult(intent, REQUEST_GETMEMBERS);
        } else if (v.getId() == R.id.btnDelPer) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            this.removeSelectedMembers();
        } else if (v.getId() == R.id.btnSave) {
            if (!editable) {
                ForwardHelper.showAlert(this, "已发布的定时，不能修改，只能查看！");
                return;
            }
            saveTimer();
        } else if (v.getId() == R.id.btnClose) {
            // Close also reports RESULT_OK, without saving anything.
            this.setResult(RESULT_OK);
            this.finish();
        } else if (v.getId() == R.id.btnHelp) {
            showHelp();
        }
    }
}
