/*
 * Shows the album folders of one directory as a checkable list and runs album actions on them:
 * filtering, reordering by renaming numbered folders, creating, editing, copying, exporting,
 * uploading and handing albums to an accessibility service for forwarding. refreshAlbums shows a
 * progress dialog and starts a ReloadTask on a worker thread, while reloadList rebuilds
 * shownAlbums from albums and creates a fresh AlbumAdapter, whose checked-state index i stands for
 * shownAlbums.get(i). Sub-screens are opened with startActivityForResult and answer through
 * onActivityResult by request code. Worker threads report back through handler, which runs on the
 * main thread, and forwarding state is shared through static fields of ForwardHelper such as
 * actionCode, shareMode, floatingLabel and halfAutoAlbums.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import com.jd.onekey.util.AlbumUtil;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import album.AlbumAdapter;
import album.AlbumItem;

import app.forward.AlbumSync;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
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
 * Serves as the click listener for the labels registered in initViews, so the single onClick
 * method dispatches every such tap by view id.
 */
public class FriendAlbum extends BaseActivity implements View.OnClickListener {


    /**
     * Folder taken from the "Path" extra. Its suffix ("archive", "receive"), or whether it lies
     * under the cloud folder, decides which buttons initViews shows, and new album folders are
     * created directly beneath it.
     */
    String albumDir;
    /**
     * Path of the album last chosen by edit, insert or 9-grid conversion; reloadList scrolls to
     * the shown item whose path matches it, ignoring case.
     */
    private String selPath=null;
    Handler handler;
    /**
     * Unfiltered album list. reloadList copies it into shownAlbums on every filter pass and
     * replaces it with an empty list if it is still null.
     */
    List<AlbumItem> albums;
    /**
     * Filtered list behind the adapter. Every selection loop maps adapter checked-state index i to
     * shownAlbums.get(i), so the two must be rebuilt together.
     */
    private List<AlbumItem> shownAlbums;
    /**
     * Recreated on each reloadList call, so all check marks are dropped on reload except the one
     * index that reloadList is told to re-check.
     */
    private AlbumAdapter adapter;
    /**
     * Written on the UI thread in onDestroy and read by the polling thread in waitForService;
     * volatile makes the new value visible to that loop.
     */
    private volatile boolean destroyed = false;
    private RadioButton dateTodayRadio, dateAllRadio;
    private EditText keyEdit;
    private String teamId;
    /**
     * Category substrings returned by the filter screen (request code 3). Empty means no category
     * filter; otherwise an album must contain at least one of them.
     */
    private ArrayList<String> typeFilters = new ArrayList<>();
    private CheckBox broadcastCheck,reuseCheck;
    ProgressBar progressBar;
    TextView upInfoLabel;
    LinearLayout progressLayout;
    ProgressDialog progressDialog;
    private ListView albumList;

    private TextView selectCancelLabel, selectReverseLabel, selectAllLabel, sendLabel, sendVideoLabel,
            uploadLabel, setTitleLabel, downloadLabel, createLabel, houseLabel, editLabel, deleteLabel, copyLabel, moveLabel,
            topLabel, bottomLabel, upLabel, downLabel, toTopLabel, toBottomLabel, countLabel, replaceLabel,lbl9Label;
    private Button typeButton;
    private TextView promptLabel,seeRangeLabel,insertLabel;

    /**
     * Debounce flag: once a click is accepted, onClick ignores further clicks for 1000 ms, except
     * the reuse checkbox.
     */
    boolean clickBusy = false;
    /**
     * From the "AlbumType" extra, default 1. Type 1 hides upload and download and keeps the export
     * label; any other value does the opposite.
     */
    int albumType=1;
    /**
     * True when albumDir ends with "archive"; passed to each new AlbumAdapter.
     */
    boolean archiveMode=false;

    /**
     * Order matters: the layout must be set before applyLayoutStyle looks views up, and the intent
     * extras must be read before initViews, which uses albumDir and albumType to decide
     * visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_album);

        ForwardHelper.applyFullScreen(this);

        applyLayoutStyle();

        // Forces the font scale back to 1 so the system font size does not enlarge this layout.
        // Skipped when the activity is restored from a saved state.
        if (savedInstanceState==null){
            Configuration conf = new Configuration(getResources().getConfiguration());
            conf.fontScale = (float)1;
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }

        // The intent must carry "Path", since endsWith is called on it right away.
        albumDir = getIntent().getStringExtra("Path");
        teamId = getIntent().getStringExtra("TeamId");
        albumType = getIntent().getIntExtra("AlbumType",1);
        if (this.albumDir.endsWith("archive")){
            archiveMode=true;
        }

        initViews();
    }

    /**
     * New album folders are named with the current epoch milliseconds, so names stay numeric and
     * moveToTop and moveToBottom can parse them as a long. AddAlbum returns on request code 0,
     * which reloads the list on RESULT_OK.
     */
    private void createAlbum() {
        String path = this.albumDir + "/" +(new Date().getTime());

        Intent intent = new Intent(this, AddAlbum.class);
        intent.putExtra("Path",path);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends every selected path to the Replace screen; a RESULT_OK on request code 0 reloads the
     * list.
     */
    private void replaceAlbum(){
        ArrayList<String> paths = getSelectedPaths();
        if (paths.size()==0){
            ForwardHelper.showTitledAlert(this,"提示","请选择要进行替换的相册！");
            return;
        }

        Intent intent = new Intent(this, Replace.class);
        intent.putStringArrayListExtra("Paths", paths);
        startActivityForResult(intent, 0);
    }

    /**
     * Requires exactly one checked album. Check marks are cleared before launch, and selPath lets
     * reloadList scroll back to the edited album after request code 0 returns.
     */
    private void editAlbum() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择要编辑的相册！");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","每次只能编辑一个相册！");
            return;
        }

        setAllChecked(false);
        this.selPath = paths.get(0);

        Intent intent = new Intent(this, AddAlbum.class);
        intent.putExtra("Path",selPath);
        startActivityForResult(intent, 0);
    }

    /**
     * First step of the upload chain: the folder picker answers on 106, onActivityResult then
     * opens PickAlbum with that folder, and PickAlbum's answer on 102 starts uploadAlbums with
     * teamId.
     */
    private void chooseUploadFolder(){

        Intent intent = new Intent(this, SelFolder.class);
        startActivityForResult(intent, 106);
    }

    /**
     * Besides collecting checked paths in list order, it updates the selection counter, which is
     * why several methods call it only for its side effect. For example, 2 checked out of 10 shown
     * gives "已选：2/10".
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }
        this.countLabel.setText("已选：" + paths.size() + "/" + this.shownAlbums.size());
        return paths;
    }

    /**
     * The current filters are passed along so the picker can start from them; the result on
     * request code 3 replaces typeFilters and refilters the list.
     */
    private void openTypeFilter() {

        Intent intent = new Intent(this, SetLookRange.class);
        intent.putExtra("Type", "LabelFilter");
        intent.putStringArrayListExtra("Types", typeFilters);
        startActivityForResult(intent, 3);
    }

    /**
     * Stops any running accessibility service instance first (disableSelf on API 24 and later,
     * stopSelf before that) and drops the reference. It then needs overlay permission, refreshes
     * the licence at most once an hour in the background, and finally loads the checked albums
     * into the shared halfAutoAlbums list.
     */
    private void startHalfAuto(){
        if (ForwardHelper.accessService != null) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ForwardHelper.accessService.disableSelf();
        } else {
            ForwardHelper.accessService.stopSelf();
        }

        ForwardHelper.accessService = null;
    }

        ForwardHelper.floatingLabel= "半自动";
        ForwardHelper.actionCode=56;

        if (!Settings.canDrawOverlays(this)) {
        ForwardHelper.showOverlayPermissionDialog(this);
        return;
    }

        ForwardHelper.updateFloatingView(true);

        // 3600 * 1000 ms is one hour. The licence is looked up again only when the last check is
        // at least that old, and the lookup runs on its own thread so the UI does not wait for the
        // network.
        long grantCheckTime = ForwardHelper.getGrantCheckTime();

        if (new Date().getTime() - grantCheckTime >= 3600 * 1000) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LicenseInfo appConfig = ForwardHelper.getTaskSettings();
                    if (appConfig == null) return;

                    String configAppId = ForwardHelper.getTaskSettings().appId;
                    LicenseInfo sale = SaleService.getSaleById(configAppId);
                    if (sale != null) {
                        ForwardHelper.saveAppConfig(sale);
                        ForwardHelper.checkRegistration(FriendAlbum.this, false);
                    }
                } catch (Exception ex) {
                    LogUtil.err(ex);
                }
            }
        }).start();
    }

        // halfAutoAlbums is a shared static list. It is cleared and refilled with the selected
        // album paths, and the label then shows how many remain.
        ForwardHelper.halfAutoAlbums.clear();

        for (int i = 0; i < this.adapter.getCheckedStates().size(); i++) {
        if (this.adapter.getCheckedStates().get(i)) {
            ForwardHelper.halfAutoAlbums.add(this.shownAlbums.get(i).getPath());
        }
    }
        if (ForwardHelper.halfAutoAlbums.isEmpty()) {
        ForwardHelper.showTitledAlert(this, "提示", "请选择要发圈的相册！");
        return;
    }

        // Shows the number of queued albums on the floating view; for example, three checked
        // albums give "剩余3".
        ForwardHelper.floatingLabel= "剩余" + ForwardHelper.halfAutoAlbums.size();
        ForwardHelper.updateFloatingView(true);
    }

    private void initViews() {

        // Created while onCreate runs on the main thread, so the callback runs on the UI thread
        // and may touch views. arg1 selects the event and arg2 carries a total or a current count.
        // Returning false lets the Handler fall through to its own handleMessage as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Download finished: hides the progress row and reloads. If msg.obj is set, its
                // text is shown as an alert.
                if (msg.arg1 == Constant.Message.DOWNFINISHED) {
                    progressLayout.setVisibility(View.GONE);
                    refreshAlbums(0,-1);
                    if (msg.obj !=null) ForwardHelper.showAlert(FriendAlbum.this,msg.obj.toString());
                } else if (msg.arg1==Constant.Message.DOWNBEGIN) {
                    progressLayout.setVisibility(View.VISIBLE);
                    upInfoLabel.setText("正在下载：0/"+msg.arg2);
                    progressBar.setMax(msg.arg2);
                    progressBar.setProgress(0);
                } else if (msg.arg1==Constant.Message.CLEARBEGIN) {
                    progressLayout.setVisibility(View.VISIBLE);
                    upInfoLabel.setText("正在删除今天以前的云相册：0/"+msg.arg2);
                    progressBar.setMax(msg.arg2);
                    progressBar.setProgress(0);
                } else if (msg.arg1==Constant.Message.CLEARING) {
                    upInfoLabel.setText("正在删除以前的云相册："+msg.arg2+"/"+progressBar.getMax());
                    progressBar.setProgress(msg.arg2);
                } else if (msg.arg1==Constant.Message.DOWNING) {
                    upInfoLabel.setText("正在下载："+msg.arg2+"/"+progressBar.getMax());
                    progressBar.setProgress(msg.arg2);
                } else if (msg.arg1 == Constant.Message.UNZIPING) {
                    upInfoLabel.setText("正在解压："+msg.arg2+"/"+progressBar.getMax());
                    progressBar.setProgress(msg.arg2);
                } else if (msg.arg1==Constant.Message.NOTODOWN) {
                    progressLayout.setVisibility(View.GONE);
                    ForwardHelper.showTitledAlert(FriendAlbum.this, "提示",  "没有待下载的相册！");
                } else if (msg.arg1==1) {
                    Toast.makeText(FriendAlbum.this, "正在删除选定的相册！", Toast.LENGTH_LONG).show();
                } else if (msg.arg1==2) {
                    ForwardHelper.showTitledAlert(FriendAlbum.this, "提示", "相册已删除！");
                } else if (msg.arg1==3) {
                    ForwardHelper.accessService.stopForward();
                    ForwardHelper.showTitledAlert(FriendAlbum.this, "提示", "没选择微信，转发终止！");
                }
                return false;
            }
        });

        albumList = findViewById(R.id.lstAlbum);
        progressBar = findViewById(R.id.progressBar);
        progressLayout = findViewById(R.id.ll);
        upInfoLabel = findViewById(R.id.lblUpInfo);

        houseLabel = findViewById(R.id.lblHouse);
        houseLabel.setOnClickListener(this);

        createLabel = findViewById(R.id.lblCreate);
        createLabel.setOnClickListener(this);

        editLabel = findViewById(R.id.lblEdit);
        editLabel.setOnClickListener(this);

        deleteLabel = findViewById(R.id.lblDelete);
        deleteLabel.setOnClickListener(this);

        selectAllLabel = findViewById(R.id.lblSelAll);
        selectAllLabel.setOnClickListener(this);

        selectReverseLabel = findViewById(R.id.lblSelRev);
        selectReverseLabel.setOnClickListener(this);

        selectCancelLabel = findViewById(R.id.lblSelCancel);
        selectCancelLabel.setOnClickListener(this);

        sendLabel = findViewById(R.id.lblSend);
        sendLabel.setOnClickListener(this);
        findViewById(R.id.lblSendDy).setOnClickListener(this);

        sendVideoLabel = findViewById(R.id.lblSendVedio);
        sendVideoLabel.setOnClickListener(this);

        downloadLabel = findViewById(R.id.lblDownload);
        downloadLabel.setOnClickListener(this);
        uploadLabel = findViewById(R.id.lblUpload);
        uploadLabel.setOnClickListener(this);

        findViewById(R.id.lblShow).setOnClickListener(this);

        // Local albums (type 1) can only be exported; other types get upload and download in place
        // of export.
        if (this.albumType==1){
            this.uploadLabel.setVisibility(View.GONE);
            this.downloadLabel.setVisibility(View.GONE);
        }else{
            findViewById(R.id.lblShow).setVisibility(View.GONE);
            this.uploadLabel.setVisibility(View.VISIBLE);
            this.downloadLabel.setVisibility(View.VISIBLE);
        }


        // App types 2 and 4 relabel upload and download with team wording.
        if (ForwardHelper.appType == 4 || ForwardHelper.appType == 2) {
            this.downloadLabel.setText("刷新团队相册");
            this.uploadLabel.setText("上传到团队");
        }

        setTitleLabel = findViewById(R.id.lblSetTitle);
        setTitleLabel.setOnClickListener(this);

        dateAllRadio = findViewById(R.id.rdoDateAll);
        dateAllRadio.setOnClickListener(this);

        dateTodayRadio = findViewById(R.id.rdoDateToday);
        dateTodayRadio.setOnClickListener(this);

        this.keyEdit = findViewById(R.id.txtKey);
        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit refilters through reloadList(-1), which builds a new adapter and so
            // clears every check mark.
            @Override
            public void afterTextChanged(Editable s) {
                reloadList(-1);
            }
        });

        // The first matching branch wins. An archive folder shows create and hides favourite and
        // download even if it lies under the cloud folder; a receive folder hides upload; any
        // other folder outside the cloud folder hides download.
        String cloudDir = FileUtil.getFolder("cloud");
        if (this.albumDir.endsWith("archive")) {
            this.houseLabel.setVisibility(View.GONE);
            this.downloadLabel.setVisibility(View.GONE);
            this.createLabel.setVisibility(View.VISIBLE);
        } else if (this.albumDir.endsWith("receive")) {
            this.uploadLabel.setVisibility(View.GONE);
        } else if (!this.albumDir.startsWith(cloudDir)) {
            this.downloadLabel.setVisibility(View.GONE);
        }

        topLabel = findViewById(R.id.lblTop);
        topLabel.setOnClickListener(this);

        upLabel = findViewById(R.id.lblUp);
        upLabel.setOnClickListener(this);

        downLabel = findViewById(R.id.lblDown);
        downLabel.setOnClickListener(this);

        bottomLabel = findViewById(R.id.lblBottom);
        bottomLabel.setOnClickListener(this);

        toTopLabel = findViewById(R.id.lblToTop);
        toTopLabel.setOnClickListener(this);

        toBottomLabel = findViewById(R.id.lblToBottom);
        toBottomLabel.setOnClickListener(this);

        countLabel = findViewById(R.id.lblCnt);

        replaceLabel = findViewById(R.id.lblReplace);
        replaceLabel.setOnClickListener(this);

        promptLabel = findViewById(R.id.lblPrompt);
        promptLabel.setOnClickListener(this);

        seeRangeLabel = findViewById(R.id.lblSeeRange);
        seeRangeLabel.setOnClickListener(this);

        // Legacy mode hides all three visibility actions (prompt, who can see, who cannot see).
        if (ForwardHelper.isLegacyMode()){
            this.promptLabel.setVisibility(View.GONE);
            this.seeRangeLabel.setVisibility(View.GONE);
            this.findViewById(R.id.lblNotSee).setVisibility(View.GONE);
        }

        typeButton = findViewById(R.id.btnType);
        typeButton.setOnClickListener(this);

        // On API 24 and lower, the prompt action is hidden as well.
        if (Build.VERSION.SDK_INT <= 24) {
            this.promptLabel.setVisibility(View.GONE);
        }
        // Mirrors the stored broadcast setting and writes it back on each click. sendSelected
        // reads it to decide whether the check marks survive a send.
        broadcastCheck = findViewById(R.id.chkBc);
        broadcastCheck.setChecked(ForwardHelper.isBcSelected());

        broadcastCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setBcSelected(broadcastCheck.isChecked());
            }
        });

        this.lbl9Label = findViewById(R.id.lbl9);
        this.lbl9Label.setOnClickListener(this);

        copyLabel = findViewById(R.id.lblCopy);
        copyLabel.setOnClickListener(this);

        moveLabel = findViewById(R.id.lblMove);
        moveLabel.setOnClickListener(this);

        insertLabel = findViewById(R.id.lblInsert);
        insertLabel.setOnClickListener(this);

        // Batch interval editor. Blank text is ignored, so the field can be cleared while typing.
        // A value of 0 or less, or text such as "abc" that fails to parse, shows an alert and
        // keeps the old saved value. A valid value such as "30" is committed synchronously to the
        // app-package preferences under "BatchInterval".
        EditText txtInterval = findViewById(R.id.txtInterval);
        txtInterval.setText("" + ForwardHelper.getBatchInterval());
        txtInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.toString().equals("")) {
                        return;
                    }
                    int interval = Integer.parseInt(s.toString());
                    if (interval <= 0) {
                        ForwardHelper.showAlert(FriendAlbum.this,"请输入大于0的整数！");
                    } else {
                        SharedPreferences sp = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("BatchInterval", interval);
                        editor.commit();
                    }
                } catch (Exception ex) {

                    ForwardHelper.showAlert(FriendAlbum.this,"请输入大于0的整数！");
                }
            }
        });

        // Virtual listings with these names hide the date-range group, insert and create.
        if (albumDir.equals("JdTodayAlbums") || albumDir.equals("JdLastetAlbums")){
            findViewById(R.id.grpRange).setVisibility(View.GONE);
            insertLabel.setVisibility(View.GONE);
            createLabel.setVisibility(View.GONE);

        }

        // App types 2 and 4 have no video send.
        if (ForwardHelper.appType == 2 || ForwardHelper.appType == 4) {
            sendVideoLabel.setVisibility(View.GONE);
        }

        findViewById(R.id.lblNotSee).setOnClickListener(this);

        findViewById(R.id.lblHalfAuto).setOnClickListener(this);

        findViewById(R.id.lblHalfHelp).setOnClickListener(this);

        // When reuse is on, the who-can-see and who-cannot-see actions are hidden, matching
        // onReuseToggled. Clicks on this box go through onClick but bypass the debounce.
        this.reuseCheck = findViewById(R.id.chkReuse);
        this.reuseCheck.setOnClickListener(this);
        this.reuseCheck.setChecked(ForwardHelper.isReUse());

        if (this.reuseCheck.isChecked()){
            findViewById(R.id.lblNotSee).setVisibility(View.GONE);
            findViewById(R.id.lblSeeRange).setVisibility(View.GONE);
        }

        // Runs last because it may post a refresh that needs every view above to be bound.
        waitForService();
    }

    /**
     * Inserts a new album after the single checked one by renumbering its group of siblings. The
     * group is every album whose path starts with parent + "/" + base name, where the base is the
     * folder name before its first "-", in the order the albums appear in albums. The albums after
     * the selected one are shifted up one suffix, and AddAlbum then creates the freed name.
     */
    private void insertAlbum() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择插入位置（在选择位置之后插入）！");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","只能选择一个插入位置！");
            return;
        }

        setAllChecked(false);
        this.selPath = paths.get(0);

        int idx=-1;
        for (int i = this.albums.size() - 1; i >= 0; i--) {
            if (this.albums.get(i).getPath().equals(selPath)) {
                idx=i;
                break;
            }
        }

        List<String> pathList = new ArrayList<>();
        File selFolder=new File(selPath);
        String alName=selFolder.getName();
        if (alName.contains("-")){
            alName=alName.substring(0,alName.indexOf("-"));
        }


        for (int i = 0; i < this.albums.size(); i++) {
            String path= this.albums.get(i).getPath();

            // Prefix match on the base name. With base "1000", the paths "1000", "1000-1" and
            // "1000-2" all join the group.
            if (path.startsWith(selFolder.getParent()+"/"+alName)){
                pathList.add(this.albums.get(i).getPath());
            }
        }

        int idx2=-1;
        for (int i = pathList.size() - 1; i >= 0; i--) {
            if (pathList.get(i).equals(selPath)) {
                idx2=i;
                break;
            }
        }

        // Shift the following albums of the same group up by one suffix to make room
        for (int i=pathList.size()-1;i>idx2;i--){
            File f = new File(pathList.get(i));
            if (!f.exists()) continue;
            File f2=new File(f.getParent()+"/"+alName+"-"+(i+1));
            if (!f2.exists()){
                f.renameTo(f2);
            }
        }

        String path= FileUtil.getParentPath(selPath) +"/"+alName+"-"+(idx2+1);

        Intent intent = new Intent(this, AddAlbum.class);
        intent.putExtra("Path",path);
        startActivityForResult(intent, 0);
    }


    /**
     * Renames each checked album to a number below the last shown album's number, then moves it to
     * the end of shownAlbums with its new path before reloading. The last shown name, up to any
     * "-", must parse as a long, or parseLong throws.
     */
    private void moveToBottom() {
        List<String> paths = getSelectedPaths();

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        String firstPath = this.shownAlbums.get(this.shownAlbums.size()-1).getPath();
        File f = new File(firstPath);

        String oriname=f.getName();
        if (oriname.contains("-")){
            oriname=oriname.substring(0,oriname.indexOf("-"));
        }

        long lowMinute = Long.parseLong(oriname);

        // Folder names are numbers; renaming below the last one moves the album to the end
        for (String p : paths) {
            String newPath;
            do {
                // Steps down 100 at a time until a name is free. With the last shown album at 5000
                // and two albums checked, the first becomes 4900 and the second 4800, unless those
                // names already exist.
                newPath = f.getParent() + "/" + (lowMinute -= 100);
            } while (new File(newPath).exists());
            f = new File(p);
            f.renameTo(new File(newPath));
            // Finds the in-memory item for the old path, so the list order and the item's path
            // match the renamed folder until the reload finishes.
            AlbumItem ai = null;
            for (AlbumItem a : shownAlbums) {
                if (a.getPath().equals(p)) {
                    ai = a;
                }
            }
            shownAlbums.remove(ai);
            shownAlbums.add(ai);
            ai.setPath(newPath);
        }

        refreshAlbums(0,-1);

    }

    /**
     * Swaps the single checked album with the one below it. It refuses more than one checked album
     * (clearing the checks), and shows a toast when the album is already last.
     */
    private void moveDown() {
        List<String> paths = getSelectedPaths();

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","每次只能移动一个相册");
            setAllChecked(false);
            return;
        }

        int idx = -1;
        for (int i = 0; i < this.shownAlbums.size(); i++) {
            if (this.shownAlbums.get(i).getPath().equals(paths.get(0))) {
                idx = i;
                break;
            }
        }

        if (idx == (this.shownAlbums.size() - 1)) {
            Toast.makeText(this, "已经是最后一个！", Toast.LENGTH_SHORT).show();
            return;
        }

        // idx now points at the neighbour below. Its index is also handed to refreshAlbums as
        // selectIdx, which is where the moved album sits after the swap.
        idx++;
        File f1 = new File(this.shownAlbums.get(idx).getPath());
        String path1=this.shownAlbums.get(idx).getPath();
        File f2 = new File(paths.get(0));
        String path2=paths.get(0);

        // Swap the two folders through a temporary name
        String temp= f1.getParent()+"/"+(new Date().getTime());
        // Three renames are needed because the target names are occupied: neighbour to the
        // temporary name, selected album to the neighbour's old path, then temporary to the
        // selected album's old path.
        f1.renameTo(new File(temp));

        f2.renameTo(new File(path1));
        File f3=new File(temp);
        f3.renameTo(new File(path2));

        refreshAlbums(0,idx);
    }

    /**
     * Mirror of moveToBottom. New names count up from the first shown album's number in steps of
     * 100, skipping names that exist. The first shown name must parse as a long.
     */
    private void moveToTop() {
        List<String> paths = getSelectedPaths();

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        String firstPath = this.shownAlbums.get(0).getPath();
        File f = new File(firstPath);

        String oriname=f.getName();
        if (oriname.contains("-")){
            oriname=oriname.substring(0,oriname.indexOf("-"));
        }

        long highMinute = Long.parseLong(oriname);

        // Reversed so the relative order survives. With the first shown album at 5000 and A above
        // B both checked, B becomes 5100 and A 5200, and inserting each at index 0 leaves A above
        // B at the top.
        Collections.reverse(paths);
        for (String p : paths) {
            String newPath;
            do {
                newPath = f.getParent() + "/" + (highMinute += 100);
            } while (new File(newPath).exists());
            f = new File(p);
            f.renameTo(new File(newPath));
            AlbumItem ai = null;
            for (AlbumItem a : shownAlbums) {
                if (a.getPath().equals(p)) {
                    ai = a;
                }
            }
            shownAlbums.remove(ai);
            shownAlbums.add(0, ai);
            ai.setPath(newPath);
        }

        refreshAlbums(0,-1);

    }

    /**
     * Mirror of moveDown. It swaps the single checked album with the one above it through a
     * temporary name and refuses when the album is already first.
     */
    private void moveUp() {
        List<String> paths = getSelectedPaths();

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","每次只能移动一个相册");
            setAllChecked(false);
            return;
        }

        int idx = -1;
        for (int i = 0; i < this.shownAlbums.size(); i++) {
            if (this.shownAlbums.get(i).getPath().equals(paths.get(0))) {
                idx = i;
                break;
            }
        }

        if (idx == 0) {
            Toast.makeText(this, "已经是第一个！", Toast.LENGTH_SHORT).show();
            return;
        }

        idx--;
        File f1 = new File(this.shownAlbums.get(idx).getPath());
        String path1=this.shownAlbums.get(idx).getPath();
        File f2 = new File(paths.get(0));
        String path2=paths.get(0);

        String temp= f1.getParent()+"/"+(new Date().getTime());
        f1.renameTo(new File(temp));

        f2.renameTo(new File(path1));
        File f3=new File(temp);
        f3.renameTo(new File(path2));

        refreshAlbums(0,idx);
    }

    /**
     * Destination 1 (the plain send label) forwards straight away. Otherwise it asks how music is
     * chosen: 0 none, 1 automatic, and 2 manual, which is offered only when exactly one album is
     * checked. Each choice is stored through setVideoMusic before sendSelected runs.
     */
    private void chooseBgmMode() {

        int sendType=ForwardHelper.getTransDestination();

        if (sendType==1) {
            sendSelected();
        }else{
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
                if (adapter.getCheckedStates().get(i)) {
                    paths.add(this.shownAlbums.get(i).getPath());
                }
            }

            String msg = ForwardHelper.wrapValue("<br/>配乐模式选择仅对图片有效！");
            // Built on the application context, so the window must be set to an overlay type
            // before show: TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT below it.
            // The overlay permission checked in the send methods allows this.
            AlertDialog.Builder adb = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd).setTitle("请选择配乐模式").setMessage(ForwardHelper.fromHtml(msg))
                .setNegativeButton("没有配乐", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ForwardHelper.setVideoMusic(0);
                        sendSelected();
                    }
                })
                .setPositiveButton("自动选择配乐", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ForwardHelper.setVideoMusic(1);
                        sendSelected();
                    }
                });

                if (paths.size() == 1) {
                    adb.setNeutralButton("手动选择配乐", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForwardHelper.setVideoMusic(2);
                            sendSelected();
                        }
                    });
                }

                adb.setCancelable(true);
                AlertDialog dlg = adb.create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dlg.show();
                ForwardHelper.applyDialogTextStyle(dlg);
        }
    }


    /**
     * Flips the keys 0..size-1 in place, which assumes the adapter keeps one entry per row
     * starting at 0, then redraws and refreshes the counter. It does nothing before the first
     * reload has created an adapter.
     */
    private void invertSelection() {

        if (adapter == null) return;

        HashMap<Integer, Boolean> states = adapter.getCheckedStates();
    
        for (int i = 0; i < states.size(); i++) {
            states.put(i, !states.get(i));
        }
        adapter.notifyDataSetChanged();
        getSelectedPaths();
    }

    /**
     * Extends one checked album down to the end of the list. With 10 rows and row 6 checked, the
     * loop checks rows 9, 8 and 7 and stops at 6, leaving rows 6 to 9 checked.
     */
    private void selectAboveLast() {
        List<String> paths = getSelectedPaths();
        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","只能指定一个相册");
            setAllChecked(false);
            return;
        }

        // Check every album from the bottom up to the selected one
        HashMap<Integer, Boolean> states = adapter.getCheckedStates();
        for (int i = adapter.getCheckedStates().size() - 1; i >= 0; i--) {
            if (adapter.getCheckedStates().get(i)) {
                break;
            } else {
                states.put(i, true);
            }
        }

        adapter.notifyDataSetChanged();
        getSelectedPaths();
    }

    /**
     * Extends one checked album up to the start of the list. With row 3 checked, rows 0, 1 and 2
     * are checked and the loop stops at 3, leaving rows 0 to 3 checked.
     */
    private void selectFromTop() {

        List<String> paths = getSelectedPaths();
        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择相册");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","只能指定一个相册");
            setAllChecked(false);
            return;

        }

        // Check every album from the top down to the selected one
        HashMap<Integer, Boolean> states = adapter.getCheckedStates();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                break;
            } else {
                states.put(i, true);
            }
        }

        adapter.notifyDataSetChanged();
        getSelectedPaths();
    }

    /**
     * Checks run in this order: overlay permission, then isAccessibilityOn, then member notice.
     * Each failure stops before any album is read. The overlay check matters because the dialogs
     * below use an application context with an overlay window type.
     */
    private void sendSingle() {

        // The label and a default batch code are set before any check, so the floating view
        // already shows this action if the user is sent off to grant permission.
        ForwardHelper.floatingLabel = "单个转发";
        ForwardHelper.actionCode =Constant.OpType.OPJDBATCH;

        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }

        ForwardHelper.updateFloatingView(false);

        if (ForwardHelper.isAccessibilityOn() == false) {
            showAccessibilityDialog();
            return;
        }

        if (!TextUtils.isEmpty(ForwardHelper.getMemberNotice())){
            ForwardHelper.showTitledAlert(FriendAlbum.this,"提示", ForwardHelper.getMemberNotice());
            return;
        }

        long grantCheckTime = ForwardHelper.getGrantCheckTime();

        // Same hourly licence refresh as startHalfAuto: it runs only when the last check is at
        // least 3600 * 1000 ms old.
        if (new Date().getTime() - grantCheckTime >= 3600 * 1000) {
            // Check registration status in background; update config without blocking the UI
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LicenseInfo appConfig = ForwardHelper.getTaskSettings();
                        if (appConfig == null) {
                            return;
                        }

                        String configAppId = ForwardHelper.getTaskSettings().appId;
                        LicenseInfo sale = SaleService.getSaleById(configAppId);
                        if (sale != null) {
                            ForwardHelper.saveAppConfig(sale);
                            ForwardHelper.checkRegistration(FriendAlbum.this, false);
                        }
                    } catch (Exception ex) {
                        LogUtil.err(ex);
                    }
                }
            }).start();
        }

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (!paths.isEmpty()) {

            ForwardHelper.actionCode = paths.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;

            // Resets the target choice; showSendChoice sets it again when a second WeChat is
            // enabled.
            ForwardHelper.shareMode=-1;
            
            // Several albums can only be forwarded and published, so tran mode 1 is forced and the
            // forward/edit choice is skipped.
            if (paths.size() > 1) {
                ForwardHelper.setTranMode(1);
                ForwardHelper.actionCode = Constant.OpType.OPJDBATCH;
                showSendChoice();
                return;
            }

            ForwardHelper.actionCode = Constant.OpType.OPJDSINGLE;

            String msg= ForwardHelper.wrapBold("转发：")+"发送到朋友圈并自动发表<br/><br/>"
                    +ForwardHelper.wrapBold("编辑：")+"发送到朋友圈，不自动发表，可编辑文案等<br/><br/>"
                    + ForwardHelper.wrapValue("可能的问题：<br/>")+"转发后图片顺序不对，请在转发设置中切换 “图片选择模式”";

            AlertDialog.Builder adb = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setIcon(R.drawable.jd)
                    .setTitle("请选择").setMessage(ForwardHelper.fromHtml(msg))
                    .setPositiveButton("转发", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForwardHelper.setTranMode(1);
                            showSendChoice();
                        }
                    })
                    .setNegativeButton("编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Editing is refused while the saved index is 1, the two-WeChat
                            // setting named in the alert; otherwise tran mode 2 selects
                            // edit-before-publish.
                            if (ForwardHelper.getSavedIndex() == 1) {
                                ForwardHelper.showAlert(FriendAlbum.this,"两个微信都转发的情况下不能编辑！");
                            } else {
                                ForwardHelper.setTranMode(2);
                                showSendChoice();
                            }
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            adb.setCancelable(true);
            AlertDialog dlg = adb.create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dlg.show();
            ForwardHelper.applyDialogTextStyle(dlg);
        } else {
            ForwardHelper.showTitledAlert(this,"提示","请选择要转发的相册！");
        }
    }

    /**
     * Same gate sequence as sendSingle (overlay permission, accessibility service, member notice,
     * hourly licence refresh) under action code 55. It then asks whether the service should pick
     * random music and passes the checked paths with that flag to sendToDouyin.
     */
    private void sendDouyin(){

        ForwardHelper.actionCode =55;

        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }

        ForwardHelper.updateFloatingView(false);

        if (ForwardHelper.isAccessibilityOn() == false) {
            showAccessibilityDialog();
            return;
        }

        if (!TextUtils.isEmpty(ForwardHelper.getMemberNotice())){
            ForwardHelper.showTitledAlert(FriendAlbum.this,"提示", ForwardHelper.getMemberNotice());
            return;
        }

        long grantCheckTime = ForwardHelper.getGrantCheckTime();

        if (new Date().getTime() - grantCheckTime >= 3600 * 1000) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LicenseInfo appConfig = ForwardHelper.getTaskSettings();
                        if (appConfig == null) {
                            return;
                        }

                        String configAppId = ForwardHelper.getTaskSettings().appId;
                        LicenseInfo sale = SaleService.getSaleById(configAppId);
                        if (sale != null) {
                            ForwardHelper.saveAppConfig(sale);
                            ForwardHelper.checkRegistration(FriendAlbum.this, false);

                        }

                    } catch (Exception ex) {

                        LogUtil.err(ex);
                    }
                }
            }).start();
        }

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要发抖音的素材！");
            return;
        }

        String msg=ForwardHelper.wrapBold("是否自动选择随机音乐？<br/><br/>")+"1、小视频发抖音不选择随机音乐<br/><br/>2、图片发的抖音，可以从抖音随机选择音乐，也可以不选择音乐";

        AlertDialog.Builder adb = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("提示").setMessage(ForwardHelper.fromHtml(msg))
                .setPositiveButton("随机选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ForwardHelper.accessService.sendToDouyin(paths,true);
                    }
                })
        .setNegativeButton("无音乐", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ForwardHelper.accessService.sendToDouyin(paths,false);
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        adb.setCancelable(true);
        AlertDialog dlg = adb.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.show();
        ForwardHelper.applyDialogTextStyle(dlg);
    }

    // Apply the configured text style to the views of this screen
    private void applyLayoutStyle() {
        if (ForwardHelper.largeFont) {

            ForwardHelper.applyToView(FriendAlbum.this,R.id.textView51);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.textView41);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.txtKey);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.btnType);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.rdoDateAll);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.rdoDateToday);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.textView51);
            ForwardHelper.applyToView(FriendAlbum.this,R.id.textView51);

            ConstraintLayout layout =findViewById(R.id.cl);
            // Starts at child 1, so the first child of the layout keeps its size, and any text
            // view reading "使用经验" is skipped as well.
            for(int i = 1; i < layout.getChildCount(); i++){
                View view = layout.getChildAt(i);
                if (view instanceof TextView){

                    TextView v2=(TextView)layout.getChildAt(i);
                    if (v2.getText().toString().equals("使用经验")) continue;

                    ForwardHelper.applyLargeFont(v2);
                }
            }
        }

        // Applied whether or not large fonts are on.
        ForwardHelper.applyToViewById(FriendAlbum.this,R.id.csRoot);

    }

    /**
     * Opens the label picker on request code 104. The checked albums are read again when the
     * result arrives, so they must still be checked then; the picker's labels become each album's
     * JdPrompt.txt.
     */
    private void openLabelPicker() {
        List<String> paths = new ArrayList<>();

        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择要设置【提醒谁看】的相册！");
            return;
        }

        Intent intent = new Intent(this, GroupList.class);
        intent.putExtra("SelType", "Label");
        startActivityForResult(intent, 104);

    }

    /**
     * Persists the reuse flag. When it is on, the visibility actions are hidden and an alert
     * explains that the settings of the user's own manual post are reused.
     */
    private void onReuseToggled(){
        if (this.reuseCheck.isChecked()){
            findViewById(R.id.lblNotSee).setVisibility(View.GONE);
            findViewById(R.id.lblSeeRange).setVisibility(View.GONE);
            ForwardHelper.setReUse(true);
            ForwardHelper.showAlert(this,"1、您手动在微信中发一个朋友圈<br/><br/>2、设置谁可以看或不给谁看<br/><br/>3、软件发圈时自动使用您发圈的设置");

        }else{
            findViewById(R.id.lblNotSee).setVisibility(View.VISIBLE);
            findViewById(R.id.lblSeeRange).setVisibility(View.VISIBLE);
            ForwardHelper.setReUse(false);
        }
    }

    /**
     * Hands the checked paths to the category editor; a RESULT_OK on request code 0 reloads the
     * list.
     */
    private void openLabelRange() {
        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择要设置【分类】的相册！");
            return;
        }

        Intent intent = new Intent(this, SetLookRange.class);
        intent.putExtra("Type", "Label");
        intent.putStringArrayListExtra("Path", paths);
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the images of the checked albums into JdOneKeyExport on external storage on a worker
     * thread, asks the media scanner to index each copy and waits for it, then reloads and reports
     * on the main thread.
     */
    private void exportAlbums(){
        final List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(shownAlbums.get(i).getPath());
            }
        }
        if (paths.size()==0){
            ForwardHelper.showTitledAlert(this,"提示","请选择要导出到手机中相册！");
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在导出。。。");
        progressDialog.show();

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array, because the Runnable posted in finally can only capture
                // effectively final locals but the catch block must still change the flag.
                final boolean[] failed = {false};
                try {
                // Images from every selected album are copied into one flat folder on external
                // storage, named by file name, with the album folder's name before it where an
                // earlier album of this export used that name.
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JdOneKeyExport";
                File exportDir = new File(sdcardPath);
                if (!exportDir.exists()) exportDir.mkdirs();
                Set<String> names = new HashSet<>();

                for (int i = 0; i < paths.size(); i++) {
                    File albumFolder = new File(paths.get(i));
                    AlbumItem album = ExportUtils.loadRecord(albumFolder);
                    if (album == null || album.getImages().size() == 0) continue;

                    for (int j = 0; j < album.getImages().size(); j++) {
                        File imgFile = new File(album.getImages().get(j));
                        // names.add returns false for a file name already exported in this run,
                        // and only then is the album folder's name put in front. For example,
                        // pic0.jpg from album 100 stays pic0.jpg, while pic0.jpg from album 200
                        // becomes 200_pic0.jpg.
                        String desPath = exportDir.getAbsolutePath() + "/" + (names.add(imgFile.getName()) ? "" : albumFolder.getName() + "_") + imgFile.getName();
                        FileUtil.copyFile(imgFile.getAbsolutePath(), desPath);

                        FileUtil.scanFile(desPath);

                        // Either branch polls every 100 ms and gives up after 5000 ms per file, so
                        // a file the media store never indexes costs at most about five seconds.
                        Date lastChk=new Date();

                        // Wait for the copied file to show up in the media store
                        if (FileUtil.isImage(desPath)){
                            while(!FileUtil.isMediaIndexed(desPath)) {
                                if (new Date().getTime() - lastChk.getTime() >= 5000) break;
                                ForwardHelper.sleepMillis(100);
                            }
                        }else{
                            while(!FileUtil.isMediaIndexed(desPath)) {
                                if (new Date().getTime() - lastChk.getTime() >= 5000) break;
                                ForwardHelper.sleepMillis(100);
                            }
                        }
                    }
                }

                } catch (Exception ex) {

                    LogUtil.err(ex);
                    failed[0] = true;
                }finally {
                    // Runs in finally, so the list reloads and the alert shows even after an
                    // exception.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            refreshAlbums(0,-1);
                            ForwardHelper.showTitledAlert(FriendAlbum.this, "提示", failed[0] ? "导出出错" : "导出已完成");
                        }
                    });
                }
            }
        });
        t.start();

    }

    /**
     * Splits the single image of the single checked album into a 3×3 grid. It refuses an empty
     * album, more than one image, or a video. The pieces are saved as pic0.jpg to pic8.jpg in the
     * album folder and become its image list.
     */
    private void convertTo9Grid(){

        List<String> paths = new ArrayList<>();

        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择转换为9宫格的相册！");
            return;
        }

        if (paths.size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","每次只能操作一个相册！");
            return;
        }

        setAllChecked(false);
        this.selPath = paths.get(0);

        AlbumItem album = ExportUtils.loadRecord(new File(selPath));

        if (album == null || album.getImages().size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","该相册没有图片！");
            return;
        }

        if (album.getImages().size() > 1) {
            ForwardHelper.showTitledAlert(this,"提示","只能对一张图片的相册进行操作！");
            return;
        }

        if (FileUtil.isVideo(album.getImages().get(0))) {
            ForwardHelper.showTitledAlert(this,"提示","不能对视频进行操作！");
            return;
        }


        Bitmap b = BitmapFactory.decodeFile(album.getImages().get(0));

        List<Bitmap> bmps = ForwardHelper.splitBitmap(b, 3, 3);

        // Only the in-memory list is replaced here; the original image file stays on disk, and the
        // new list reaches storage through writePics below.
        album.getImages().clear();

        for(int i=0;i<bmps.size();i++){
            String path=paths.get(0)+"/"+"pic"+i+".jpg";
            // Stops at the first piece that fails to save. Pieces already written stay in the
            // folder, and the record is neither written nor reloaded.
            if (!this.saveBitmap(path,bmps.get(i))) {
                ForwardHelper.showAlert(this, "图片保存失败！");
                return;
            }
            album.getImages().add(path);
        }

        int idx=-1;
        for (int i = 0; i < this.shownAlbums.size(); i++) {
            if (this.shownAlbums.get(i).getPath().equals(paths.get(0))) {
                idx=i;
                break;
            }
        }

        AlbumUtil.writePics(paths.get(0),album.getImages());

        refreshAlbums(0,idx);

    }

    /**
     * Uses the activity context, so no overlay type is needed. Returning from the system
     * accessibility settings arrives as START_SERVICE, where a running service triggers a sync of
     * the receive folder.
     */
    private void showAccessibilityDialog(){
        AlertDialog.Builder dialog =new AlertDialog.Builder(this).setIcon(R.drawable.jd)
                .setTitle("提示").setMessage(ForwardHelper.fromHtml(ForwardHelper.getServiceHint()))
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent=new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivityForResult(intent,Constant.RequstCode.START_SERVICE);
                        Toast.makeText(FriendAlbum.this,"请找到并开启【" + ForwardHelper.getAppDisplayName() + "】",Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dlg=dialog.create();
        dlg.show();
    }

    /**
     * The progress dialog is posted to handler so this can be called from worker threads such as
     * the poll loop in waitForService. The reload itself runs on a new thread through ReloadTask,
     * which receives selectIdx.
     */
    private void refreshAlbums(int listCurrentPosition, int selectIdx) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog= new ProgressDialog(FriendAlbum.this);
                progressDialog.setCancelable(true);
                progressDialog.setTitle("请稍候");
                progressDialog.setMessage("正在加载数据（点击取消本提示）");
                progressDialog.show();
            }
        });
        Thread thread = new Thread(new ReloadTask(this, selectIdx));
        thread.start();
    }

    private void uploadAlbums(final String teamCode, final List<String> paths) {

        LicenseInfo member = ForwardHelper.getTaskSettings();
        if (member == null) {
            ForwardHelper.showTitledAlert(this,"提示","获取会员错误，请退出重新打开软件或者重启手机！");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // yyyy/MM/dd is fixed-width and zero-padded, so comparing the strings orders the days
        // correctly. Once the membership has expired, at most maxCount / 2 albums may be uploaded
        // (integer division): with maxCount 10, six albums are refused and five pass.
        if (sdf.format(ForwardHelper.getTaskSettings().expireDate).compareTo(sdf.format(new Date())) < 0 && paths.size() > member.maxCount / 2) {
            ForwardHelper.showTitledAlert(this,"提示","您当前的简币只能上传" + member.maxCount / 2 + "个相册，请在【会员中心】充值！");
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setMax(paths.size());
        progressBar.setProgress(0);
        // The progress bar is sized to the album count, and the list is reversed in place before
        // UploadTask receives it.
        Collections.reverse(paths);
        runBackgroundUpload(teamCode, paths);
    }

    /**
     * Uses the albums still checked when the folder picker returns, since the picker does not
     * change the selection. CopyMoveTask does the work on its own thread.
     */
    private void copyOrMoveAlbums(String folderPath, boolean move) {
        final ArrayList<String> paths = getSelectedPaths();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setTitle("请稍候");

        if (move) {
            progressDialog.setMessage("正在移动。。。");
        } else {
            progressDialog.setMessage("正在复制。。。");
        }

        progressDialog.show();


        Thread t= new Thread(new CopyMoveTask(this, paths, folderPath, move));
        t.start();
    }

    /**
     * Overwrites every row's state, redraws, and refreshes the selection counter.
     */
    private void setAllChecked(boolean allChecked) {

        HashMap<Integer, Boolean> states = adapter.getCheckedStates();
        for (int i = 0; i < states.size(); i++) {
            states.put(i, allChecked);
        }
        adapter.notifyDataSetChanged();
        getSelectedPaths();
    }

        /**
         * For each checked album it writes JdPrompt.txt (prompt) or JdWhoSee.txt (visibility),
         * deleting the old file first. An empty contact list leaves no file, which clears the
         * setting. The visibility file starts with "See" or "NotSee"; for request 105 with labels
         * A and B it holds NotSee, A, B, one per line. An exception logs, stops the remaining
         * albums and skips the reload.
         */
        private void writeVisibilityFiles(boolean isPrompt, List<String> contacts, final boolean isSeeMode) {
        try {

            ArrayList<String> paths = new ArrayList<>();

            for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
                if (adapter.getCheckedStates().get(i)) {
                    paths.add(this.shownAlbums.get(i).getPath());
                }
            }

            for (String path : paths) {
                String prompt_path = isPrompt ? path + "/JdPrompt.txt" : path + "/JdWhoSee.txt" ;

                File whoCanSeeFile = new File(prompt_path);
                if (whoCanSeeFile.exists()) {
                    whoCanSeeFile.delete();
                }

                if (contacts.isEmpty()) continue;

                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(whoCanSeeFile)));

                if (!isPrompt) {
                    bw.write(isSeeMode ? "See" : "NotSee");
                    bw.newLine();
                }

                for (String c : contacts) {
                    bw.write(c);
                    bw.newLine();
                }
                bw.flush();
                bw.close();
            }

            refreshAlbums(0,-1);
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    private void runBackgroundUpload(final String code, final List<String> folders) {

        new Thread(new UploadTask(this, code, folders)).start();
    }

    /**
     * true opens the picker for who can see (request 103, written as "See"); false opens it for
     * who cannot see (105, "NotSee").
     */
    private void openVisibilityPicker(boolean rangeMode) {
        List<String> paths = new ArrayList<>();

        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        if (paths.size() == 0) {
            ForwardHelper.showTitledAlert(this,"提示","请选择要设置【谁可以看/不给谁看】的相册！");
            return;
        }

        Intent intent = new Intent(this, GroupList.class);
        intent.putExtra("SelType", "Label");
        startActivityForResult(intent, rangeMode ? 103 : 105);
    }

    /**
     * Must run on the UI thread because it replaces the adapter and touches views. Each filter
     * walks backwards so remove(i) never shifts an entry that has not been checked yet.
     */
    final void reloadList(int listCurrentPosition) {
        shownAlbums = new ArrayList<>();
        if (this.albums==null) this.albums=new ArrayList<>();
        for (int i=0;i<=albums.size()-1;i++) {
            shownAlbums.add(albums.get(i));
        }

        if (dateTodayRadio.isChecked()){
            for (int i=shownAlbums.size()-1;i>=0;i--) {
                // Keeps only albums dated at or after the start of today as returned by
                // truncateToDay.
                if (shownAlbums.get(i).getDate().compareTo(ForwardHelper.truncateToDay(new Date()))<0){
                    shownAlbums.remove(i);
                }
            }
        }

        if (!TextUtils.isEmpty(this.keyEdit.getText())){
            // Splits on an ASCII or a full-width comma, and an album stays if its content or
            // category contains any key. "shoe，bag" gives the keys "shoe" and "bag". Text such as
            // ",a" yields an empty key, which every string contains, so nothing is removed.
            String[] keys= this.keyEdit.getText().toString().split("[,，]");
            for (int i=shownAlbums.size()-1;i>=0;i--) {
                boolean found=false;
                for(String s:keys){
                    if (this.shownAlbums.get(i).getContent().contains(s)||this.shownAlbums.get(i).getCategory().contains(s)) {
                        found=true;
                        break;
                    }
                }
                if (!found) shownAlbums.remove(i);
            }
        }

        if (!this.typeFilters.isEmpty()){
            for (int i=shownAlbums.size()-1;i>=0;i--) {
                boolean found=false;
                for(String s:this.typeFilters){
                    if (this.shownAlbums.get(i).getCategory().contains(s)) {
                        found=true;
                        break;
                    }
                }
                if (!found) shownAlbums.remove(i);
            }
        }

        setTitle("(" + shownAlbums.size() + ")");

        // A new adapter starts with no check marks. Only listCurrentPosition, when 0 or more, is
        // checked again further down.
        adapter = new AlbumAdapter(this, 1, this, this.archiveMode);
        adapter.setItems(this.shownAlbums);
        albumList.setAdapter(adapter);

        for (int i = 0; i < this.shownAlbums.size(); i++) {
            if (this.shownAlbums.get(i).getPath().equalsIgnoreCase(this.selPath)) {
                albumList.setSelection(i);
                break;
            }
        }

        if (progressDialog!=null){
            progressDialog.dismiss();
        }

        int index=listCurrentPosition;
        if (index >= 0) {
            adapter.getCheckedStates().put(index, true);
        }

        adapter.notifyDataSetChanged();
        this.getSelectedPaths();
        if (index >= 0) {
            this.albumList.setSelection(index);
        }
    }

    /**
     * Asks before deleting. "删除" sits on the negative button and "取消" on the positive one, and the
     * dialog cannot be dismissed by back or an outside tap. Deletion runs on a worker thread and
     * reloads on the main thread when done.
     */
    private void deleteAlbums() {
        List<String> paths = getSelectedPaths();
        if (paths.isEmpty()){
            ForwardHelper.showTitledAlert(this,"提示","请选择要删除的相册！");

            return;
        }

        AlertDialog dlg= new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.info).setTitle("删除确认")
                .setMessage(ForwardHelper.fromHtml("是否删除选定的相册？<br/><br/>删除后不可恢复！"))
                .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int id) {
                    di.dismiss();

                    progressDialog = new ProgressDialog(FriendAlbum.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setTitle("请稍候");
                    progressDialog.setMessage("正在删除。。。");
                    progressDialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Walks the paths checked when delete was tapped, from the end. The
                            // reload is posted only after every checked album is removed.
                            for (int i=paths.size()-1;i >= 0;i--){
                                AlbumUtil.deleteAlbum(paths.get(i));
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    refreshAlbums(0, -1);
                                }
                            });
                        }
                    }).start();
                }
            })
            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create();
        dlg.setCancelable(false);
        dlg.show();
        // MainActivity's refreshing flag is raised as soon as the dialog is shown, whether or not
        // the user then confirms.
        MainActivity.refreshing = true;
    }

    /**
     * Clears the check marks and copies each checked album folder into the archive folder under
     * its own folder name on a worker thread. The catch covers only the code before that thread
     * starts.
     */
    private void favoriteAlbums() {
        try{
            final List<String> paths = getSelectedPaths();
            if (paths.isEmpty()){
                ForwardHelper.showTitledAlert(this,"提示","请选择要收藏的相册！");
                return;
            }

            setAllChecked(false);

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setTitle("请稍候");
            progressDialog.setMessage("正在收藏。。。");
            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    for (String path : paths) {
                        String archivePath = FileUtil.getFolder("archive") + "/" + FileUtil.getFileName(path);
                        FileUtil.copyDirectory(path, archivePath);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ForwardHelper.showTitledAlert(FriendAlbum.this, "提示","已收藏到“收藏的相册”中");
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
            LogUtil.err(ex);
            ForwardHelper.showTitledAlert(this, "收藏出错", "请重新收藏或联系客服！");
        }
    }

    /**
     * Request codes: 0 and 1 edits, 3 type filter, START_SERVICE (6) accessibility settings, 100 copy, 101 move,
     * 103 who can see, 105 who cannot see, 104 prompt. 106 opens the album picker, whose result
     * returns as 102 and starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with RESULT_OK trigger work, except 99, which enables auto-clear whatever
        // the result, and START_SERVICE, which acts whenever the service is running. The filter,
        // copy, move, upload and label results all read extras from data.
        if (requestCode==0 && resultCode == RESULT_OK) {
            refreshAlbums(0,-1);
        }else if (requestCode==1 && resultCode == RESULT_OK) {
            refreshAlbums(0,-1);

        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                showSendChoice();
            }
        } else if (requestCode == Constant.RequstCode.START_SERVICE) {
            if (ForwardHelper.isServiceRunning()) {
                boolean cloudTest=ForwardHelper.getTranMode()==1;
                // cloudTest is true only while tran mode 1 (forward and publish) is set.
                AlbumSync.syncReceiveFolder(cloudTest, handler);
            }
        }else if (requestCode == 99) {
            ForwardHelper.autoClearEnabled = true;
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                typeFilters= data.getStringArrayListExtra("Types");
                reloadList(-1);

            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String destPath = data.getStringExtra("Folder");
                this.copyOrMoveAlbums(destPath, false);
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String destPath = data.getStringExtra("Folder");
                this.copyOrMoveAlbums(destPath, true);
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> paths = data.getStringArrayListExtra("Albums");
                this.uploadAlbums(teamId, paths);
            }
        } else if (requestCode == 103 || requestCode == 105) {
            if (resultCode == RESULT_OK) {
                List<String> selLabels = new ArrayList<>();
                Bundle bInfo = data.getBundleExtra("ret");
                // Removes duplicate labels but keeps their order; ["A", "B", "A"] becomes ["A",
                // "B"].
                ArrayList<String> arr = bInfo.getStringArrayList("Groups");
                for (String l : arr) {
                    if (!selLabels.contains(l)) {
                        selLabels.add(l);
                    }
                }
                if (requestCode == 103) {
                    this.writeVisibilityFiles(false, selLabels,true);
                } else {
                    this.writeVisibilityFiles(false, selLabels,false);
                }
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                List<String> selLabels = new ArrayList<>();
                Bundle bInfo = data.getBundleExtra("ret");
                ArrayList<String> arr = bInfo.getStringArrayList("Groups");
                for (String l : arr) {
                    if (!selLabels.contains(l)) {
                        selLabels.add(l);
                    }
                }

                this.writeVisibilityFiles(true, selLabels,false);
            }
        } else if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                String destPath = data.getStringExtra("Folder");

                Intent intent = new Intent(this, PickAlbum.class);
                intent.putExtra("FolderPath", destPath);
                intent.putExtra("OpType", 2);
                startActivityForResult(intent, 102);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Handled before the debounce so a fast second toggle of the checkbox is never lost.
        if (view.getId() == R.id.chkReuse) {
            onReuseToggled();
            return;
        }
        // Two taps 300 ms apart: the first sets clickBusy, and the second is dropped because the
        // reset runs only 1000 ms later.
        if (clickBusy) return ;

        clickBusy = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBusy = false;
            }
        }, 1000);

        if (view.getId() == R.id.lblSelAll) {
            setAllChecked(true);
        }else if (view.getId() == R.id.lblSelRev) {
            invertSelection();
        } else if (view.getId() == R.id.lblSelCancel) {
            setAllChecked(false);
        } else if (view.getId() == R.id.lblSend) {
            // The destination set here decides the path chooseBgmMode takes later: 1 sends
            // directly, and 2 (the video label) asks for a music mode first.
            ForwardHelper.setTransDestination(1);
            sendSingle();
        }else if (view.getId() == R.id.lblSendDy) {
            sendDouyin();
        } else if (view.getId() == R.id.lblSendVedio) {
            ForwardHelper.setTransDestination(2);
            sendSingle();
        } else if (view.getId() == R.id.rdoDateAll || view.getId() == R.id.rdoDateToday|| view.getId() == R.id.rdoStatusAll|| view.getId() == R.id.rdoStatusNotSend) {
            reloadList(-1);
        } else if (view.getId() == R.id.lblHouse) {
            favoriteAlbums();
        } else if (view.getId() == R.id.lblEdit) {
            editAlbum();
        } else if (view.getId() == R.id.lblDelete) {
            deleteAlbums();
        } else if (view.getId() == R.id.lblSetTitle) {
            openLabelRange();
        } else if (view.getId() == R.id.lblUpload) {
            chooseUploadFolder();
        } else if (view.getId() == R.id.lblDownload) {
            AlbumSync.syncCloudAlbum(teamId, handler, this,false);
        } else if (view.getId() == R.id.lblCreate) {
            createAlbum();
        } else if (view.getId() == R.id.lblTop) {
            moveToTop();
        } else if (view.getId() == R.id.lblBottom) {
            moveToBottom();
        } else if (view.getId() == R.id.lblUp) {
            moveUp();
        } else if (view.getId() == R.id.lblDown) {
            moveDown();
        } else if (view.getId() == R.id.lblToTop) {
            selectFromTop();
        } else if (view.getId() == R.id.lblToBottom) {
            selectAboveLast();
        } else if (view.getId() == R.id.lblReplace) {
            replaceAlbum();
        } else if (view.getId() == R.id.lblSeeRange) {
            openVisibilityPicker(true);
        } else if (view.getId() == R.id.lblNotSee) {
            openVisibilityPicker(false);
        } else if (view.getId() == R.id.lblPrompt) {
            openLabelPicker();
        } else if (view.getId() == R.id.btnType) {
            openTypeFilter();
        } else if (view.getId() == R.id.lbl9) {
            convertTo9Grid();
        } else if (view.getId() == R.id.lblCopy) {
            // The selection is checked before the folder picker opens because copyOrMoveAlbums
            // reads it again when request 100 or 101 returns.
            List<String> paths = getSelectedPaths();
            if (paths.isEmpty()){
                ForwardHelper.showTitledAlert(this,"提示","请选择需要复制的相册！");
                return;
            }

            Intent intent = new Intent(this, SelFolder.class);
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.lblMove) {
            List<String> paths = getSelectedPaths();
            if (paths.isEmpty()){
                ForwardHelper.showTitledAlert(this,"提示","请选择需要移动的相册！");
                return;
            }

            Intent intent = new Intent(this, SelFolder.class);
            startActivityForResult(intent, 101);
        } else if (view.getId() == R.id.lblInsert) {
            insertAlbum();
        } else if (view.getId() == R.id.lblShow) {
            exportAlbums();
        } else if (view.getId() == R.id.lblHalfAuto) {
            // The shared half-auto state is prepared before startHalfAuto stops the service and
            // refills the album queue.
            ForwardHelper.prepareHalfAuto();

            startHalfAuto();
        } else if (view.getId() == R.id.lblHalfHelp) {
            ForwardHelper.sendDefaultMessage(this);
        }

    }

    /**
     * Setting destroyed ends the poll loop in waitForService at its next one-second check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    /**
     * Back always finishes the activity and is reported as consumed; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FriendAlbum.this.finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the floating view with false, the same flag the send methods use, whenever the
     * screen comes back into view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ForwardHelper.updateFloatingView(false);
    }

    /**
     * If checkStoragePermission passes, the list loads after 500 ms. Otherwise a worker thread polls
     * once per second until the service is ready or the activity is destroyed. destroyed is reset
     * first because the poll loop stops on it.
     */
    private void waitForService(){
        destroyed =false;
        if (ForwardHelper.checkStoragePermission(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAlbums(0,-1);
                }
            }, 500);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (ForwardHelper.isServiceRunning() == false && destroyed == false) {
                        ForwardHelper.sleepMillis(1000);
                    }
                    // Leaves without touching views when the activity was destroyed while waiting;
                    // otherwise it reloads only if the service is now running.
                    if (destroyed) return;
                    if (ForwardHelper.isServiceRunning()) {
                        refreshAlbums(0,-1);
                    }
                }
            }).start();
        }
    }

    /**
     * Only recomputes the selection counter; the returned paths are discarded.
     */
    public void refreshList() {

        getSelectedPaths();

    }

    /**
     * When isDoubleWxEnabled() is true, shareMode picks the target: 0 WeChat, 1 clone, 2 both.
     * "Both" is refused while tran mode 2 is set.
     */
    private void showSendChoice() {

        if (!ForwardHelper.isDoubleWxEnabled()) {
            chooseBgmMode();
        } else {
            AlertDialog.Builder b2 = new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setIcon(R.drawable.jd)
                    .setTitle("请选择").setMessage(ForwardHelper.fromHtml("请选择转发到微信还是分身"))
                    .setNegativeButton("微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForwardHelper.shareMode = 0;
                            chooseBgmMode();
                        }
                    })
                    .setPositiveButton("分身", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForwardHelper.shareMode = 1;
                            chooseBgmMode();
                        }
                    }).setNeutralButton("都转发", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // "Both" is refused while tran mode 2 (edit) is set, and the dialog
                            // then stays open so another choice can be made.
                            int sendType=ForwardHelper.getTranMode();
                            if (sendType==2){
                                ForwardHelper.showAlert(FriendAlbum.this,"个微信都转发的情况下不能编辑！");
                            } else {
                                ForwardHelper.shareMode = 2;
                                chooseBgmMode();
                            }
                        }
                    });
            b2.setCancelable(true);
            AlertDialog dlg2 = b2.create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dlg2.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dlg2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            dlg2.show();

            ForwardHelper.applyDialogTextStyle(dlg2);
        }
    }

    /**
     * Collects the checked paths in list order and reverses them, so albums A, B and C go out as
     * C, B, A. The check marks are kept only when broadcast is selected. The forwarding flag is
     * set on the UI thread before the worker thread starts; the worker resets the stop state, sets
     * the single or batch action code and calls forwardAlbums.
     */
    private void sendSelected() {

        final List<String> paths = new ArrayList<>();

        for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
            if (adapter.getCheckedStates().get(i)) {
                paths.add(this.shownAlbums.get(i).getPath());
            }
        }

        boolean broadcast=ForwardHelper.isBcSelected();

        if (!broadcast) {
            setAllChecked(false);

        }

        Collections.reverse(paths);

        ForwardHelper.accessService.setForwarding(true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.opt("管理转发");
                ForwardHelper.setStopState();
                ForwardHelper.actionCode = paths.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
                ForwardHelper.accessService.forwardAlbums(paths);
            }
        }).start();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100; try-with-resources closes the stream even when
     * compression throws. saved is set before the media scan, so a failing scan still returns
     * true, while a failed write returns false.
     */
    public boolean saveBitmap(String filePath,Bitmap bmp) {
        File f = new File(filePath);
        boolean saved = false;
        try {
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            saved = true;
            FileUtil.scanFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;

    }

}
