/*
 * Runs the app's main screen: one activity whose six panels are switched by the show* methods,
 * with most options written straight into ForwardHelper's static state or preferences. Startup
 * goes onCreate, initCtl, then a delayed checkAgree that either opens the agreement screen or runs
 * initSys and initLocal on worker threads. Server calls run on plain threads and hand UI work back
 * through mHandler, whose callback also reacts to APK download messages. Team and member radio
 * buttons are built at runtime in cs1 and cs2 and double as the selection read by getSelectTeam
 * and getSelectMember; the resources list is drawn by the inner WxUserAdapter from four lists that
 * getReses fills.
 */
package com.jd.onekey.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.forward.ForwardHelper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.jd.cls.MmVerSvr;
import com.jd.cls.MyTeam;
import com.jd.cls.Oss;
import com.jd.cls.OssSvr;
import com.jd.cls.Product;
import com.jd.cls.ProductSvr;
import com.jd.cls.ResRecSvr;
import com.jd.cls.Sale;
import com.jd.cls.SaleSvr;
import com.jd.cls.SysParm;
import com.jd.cls.TeamMember;
import com.jd.cls.TeamMemberSvr;
import com.jd.cls.TeamSvr;
import com.jd.cls.Version;
import com.jd.cls.VersionSvr;
import com.jd.cls.WxGroup;
import com.jd.cls.WxGroupSvr;
import com.jd.cls.WxUser;
import com.jd.cls.WxUserSvr;
import com.jd.onekey.R;
import com.jd.onekey.adapter.AlbumItem;
import com.jd.onekey.adapter.FriendAdapter;
import app.model.StringHolder;
import com.jd.onekey.util.AlbumUtil;
import com.jd.onekey.util.DownloadUtil;
import com.jd.onekey.util.FriendUtil;
import com.jd.onekey.util.UpDownUtil;
import com.jd.pub.Constant;
import com.jd.pub.Event;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import com.jd.util.ServiceLauncher;
import com.jd.util.UriPathUtils;
import com.jd.util.UpdateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OneMain4 extends AppCompatActivity implements Event.OnClickListener, View.OnClickListener {

    /**
     * Static flag that getFirends clears after each fresh friend adapter is bound; nothing in this
     * class sets it to true.
     */
    public static boolean reload= false;
    /**
     * Shared by doClearDownedPics, downloadApk, getReses and the QR-code download in
     * WxUserAdapter. Each assignment replaces the previous reference, so later dismiss calls act
     * on whichever dialog was created last.
     */
    private ProgressDialog progressDialog;

    /**
     * Panel containers. After any show* call exactly one is VISIBLE and the rest are GONE.
     */
    ConstraintLayout csPyq, csAlbum, csTeam, csMe, csGrow, csRes;
    /**
     * Tab labels. The selected tab's label is red and the others are black.
     */
    TextView lblPyq, lblAlbum, lblTeam, lblMe, lblGrow, lblRes;
    CheckBox chkSetMusic, chkDoubleWx, chkUseLastTitle;

    /**
     * Built in onCreate on the main thread, so every post and postDelayed through it runs on the
     * UI thread. Worker threads in this class use it to touch views. Its callback handles APK
     * download messages by msg.arg1, and initSys also passes it to MmVerSvr.getSysParm1.
     */
    Handler mHandler = null;
    /**
     * Progress dialog reused by the handler's APK-download branch and by downOneKey's version
     * check; each overwrites the other.
     */
    ProgressDialog dialog = null;

    private RadioButton rdoUser, rdoGroup, rdoGet, rdoSupply;
    private ListView lstRes;
    private Button btnGet, btnSupply;
    /**
     * False until the resources tab is first opened. The first lblRes tap fetches from the server,
     * and later taps only switch panels.
     */
    private boolean beGeted= false;
    /**
     * Lists the resource adapter reads. wxUsers and wxGroups hold entries this member supplied;
     * recsUser and recsGroup hold entries obtained from others. They stay null until getReses
     * posts its results, and they are only assigned on the UI thread.
     */
    private List<WxUser> wxUsers, recsUser;
    private List<WxGroup> wxGroups, recsGroup;

    RadioButton rdoSingle, rdoBatch, rdoFollow, rdoClone, rdoDownMode1, rdoDownMode2, rdoPicSel1, rdoPicSel2,
                rdoFromAlbum1, rdoFromAlbum2;

    private ListView mList;
    TextView lblTitle, lblAdd, lblDelAll;
    private FriendAdapter mFriendAdapter;

    EditText txtInterval, txtExclude;

    /**
     * cs1 holds one RadioButton per team and cs2 one per member of the selected team. Both are
     * filled at runtime with RadioButtons only, which getSelectTeam and getSelectMember rely on
     * when casting each child.
     */
    ConstraintLayout cs1= null, cs2= null;
    Button btnAddTeam, btnDelTeam, btnEditTeam, btnAddMember, btnEditMember, btnDelMember, btnPyq, btnHelp, btnService,
        btnGrow, btnSetHelp;

    /**
     * Latest result of TeamSvr.getMyTeams, also written to ForwardHelper's team cache;
     * isTeamMaster and createTeamMember search it by team Id.
     */
    List<MyTeam> teams;
    /**
     * Layout cursors shared by createTeam and createTeamMember. top is the view the current row's
     * buttons are constrained to; left is the button placed just before. Each method resets both
     * to its own container before use.
     */
    View top, left;

    /**
     * Set true by downOneKey once a newer version is found. The handler offers the install prompt
     * for a finished download only when this is true.
     */
    private boolean updateType;

    /**
     * Sets up light edge-to-edge system bars, publishes app-wide values to ForwardHelper, creates
     * the download-message handler, binds all widgets and then schedules checkAgree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout stable plus layout fullscreen let content draw behind the status bar, and the two
        // light flags request dark icons on light bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setContentView(R.layout.activity_one_main4);

        // Set before initCtl, which immediately reads ForwardHelper settings. scaledDensity is
        // read again in onWindowFocusChanged.
        ForwardHelper.debugBuild= ForwardHelper.isApkInDebug(getApplicationContext());
        ForwardHelper.appContext= getApplicationContext();
        ForwardHelper.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // Dispatches on msg.arg1. APKDOWNING opens a progress dialog. APKDODOWNSUCCESS closes it
        // and may show the forced install prompt. Returning false lets the Handler's own
        // handleMessage run as well.
        mHandler= new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1== Constant.Message.APKDOWNING) {
                    dialog = ProgressDialog.show(OneMain4.this, "提示", "正在下载，请稍候...");
                    dialog.show();
                }
                else if (msg.arg1== Constant.Message.APKDODOWNSUCCESS) {
                    if (dialog!= null) {
                        dialog.dismiss();
                    }

                    // In this class only downOneKey sets updateType, so other success messages
                    // just close the dialog. The prompt also needs UpdateUtil to report that an
                    // update is needed and that the APK file exists.
                    if (updateType) {
                        if (UpdateUtil.isOneKeyNeedUpdate()) {  // 需要升级onekey.apk
                            if (UpdateUtil.isOneKeyApkExist()) {    // 安装包新文件存在，执行安装提示
                                showOneKeyCheck(true);
                            }
                        }
                    }
                }

                return false;
            }
        });

        initCtl();

        // Posted with a 100 ms delay so checkAgree runs after onCreate has returned, rather than
        // opening the agreement activity or starting network work from inside onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAgree();
            }
        }, 100);
    }

    /**
     * Switches the button text only when the service is running; it never switches it back when
     * the service has stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ForwardHelper.isServiceRunning()) {
            if (btnService!= null) {
                btnService.setText("服务已开启");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // screenWidth is static and starts at 0, so the metrics, the main window reference and the
        // status bar height are captured on the first focus change of the process only. A width
        // still at or below 0 after reading is logged.
        if (ForwardHelper.screenWidth == 0) {
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            ForwardHelper.mainWindow= this;
            ForwardHelper.screenWidth = displayMetrics.widthPixels;
            ForwardHelper.screenHeight = displayMetrics.heightPixels;
            ForwardHelper.statusBarHeight= ForwardHelper.getStatusBarHeight(OneMain4.this);
            ForwardHelper.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            if (ForwardHelper.screenWidth<= 0) {
                LogUtil.err("获取屏幕数据失败！");
            }
        }
    }

    /**
     * Binds every widget, restores each control from ForwardHelper's stored settings, and attaches
     * listeners. Most settings are saved the moment they change, with no separate save step.
     */
    private void initCtl() {
        TextView lblUser= (TextView) findViewById(R.id.lblUser);
        lblUser.setText("会员中心（注册、登录）");

        cs1= (ConstraintLayout) findViewById(R.id.cs1);
        cs2= (ConstraintLayout) findViewById(R.id.cs2);
        // The layout cursors start at the team container, matching the reset that createTeam
        // performs.
        top = left= cs1;

        findViewById(R.id.imgExit).setOnClickListener(this);

        lblTitle= (TextView) findViewById(R.id.lblTitle);
        lblPyq= (TextView) findViewById(R.id.lblPyq);
        lblAlbum= (TextView) findViewById(R.id.lblAlbum);
        lblTeam= (TextView) findViewById(R.id.lblTeam);
        lblMe= (TextView) findViewById(R.id.lblMe);
        lblGrow= (TextView) findViewById(R.id.lblGrow);
        lblPyq.setOnClickListener(this);
        lblTeam.setOnClickListener(this);
        lblAlbum.setOnClickListener(this);
        lblMe.setOnClickListener(this);
        lblGrow.setOnClickListener(this);

        csPyq= (ConstraintLayout) findViewById(R.id.csPyq);
        csAlbum= (ConstraintLayout) findViewById(R.id.csAlbum);
        csTeam= (ConstraintLayout) findViewById(R.id.csTeam);
        csMe= (ConstraintLayout) findViewById(R.id.csMe);
        csGrow= (ConstraintLayout) findViewById(R.id.csGrow);
        csRes= (ConstraintLayout) findViewById(R.id.csRes);
        lblRes= (TextView) findViewById(R.id.lblRes);
        lblRes.setOnClickListener(this);

        rdoSingle= (RadioButton) findViewById(R.id.rdoSingle);
        rdoSingle.setOnClickListener(this);
        rdoBatch= (RadioButton) findViewById(R.id.rdoBatch);
        rdoBatch.setOnClickListener(this);
        rdoFollow= (RadioButton) findViewById(R.id.rdoFollow);
        rdoFollow.setOnClickListener(this);
        rdoClone= (RadioButton) findViewById(R.id.rdoClone);
        rdoClone.setOnClickListener(this);

        // Restores the mode radio from the static actionCode: clone, follow or batch when matched,
        // and single for any other value.
        if (ForwardHelper.actionCode== Constant.OpType.OPCLONE) {
            rdoClone.setChecked(true);
        } else if (ForwardHelper.actionCode== Constant.OpType.OPFOLLOW) {
            rdoFollow.setChecked(true);
        } else if (ForwardHelper.actionCode== Constant.OpType.OPBATCH) {
            rdoBatch.setChecked(true);
        } else {
            rdoSingle.setChecked(true);
        }

        btnHelp= (Button) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(this);
        btnService= (Button) findViewById(R.id.btnService);
        btnService.setOnClickListener(this);
        btnSetHelp= (Button) findViewById(R.id.btnSetHelp);
        btnSetHelp.setOnClickListener(this);

        chkDoubleWx= (CheckBox) findViewById(R.id.chkDoubleWx);
        chkDoubleWx.setOnClickListener(this);
        // The click listener is this activity. onClick routes the click to setDouleWx, which
        // decides the final checked state.
        chkDoubleWx.setChecked(ForwardHelper.isDoubleWxEnabled());

        chkUseLastTitle= (CheckBox) findViewById(R.id.chkUseLastTitle);
        chkUseLastTitle.setChecked(ForwardHelper.isUseLastTitle());
        chkUseLastTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved on every click. The explanation alert appears only when the option is
                // turned on.
                ForwardHelper.setUseLastTitle(chkUseLastTitle.isChecked());

                if (chkUseLastTitle.isChecked()) {
                    String msg= "1：您需要先手动发一个朋友圈，并设置【谁可以看】<br/><br/>2：在一键转发时，自动使用您先前的设置";
                    ForwardHelper.showTitledAlert(OneMain4.this, "提示", ForwardHelper.wrapBold(msg));
                }
            }
        });

        rdoDownMode1= (RadioButton) findViewById(R.id.rdoDownMode1);
        rdoDownMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setDownMode(1);
            }
        });
        rdoDownMode2= (RadioButton) findViewById(R.id.rdoDownMode2);
        rdoDownMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setDownMode(2);
            }
        });

        // Only a stored mode of 1 checks the first button; any other value checks the second. The
        // picture selection mode below follows the same rule.
        if (ForwardHelper.getDownMode()== 1) {
            rdoDownMode1.setChecked(true);
        } else {
            rdoDownMode2.setChecked(true);
        }

        rdoPicSel1= (RadioButton) findViewById(R.id.rdoPicSel1);
        rdoPicSel2= (RadioButton) findViewById(R.id.rdoPicSel2);
        rdoPicSel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setPicSelMode(1);
            }
        });
        rdoPicSel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setPicSelMode(2);
            }
        });

        if (ForwardHelper.getPicSelMode()== 1) {
            rdoPicSel1.setChecked(true);
        } else {
            rdoPicSel2.setChecked(true);
        }

        rdoFromAlbum1= (RadioButton) findViewById(R.id.rdoFromAlbum1);
        rdoFromAlbum2= (RadioButton) findViewById(R.id.rdoFromAlbum2);

        // The checked state is set before the listeners are attached. setChecked never fires an
        // OnClickListener, so restoring it does not write the setting back.
        if (ForwardHelper.isFromAlbumMode()) {
            rdoFromAlbum1.setChecked(true);
        } else {
            rdoFromAlbum2.setChecked(true);
        }
        rdoFromAlbum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setFromAlbumMode(true);
            }
        });
        rdoFromAlbum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.setFromAlbumMode(false);
            }
        });

        chkSetMusic= (CheckBox) findViewById(R.id.chkSetMusic);
        chkSetMusic.setChecked(ForwardHelper.isPlayMusic());
        chkSetMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking only opens showMusicPrompt; play music is enabled later in the
                // PICKMUSIC result, once a file has been chosen. Unchecking turns it off at once.
                if (chkSetMusic.isChecked()) {
                    showMusicPrompt();
                } else {
                    ForwardHelper.setPlayMusic(false);
                }
            }
        });

        txtInterval =(EditText) findViewById(R.id.txtInterval);
        txtInterval.setText("" + ForwardHelper.getBatchInterval());
        txtInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is ignored, so clearing it keeps the stored value. "15" saves 15
                // under BatchInterval. "0" or "-3" shows the alert and saves nothing. Non-numeric
                // text, or a value beyond int range, throws NumberFormatException, which is caught
                // below with the same alert.
                try {
                    if (!s.toString().equals("")) {
                        int i= Integer.parseInt(s.toString());

                        if (i<= 0) {
                            ForwardHelper.showAlert(OneMain4.this, "请输入大于0的整数！");
                        } else {
                            SharedPreferences sharedPreferences= getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putInt("BatchInterval", i);
                            // commit writes synchronously on the UI thread, so the new interval is
                            // stored before this callback returns.
                            editor.commit();
                        }
                    }
                } catch (Exception ex) {
                    ForwardHelper.showAlert(OneMain4.this, "请输入大于0的整数！");
                }
            }
        });

        lblDelAll= (TextView) findViewById(R.id.lblDelAll);
        lblDelAll.setOnClickListener(this);
        lblAdd= (TextView) findViewById(R.id.lblAdd);
        lblAdd.setOnClickListener(this);
        mList = (ListView)findViewById(R.id.lstFriend);

        btnAddTeam= (Button) findViewById(R.id.btnAddTeam);
        btnAddTeam.setOnClickListener(this);
        btnDelTeam= (Button) findViewById(R.id.btnDelTeam);
        btnDelTeam.setOnClickListener(this);
        btnEditTeam= (Button) findViewById(R.id.btnEditTeam);
        btnEditTeam.setOnClickListener(this);
        btnAddMember= (Button) findViewById(R.id.btnAddMember);
        btnAddMember.setOnClickListener(this);
        btnEditMember= (Button) findViewById(R.id.btnEditMember);
        btnEditMember.setOnClickListener(this);
        btnDelMember= (Button) findViewById(R.id.btnDelMember);
        btnDelMember.setOnClickListener(this);

        // Hidden when ForwardHelper reports expiry, though its click listener is still attached
        // below.
        if (ForwardHelper.isExpired()) {
            findViewById(R.id.btnHelpPyq).setVisibility(View.GONE);
        }
        findViewById(R.id.btnHelpPyq).setOnClickListener(this);
        findViewById(R.id.lblHelpAlbum).setOnClickListener(this);

        // Must come after the chkUseLastTitle lookup, because oppoMode relabels that checkbox.
        oppoMode();

        // initHelp wires the settings panel, and then the forwarding tab is shown as the starting
        // tab.
        initHelp();
        showPyq();
        // On every API level the friend list loads here only when storage permission is already
        // granted. Otherwise it is loaded later from the agreement or permission results.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
            if (ForwardHelper.hasStoragePermission()) {
                getFirends();
            }
        } else {
            if (ForwardHelper.hasStoragePermission()) {
                getFirends();
            }
        }

        btnGrow= (Button) findViewById(R.id.btnGrow);
        btnGrow.setOnClickListener(this);

        TextView lblVer= (TextView) findViewById(R.id.lblVer);
        // The version label is followed by fixed registration lines.
        lblVer.setText("版本：" + ForwardHelper.getAppVer() + "\n湘ICP备2023009172号-2A\n备案查询 https://beian.miit.gov.cn/");
        findViewById(R.id.btnHelp1).setOnClickListener(this);

        rdoUser= (RadioButton) findViewById(R.id.rdoUser);
        rdoGroup= (RadioButton) findViewById(R.id.rdoGroup);
        rdoGet= (RadioButton) findViewById(R.id.rdoGet);
        rdoSupply= (RadioButton) findViewById(R.id.rdoSupply);
        lstRes= (ListView) findViewById(R.id.lstRes);

        btnGet= (Button) findViewById(R.id.btnGet);
        btnSupply= (Button) findViewById(R.id.btnSupply);
        btnGet.setOnClickListener(this);
        btnSupply.setOnClickListener(this);
        rdoUser.setOnClickListener(this);
        rdoGroup.setOnClickListener(this);
        rdoGet.setOnClickListener(this);
        rdoSupply.setOnClickListener(this);

        // The resource panel starts with the supply button visible and the get button hidden.
        // Clicks on rdoGet and rdoSupply swap them.
        btnSupply.setVisibility(View.VISIBLE);
        btnGet.setVisibility(View.INVISIBLE);

        findViewById(R.id.btnResHelp).setOnClickListener(this);
        findViewById(R.id.btnService1).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);

        // 互动模块排除的词
        txtExclude= (EditText) findViewById(R.id.txtExclude);

        // An empty stored value leaves the layout's text in place. Every later edit is saved
        // through setTalkExclude, and any exception it throws is swallowed.
        if (!ForwardHelper.getTalkExclude().equals("")) {
            txtExclude.setText(ForwardHelper.getTalkExclude());
        }
        txtExclude.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    ForwardHelper.setTalkExclude(s.toString());
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Applies only when appType is 2, isOppo() holds and ForwardHelper reports expiry. It relabels
     * the settings and batch-interval texts and hides several help rows and the settings-help
     * button. showPyq checks the same three conditions for its title.
     */
    private void oppoMode() {
        if (ForwardHelper.appType== 2) {
            if (ForwardHelper.isOppo()) {
                if (ForwardHelper.isExpired()) {
                    TextView textView88=(TextView) findViewById(R.id.textView88);
                    textView88.setText("设置");

                    chkUseLastTitle.setText("发圈时自动设置【谁可以看】");
                    TextView lblInterval= (TextView) findViewById(R.id.lblInterval);
                    lblInterval.setText("批量发圈，发下一个前等待(秒)：");
                    TextView lblHelp19= (TextView) findViewById(R.id.lblHelp19);
                    lblHelp19.setText(". 在软件之外，不显示下载按钮");
                    TextView lblHelp1= (TextView) findViewById(R.id.lblHelp1);
                    lblHelp1.setText(". 发圈失败，需要清理手机（手机清理方法）");

                    findViewById(R.id.lblHelp02).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp04).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp05).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp2).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp3).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp4).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp5).setVisibility(View.GONE);
                    findViewById(R.id.lblHelp9).setVisibility(View.GONE);

                    findViewById(R.id.btnSetHelp).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Called on worker threads (from initSys, result handlers and team deletion). It fetches the
     * teams from the server, caches them, and builds one radio button per team, three per row. The
     * view removal and each addition are posted to mHandler in order, so the UI thread clears cs1
     * before any new button is added.
     */
    private void createTeam() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cs1.removeAllViews();
            }
        });
        top= cs1;
        left= top;
        // Covers teams the current member created or belongs to, and replaces the field that
        // isTeamMaster and createTeamMember read.
        teams= TeamSvr.getMyTeams(ForwardHelper.getLocalSale().Code);    // 可能自己是团队或相册成员
        // 共享，并缓存
        ForwardHelper.writeTeams(teams);

        RadioButton rdo = null;

        for (int i = 0; i < teams.size(); i++) {
            String title = teams.get(i).team.Title;
            RadioButton radioButton= new RadioButton(this);
            // The tag carries the team Id, which getSelectTeam returns as a string.
            radioButton.setTag(teams.get(i).team.Id);
            radioButton.setText(title);

            // Teams whose Master equals the local member code are shown in red; these are the
            // teams isTeamMaster accepts for editing.
            if (teams.get(i).team.Master.equals(ForwardHelper.getLocalSale().Code)) {
                radioButton.setTextColor(Color.RED);
            }

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are not inside a RadioGroup, so exclusivity is kept by hand:
                    // every other child of cs1 is unchecked. The member list is then rebuilt off
                    // the UI thread.
                    for (int i= 0; i< cs1.getChildCount(); i++) {
                        if (!v.equals(cs1.getChildAt(i))) {
                            ((RadioButton) cs1.getChildAt(i)).setChecked(false);
                        }
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            createTeamMember();
                        }
                    }).start();
                }
            });
            ConstraintLayout.LayoutParams lp= new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Grid of three per row. For i = 0 to 2, each button is top-aligned with cs1 and
            // chained right of the previous one. At i = 3, top becomes the first button of the
            // previous row (rdo), the button aligns to cs1's left edge, and the whole row sits
            // below that anchor. i = 4 and 5 then chain rightwards under the same anchor, and so
            // on.
            if (i % 3 == 0) {
                lp.leftToLeft= cs1.getId();
                if (i >= 3)
                {
                    top= rdo;
                }
                rdo= radioButton;
            } else {
                lp.leftToRight= left.getId();
            }
            if (i < 3) {
                lp.topToTop= top.getId();
            } else {
                lp.topToBottom= top.getId();
            }
            lp.setMargins(ForwardHelper.dpToPx(10), ForwardHelper.dpToPx(10), 0, 0);
            radioButton.setLayoutParams(lp);
            // IDs 1, 2, 3… exist so the constraints above can refer to sibling IDs; they only need
            // to be unique within cs1.
            radioButton.setId(i+ 1);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cs1.addView(radioButton);
                }
            });

            left= radioButton;
        }
    }

    /**
     * Needs a selected team created by this member. It opens AddTeamMember with request code 4,
     * whose OK result refreshes the team cache and the member list.
     */
    private void addMember() {
        String teamId= getSelectTeam();

        if (teamId == null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择要添加团员的团队！");
            return;
        }

        if (!isTeamMaster(teamId)) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该团队不是您创建的，不能添加团员！");
            return;
        }

        Intent intent= new Intent(OneMain4.this, AddTeamMember.class);
        intent.putExtra("TeamId", teamId);
        startActivityForResult(intent, 4);
    }

    /**
     * Checks the selected member before ownership. The intent takes the team Id from the member
     * itself, not from the selection.
     */
    private void editMember() {
        TeamMember member= getSelectMember();
        if (member== null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择要编辑的团员！");
            return;
        }
        String teamId= getSelectTeam();
        if (!isTeamMaster(teamId)) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该团队不是您创建的，不能编辑团员！");
            return;
        }

        Intent intent= new Intent(OneMain4.this, AddTeamMember.class);
        intent.putExtra("TeamId", member.TeamId);
        intent.putExtra("Id", member.Id);
        startActivityForResult(intent, 4);
    }

    /**
     * Ownership is checked first. With no team selected, isTeamMaster receives null and returns
     * false, so the "not your team" message appears instead of "select a member".
     */
    private void delMember() {
        String teamId= getSelectTeam();
        if (!isTeamMaster(teamId)) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该团队不是您创建的，不能删除团员！");
            return;
        }

        TeamMember member= getSelectMember();
        if (member== null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择要删除的团员！");
            return;
        }

        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        builder.setMessage("删除不可恢复，请谨慎删除！");
        builder.setPositiveButton("继续删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ForwardHelper.showToast("正在执行删除...");
                // The worker re-reads the selected member when it runs and deletes it. It then
                // reloads and caches the teams, waits one second, and rebuilds the member buttons
                // from the refreshed list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TeamMemberSvr.deleteTeamMemberById(getSelectMember().Id);
                        teams= TeamSvr.getMyTeams(ForwardHelper.getLocalSale().Code);
                        ForwardHelper.writeTeams(teams);
                        ForwardHelper.sleepMillis(1000);

                        createTeamMember();
                    }
                }).start();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });

        AlertDialog alertDialog= builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Runs on a worker thread. It finds the selected team in the teams field, posts the
     * upload-permission label, and builds one radio button per member using the same three-per-row
     * grid as createTeam. All view changes go through mHandler in posting order.
     */
    private void createTeamMember() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cs2.removeAllViews();
            }
        });

        RadioButton rdo = null;
        left= top = cs2;

        MyTeam myTeam= null;
        String teamId= getSelectTeam();
        for (MyTeam team: teams) {
            if (team.team.Id.equals(teamId)) {
                myTeam= team; break;
            }
        }

        // AllowUp picks the label text: either members may upload albums, or only the creator may.
        if (myTeam.team.AllowUp) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView lblMemberInfo = (TextView) findViewById(R.id.lblMemberInfo);
                    lblMemberInfo.setText("允许团员上传相册");
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView lblMemberInfo = (TextView) findViewById(R.id.lblMemberInfo);
                    lblMemberInfo.setText("只有团队创建者能上传相册");
                }
            });
        }

        for (int i = 0; i < myTeam.members.size(); i++) {
            String nick = myTeam.members.get(i).Nick;
            // Long nicknames are cut to five characters plus a dot; for example, "abcdefgh"
            // becomes "abcde.".
            if (nick.length() > 5) {
                nick = nick.substring(0, 5) + ".";
            }
            RadioButton radioButton= new RadioButton(this);
            // The tag holds the TeamMember object itself, which getSelectMember casts back.
            radioButton.setTag(myTeam.members.get(i));
            radioButton.setText(nick);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same manual exclusivity as the team buttons, limited to cs2. Selecting a
                    // member triggers no other work.
                    for (int i= 0; i< cs2.getChildCount(); i++) {
                        if (!v.equals(cs2.getChildAt(i))) {
                            ((RadioButton) cs2.getChildAt(i)).setChecked(false);
                        }
                    }
                }
            });
            ConstraintLayout.LayoutParams lp= new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            if (i % 3 == 0) {
                lp.leftToLeft= cs2.getId();
                if (i >= 3)
                {
                    top= rdo;
                }
                rdo= radioButton;
            } else {
                lp.leftToRight= left.getId();
            }
            if (i < 3) {
                lp.topToTop= top.getId();
            } else {
                lp.topToBottom= top.getId();
            }
            lp.setMargins(ForwardHelper.dpToPx(10), ForwardHelper.dpToPx(10), 0, 0);
            radioButton.setLayoutParams(lp);
            radioButton.setId(i+ 1);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cs2.addView(radioButton);
                }
            });

            left= radioButton;
        }
    }

    /**
     * Single click handler for every view registered with this activity; it dispatches on the view
     * ID to the tab, mode, service, team, resource and cleanup actions.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lblPyq) {
            showPyq();
        } else if (v.getId() == R.id.lblAlbum) {
            // The album and team tabs need storage access. checkRight may start a permission
            // request and return false, which leaves the current tab shown.
            if (!checkRight(true, false)) {
                return;
            }
            showAlbum();
        }
        else if (v.getId() == R.id.lblTeam) {
            if (!checkRight(true, false)) {
                return;
            }
            showTeam();
        }
        else if (v.getId() == R.id.lblMe) {
            showMe();
        }
        else if (v.getId()== R.id.lblGrow) {
            showGrow();
        }
        else if (v.getId() == R.id.rdoSingle) {
            // The floating button's label comes from the radio button's content description, and
            // actionCode tells the service which mode to run. updateFloatingView(true) refreshes
            // the button immediately.
            ForwardHelper.floatingLabel= findViewById(R.id.rdoSingle).getContentDescription().toString();
            ForwardHelper.actionCode= Constant.OpType.OPSINGLE;
            ForwardHelper.updateFloatingView(true);
        }
        else if (v.getId() == R.id.rdoBatch) {
            ForwardHelper.floatingLabel= findViewById(R.id.rdoBatch).getContentDescription().toString();
            ForwardHelper.actionCode= Constant.OpType.OPBATCH;
            ForwardHelper.updateFloatingView(true);
        }
        else if (v.getId() == R.id.rdoClone) {
            ForwardHelper.floatingLabel= findViewById(R.id.rdoClone).getContentDescription().toString();
            ForwardHelper.actionCode= Constant.OpType.OPCLONE;
            ForwardHelper.updateFloatingView(true);
        }
        else if (v.getId() == R.id.rdoFollow) {
            ForwardHelper.floatingLabel= findViewById(R.id.rdoFollow).getContentDescription().toString();
            ForwardHelper.actionCode= Constant.OpType.OPFOLLOW;
            ForwardHelper.updateFloatingView(true);
        }
        else if (v.getId() == R.id.btnService) {
            // Marks a forwarding start; the START_SERVICE result reads this flag to choose the
            // forwarding floating view.
            isTalk= false;

            // Checks storage, overlay permission, app support and membership, in that order. Any
            // failure shows its own message and stops here.
            if (!checkStartPre(true, true, true)) {
                return;
            }
            // The mode is re-read from whichever radio button is checked, falling back to clone
            // when none of the first three is.
            if (((RadioButton) findViewById(R.id.rdoSingle)).isChecked()) {
                ForwardHelper.floatingLabel= findViewById(R.id.rdoSingle).getContentDescription().toString();
                ForwardHelper.actionCode= Constant.OpType.OPSINGLE;
            } else if (((RadioButton) findViewById(R.id.rdoBatch)).isChecked()) {
                ForwardHelper.floatingLabel= findViewById(R.id.rdoBatch).getContentDescription().toString();
                ForwardHelper.actionCode= Constant.OpType.OPBATCH;
            } else if (((RadioButton) findViewById(R.id.rdoFollow)).isChecked()) {
                ForwardHelper.floatingLabel= findViewById(R.id.rdoFollow).getContentDescription().toString();
                ForwardHelper.actionCode= Constant.OpType.OPFOLLOW;
            } else {
                ForwardHelper.floatingLabel= findViewById(R.id.rdoClone).getContentDescription().toString();
                ForwardHelper.actionCode= Constant.OpType.OPCLONE;
            }

            // A fresh start always begins in single mode with the single label, whatever radio is
            // checked. Only an already running service gets the chosen mode through
            // updateFloatingView.
            if (!ForwardHelper.isServiceRunning())
            {
                ForwardHelper.actionCode= Constant.OpType.OPSINGLE;
                ForwardHelper.floatingLabel= "单个";

                ServiceLauncher.launch(this);
            } else {
                ForwardHelper.updateFloatingView(true);
            }
        }
        else if (v.getId() == R.id.btnHelp) {
            UriPathUtils.showTransferHelp(this);
        }
        else if (v.getId() == R.id.chkDoubleWx) {
            setDouleWx();
        }
        else if (v.getId() == R.id.imgClear || v.getId() == R.id.lblDelAll) {
            showDelPrompt();
        }
        else if (v.getId() == R.id.lblAdd) {
            startActivityForResult(new Intent(OneMain4.this, CreateFolder.class), 100);
        }
        else if (v.getId() == R.id.btnAddTeam) {
            // A null local member means startup could not load one. A member whose Code equals its
            // Imei is treated as anonymous and may not create teams.
            Sale sale= ForwardHelper.getLocalSale();
            if (sale== null) {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "获取会员失败，请重启软件或者重启手机！");
                return;
            }

            if (sale!= null) {
                if (sale.Code.equals(sale.Imei)) {
                    ForwardHelper.showTitledAlert(OneMain4.this, "提示", "匿名用户不能创建团队，请在【我的>会员中心】注册会员！");
                    return;
                }
            }

            Intent intent= new Intent(OneMain4.this, AddTeam.class);
            // Request code 3 is shared with editTeam; an OK result rebuilds the team buttons.
            startActivityForResult(intent, 3);
        }
        else if (v.getId() == R.id.btnEditTeam){
            editTeam();
        }
        else if (v.getId()== R.id.btnDelTeam) {
            deleteTeam();
        }
        else if (v.getId()== R.id.btnAddMember) {
            addMember();
        }
        else if (v.getId()== R.id.btnEditMember) {
            editMember();
        }
        else if (v.getId()== R.id.btnDelMember) {
            delMember();
        }
        else if (v.getId()== R.id.btnPyq) {
            mamagePyq();
        }
        else if (v.getId()== R.id.imgExit) {
            // Turns off the service before killing the process: disableSelf on Android N and
            // later, stopSelf before that. System.exit then ends the process without the normal
            // activity teardown.
            if (ForwardHelper.accessService != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    ForwardHelper.accessService.disableSelf();
                } else {
                    ForwardHelper.accessService.stopSelf();
                }
            }

            System.exit(0);
        }
        else if (v.getId() == R.id.btnSetHelp) {
            showSetHelp();
        }
        else if (v.getId() == R.id.lblHelpAlbum) {
            ForwardHelper.showAlbumHelp(this);
        }
        else if (v.getId() == R.id.btnHelpPyq) {
            showTeamHelp();
        }
        else if (v.getId() == R.id.btnHelp1) {
            startActivity(new Intent(OneMain4.this, Help.class));
        }
        else if (v.getId() == R.id.btnGrow) {
            // Chat growth needs only the membership check, not storage or overlay permission, but
            // the service must already be running.
            if (!checkStartPre(true, false, false)) {
                return;
            }

            if (!ForwardHelper.isServiceRunning()) {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请先开启服务！");
                return;
            }

            ForwardHelper.actionCode= Constant.OpType.OPGROW;
            ForwardHelper.floatingLabel= "聊天";
            ForwardHelper.accessService.grow();
        }
        else if (v.getId() == R.id.lblRes) {
            // The panel switches at once. The server fetch happens only on the first visit,
            // guarded by beGeted.
            showRes();
            if (!this.beGeted) {
                getReses();
                beGeted= true;
            }
        }
        else if (v.getId() == R.id.btnSupply) {
            // Anonymous members are refused. The user or group radio picks the editor and its
            // request code, 5 or 16; both codes refetch resources when the editor returns OK.
            if (ForwardHelper.isAnonymous())
            {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "匿名用户不能执行本操作！<br/><br/>请先在会员中心注册会员！");
                return;
            }
            if (rdoUser.isChecked()) {
                startActivityForResult(new Intent(OneMain4.this, AddWxUser.class), 5);
            } else {
                startActivityForResult(new Intent(OneMain4.this, AddWxGroup.class), 16);
            }
        }
        else if (v.getId() == R.id.rdoUser || v.getId() == R.id.rdoGroup ||
                v.getId() == R.id.rdoGet || v.getId() == R.id.rdoSupply) {
            // Get and supply toggle which action button is visible, while user and group leave the
            // buttons alone. All four rebind the adapter to the already fetched lists through
            // getReses1, with no network call.
            if (v.getId() == R.id.rdoGet) {
                btnGet.setVisibility(View.VISIBLE);
                btnSupply.setVisibility(View.INVISIBLE);
            } else if (v.getId()== R.id.rdoSupply) {
                btnGet.setVisibility(View.INVISIBLE);
                btnSupply.setVisibility(View.VISIBLE);
            }
            getReses1();
        }
        else if (v.getId()== R.id.btnGet) {
            if (ForwardHelper.isAnonymous())
            {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "匿名用户不能执行本操作！<br/><br/>请先在会员中心注册会员！");
                return;
            }
            // GetRes receives ResType true for accounts and false for groups, with the same
            // request codes as the supply editors.
            if (rdoUser.isChecked()) {
                Intent intent= new Intent(OneMain4.this, GetRes.class);
                intent.putExtra("ResType", true);
                startActivityForResult(intent, 5);
            } else {
                Intent intent= new Intent(OneMain4.this, GetRes.class);
                intent.putExtra("ResType", false);
                startActivityForResult(intent, 16);
            }
        }
        else if (v.getId()== R.id.btnService1) {
            // Marks a chat start, so the START_SERVICE result shows the floating view with false.
            // Mode and label are set before the checks, so they stay changed even when a check
            // fails. A service that is already running is left as it is.
            isTalk= true;

            ForwardHelper.actionCode= Constant.OpType.OPGROW;
            ForwardHelper.floatingLabel= "聊天";
            if (!checkStartPre(true, true, true)) {
                return;
            }

            if (!ForwardHelper.isServiceRunning())
            {
                ServiceLauncher.launch(this);
            }
        }
        else if (v.getId()== R.id.btnResHelp) {
            showResHelp();
        }
        else if (v.getId()== R.id.btnClear) {
            clearDownedPics();
        }
    }

    /**
     * Asks before deleting. The confirm button defers doClearDownedPics through mHandler, so the
     * progress dialog is created after the confirm dialog's click handling has finished.
     */
    private void clearDownedPics() {
        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        builder.setMessage(ForwardHelper.fromHtml("清理由本软件下载的，保存在手机中的图片和视频。<br/><br/>" +
                "保存在本地相册中的图片和视频不会清理，您可以在本地相册中进行删除！"));

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("清理", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doClearDownedPics();
                    }
                });
            }
        });

        AlertDialog alertDialog= builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Deletes every path in the tracked downloads list on a worker thread, then saves the emptied
     * list so the same paths are not tried again. Files outside that list are not touched.
     */
    private void doClearDownedPics() {
        progressDialog = new ProgressDialog(OneMain4.this);
        progressDialog.setCancelable(false);//点击屏幕进度条不消失
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在清理...");
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<String> downPics= ForwardHelper.loadDownedPics();
                for (String s: downPics) {
                    FileUtil.deleteFile(s);
                }
                downPics.clear();
                ForwardHelper.saveDownedPics(downPics);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be gone by the time the worker finishes. Skipping the
                        // dismiss and the alert avoids touching the windows of a destroyed
                        // activity.
                        if (isDestroyed())
                            return;
                        progressDialog.dismiss();
                        ForwardHelper.showTitledAlert(OneMain4.this, "提示", "清理完成！");
                    }
                });
            }
        }).start();
    }

    /**
     * Same checks as deletion. AddTeam receives the team Id to edit, and request code 3 rebuilds
     * the team buttons on OK.
     */
    private void editTeam() {
        String teamId= getSelectTeam();
        if (teamId== null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择要编辑的团队！");
            return;
        }
        if (!isTeamMaster(teamId)) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该团队不是您创建的，不能编辑！");
            return;
        }

        Intent intent= new Intent(OneMain4.this, AddTeam.class);
        intent.putExtra("TeamId", teamId);
        startActivityForResult(intent, 3);
    }

    /**
     * Returns false when the list is not loaded, when no team has that Id (including a null Id),
     * when there is no local member, or when the team's Master differs from the member code. The
     * loop stops at the first matching Id.
     */
    private boolean isTeamMaster(String teamId) {
        if (teams== null) {
            return false;
        }
        for (MyTeam team: teams) {
            if (team.team.Id.equals(teamId)) {
                Sale sale= ForwardHelper.getLocalSale();
                if (sale== null) {
                    return false;
                }
                if (team.team.Master.equals(sale.Code)) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Selection and ownership are checked on the UI thread. The worker then re-reads the selected
     * team, deletes it on the server, waits one second, and rebuilds the whole team list;
     * createTeam also refreshes the team cache.
     */
    private void deleteTeam() {
        String teamId= getSelectTeam();
        if (teamId== null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择要删除的团队！");
            return;
        }
        if (!isTeamMaster(teamId)) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该团队不是您创建的，不能删除！");
            return;
        }

        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        builder.setMessage("删除不可恢复，请谨慎删除！");
        builder.setPositiveButton("继续删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ForwardHelper.showToast("正在执行删除...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TeamSvr.deleteTeamById(getSelectTeam());
                        ForwardHelper.sleepMillis(1000);

                        createTeam();
                    }
                }).start();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });

        AlertDialog alertDialog= builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Opens the team's album screen on a local folder named after the team; for example, team Id
     * "42" gives FileUtil.getFolder("cloud/42").
     */
    private void mamagePyq() {
        String teamId= getSelectTeam();

        if (teamId == null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "请选择一个团队！");
            return;
        }

        String friendId= FileUtil.getFolder("cloud/" + teamId);
        Intent intent= new Intent(OneMain4.this, FriendAlbum.class);
        intent.putExtra("Path", friendId);
        intent.putExtra("TeamId", teamId);
        startActivity(intent);
    }

    /**
     * Callback from FriendAdapter rows. Tapping the album count or the nickname opens that folder
     * in FriendAlbum. The delete icon asks for confirmation first, because the friend and all
     * their albums are removed for good.
     */
    @Override
    public void click(int id, String friendId) {
        if (id== R.id.lblAlbums || id== R.id.lblNick) {
            Intent intent= new Intent(OneMain4.this, FriendAlbum.class);
            intent.putExtra("Path", friendId);
            startActivity(intent);
        }
        else if (id== R.id.lblDel) {
            AlertDialog dialog= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setTitle("提示")
                    .setIcon(R.drawable.warning)
                    .setMessage("将删除好友及好友的所有相册，不能恢复！\n是否删除？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doDeleteFriend(friendId);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Every show* method follows the same pattern: set the title, paint its own tab red and the
     * rest black, and make only its own panel visible. Here the title and the tab label switch to
     * the download wording when oppoMode's three conditions hold.
     */
    private void showPyq() {
        if (ForwardHelper.appType== 2 && ForwardHelper.isOppo() && ForwardHelper.isExpired()) {
            lblTitle.setText("下载朋友圈");
            lblPyq.setText("下载");
        } else {
            lblTitle.setText("转发朋友圈");
            lblPyq.setText("转发");
        }

        lblPyq.setTextColor(Color.RED);

        lblAlbum.setTextColor(Color.BLACK);
        lblTeam.setTextColor(Color.BLACK);
        lblMe.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.BLACK);
        lblRes.setTextColor(Color.BLACK);

        csPyq.setVisibility(View.VISIBLE);
        csAlbum.setVisibility(View.GONE);
        csTeam.setVisibility(View.GONE);
        csMe.setVisibility(View.GONE);
        csGrow.setVisibility(View.GONE);
        csRes.setVisibility(View.GONE);
    }

    private void showAlbum() {
        lblTitle.setText("本地相册");

        lblPyq.setTextColor(Color.BLACK);
        lblAlbum.setTextColor(Color.RED);
        lblTeam.setTextColor(Color.BLACK);
        lblMe.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.BLACK);

        csPyq.setVisibility(View.GONE);
        csAlbum.setVisibility(View.VISIBLE);
        csTeam.setVisibility(View.GONE);
        csMe.setVisibility(View.GONE);
        csGrow.setVisibility(View.GONE);

        lblRes.setTextColor(Color.BLACK);
        csRes.setVisibility(View.GONE);
    }

    private void showTeam() {
        lblTitle.setText("团队相册");

        lblPyq.setTextColor(Color.BLACK);
        lblAlbum.setTextColor(Color.BLACK);
        lblTeam.setTextColor(Color.RED);
        lblMe.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.BLACK);

        csPyq.setVisibility(View.GONE);
        csAlbum.setVisibility(View.GONE);
        csTeam.setVisibility(View.VISIBLE);
        csMe.setVisibility(View.GONE);
        csGrow.setVisibility(View.GONE);

        lblRes.setTextColor(Color.BLACK);
        csRes.setVisibility(View.GONE);
    }

    private void showMe() {
        lblTitle.setText("我的");

        lblPyq.setTextColor(Color.BLACK);
        lblAlbum.setTextColor(Color.BLACK);
        lblTeam.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.BLACK);
        lblMe.setTextColor(Color.RED);

        csPyq.setVisibility(View.GONE);
        csAlbum.setVisibility(View.GONE);
        csTeam.setVisibility(View.GONE);
        csMe.setVisibility(View.VISIBLE);
        csGrow.setVisibility(View.GONE);

        lblRes.setTextColor(Color.BLACK);
        csRes.setVisibility(View.GONE);
    }

    private void showGrow() {
        lblTitle.setText("自动聊天");

        lblPyq.setTextColor(Color.BLACK);
        lblAlbum.setTextColor(Color.BLACK);
        lblTeam.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.RED);
        lblMe.setTextColor(Color.BLACK);

        csPyq.setVisibility(View.GONE);
        csAlbum.setVisibility(View.GONE);
        csTeam.setVisibility(View.GONE);
        csMe.setVisibility(View.GONE);
        csGrow.setVisibility(View.VISIBLE);

        lblRes.setTextColor(Color.BLACK);
        csRes.setVisibility(View.GONE);
    }

    private void showRes() {
        lblTitle.setText("人脉拓展");

        lblPyq.setTextColor(Color.BLACK);
        lblAlbum.setTextColor(Color.BLACK);
        lblTeam.setTextColor(Color.BLACK);
        lblGrow.setTextColor(Color.BLACK);
        lblMe.setTextColor(Color.BLACK);

        csPyq.setVisibility(View.GONE);
        csAlbum.setVisibility(View.GONE);
        csTeam.setVisibility(View.GONE);
        csMe.setVisibility(View.GONE);
        csGrow.setVisibility(View.GONE);

        lblRes.setTextColor(Color.RED);
        csRes.setVisibility(View.VISIBLE);
    }

    /**
     * Records which start button was used last: false for the forwarding button, true for the chat
     * button. The START_SERVICE result uses it to pick the floating view variant.
     */
    private boolean isTalk= false;

    /**
     * Routes results by request code: service start, agreement, music pick, folder creation (100),
     * team edit (3), member edit (4), and resource editors (5 and 16). Team refreshes run on new
     * threads because they call the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode== Constant.RequstCode.START_SERVICE)
        {
            // Success relabels both service buttons. Failure points the user to the help entry
            // about starting the service.
            if (ForwardHelper.isServiceRunning()) {
                ((Button) findViewById(R.id.btnService)).setText("显示转发按钮");
                ((Button) findViewById(R.id.btnService1)).setText("服务已开启");

                if (isTalk) {
                    ForwardHelper.updateFloatingView(false);
                } else {
                    ForwardHelper.updateFloatingView(true);
                }
            } else {
                ForwardHelper.showTitledAlert(OneMain4.this, "服务开启失败", "请查看常见问题【开启服务相关问题及解决办法】");
            }
        } else if (requestCode== Constant.RequstCode.CHECKAGREE) {
            // On agreement, the app checks the version, loads friends and starts initSys.
            // initLocal is not started on this path, unlike checkAgree's already-agreed branch.
            // Declining finishes the activity and ends the process.
            if (resultCode== RESULT_OK) {
                // 标记同意用户协议
                ForwardHelper.setAgree(true);

                ForwardHelper.checkMmVersion();   // 版本检测
                getFirends();

                initSys();
            } else {
                finish();
                System.exit(0);
            }
        } else if (requestCode== Constant.RequstCode.PICKMUSIC) {
            // The chosen audio Uri is turned into a file path before saving. A cancel unchecks the
            // box and turns play music off, undoing the tick that opened the picker.
            if (resultCode== RESULT_OK) {
                chkSetMusic.setChecked(true);
                Uri uri = data.getData();

                ForwardHelper.setPlayMusic(true);
                ForwardHelper.setMusicPath(UriPathUtils.getPathFromUri(OneMain4.this, uri));

                ForwardHelper.playBeep();
            } else {
                chkSetMusic.setChecked(false);
                ForwardHelper.setPlayMusic(false);
            }
        } else if (requestCode== 100) {
            if (resultCode== RESULT_OK) {
                getFirends();
            }
        } else if (requestCode== 3) {
            if (resultCode== RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createTeam();
                    }
                }).start();
            }
        } else if (requestCode== 4) {
            if (resultCode== RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Teams are refetched and cached before createTeamMember runs, because it
                        // reads the teams field to find the selected team.
                        teams= TeamSvr.getMyTeams(ForwardHelper.getLocalSale().Code);
                        ForwardHelper.writeTeams(teams);

                        createTeamMember();
                    }
                }).start();
            }
        } else if (requestCode== 5 || requestCode== 16) {
            if (resultCode== RESULT_OK) {
                getReses();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 2, -1 equals PackageManager.PERMISSION_DENIED. A denied storage
        // permission whose rationale is no longer offered means the system dialog cannot reappear,
        // so the user is told to reinstall. Any other request code loads friends and teams on a
        // worker thread.
        if (requestCode== 2) {
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1))
                    ||
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == -1))) {
                // 不能访问文件存储
                String msg= "您（先前）选择了【禁止】且【不再提示】，导致不能显示权限授予界面<br/><br/>请卸载并重新安装本应用，重新授予存储权限！";
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", msg);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getFirends();
                    createTeam();
                }
            }).start();
        }
    }

    /**
     * On first launch, opens the agreement screen, whose answer arrives in the CHECKAGREE result.
     * Later launches go straight to the version check and initSys, plus initLocal when storage is
     * already granted.
     */
    private void checkAgree() {
        if (!ForwardHelper.isAgree()) {	// 尚未同意用户协议
            startActivityForResult(new Intent(this, Agree.class), Constant.RequstCode.CHECKAGREE);
        } else {
            ForwardHelper.checkMmVersion();
            initSys();
            if (ForwardHelper.hasStoragePermission()) {
                initLocal();
            }
        }
    }

    /**
     * Wires the settings panel rows (member center, agreement, privacy policy, version check,
     * recommendation, customer service) and the help entries, each to its own dialog or screen.
     */
    private void initHelp() {
        findViewById(R.id.csUserCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(OneMain4.this, UserCenter5.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.csProtecol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgree1();
            }
        });

        findViewById(R.id.csPrivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgree2();
            }
        });

        findViewById(R.id.csNewVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downOneKey();
            }
        });

        findViewById(R.id.csRecommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecommand();
            }
        });

        findViewById(R.id.csKeFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each full-width comma in the customer-service text becomes a blank line; for
                // example, "A，B" shows A and B as separate paragraphs.
                String kf= ForwardHelper.getKefu().replace("，", "<br/><br/>");
                ForwardHelper.showTitledAlert(OneMain4.this, "联系客服", kf);
            }
        });

        btnPyq= (Button) findViewById(R.id.btnPyq);
        btnPyq.setOnClickListener(this);

        findViewById(R.id.lblHelp01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp11();
            }
        });

        findViewById(R.id.lblHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg= ForwardHelper.getCleanupHelp();
                ForwardHelper.showTitledAlert(OneMain4.this, "手机清理方法", msg);
            }
        });

        findViewById(R.id.lblHelp02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp3();
            }
        });

        findViewById(R.id.lblHelp03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp9();
            }
        });

        findViewById(R.id.lblHelp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp5();
            }
        });

        findViewById(R.id.lblHelp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp7();
            }
        });

        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp6();
            }
        });

        findViewById(R.id.lblHelp04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp4();
            }
        });

        findViewById(R.id.lblHelp0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.showForwardHelpDialog();
            }
        });

        findViewById(R.id.lblHelp05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp05();
            }
        });

        findViewById(R.id.lblHelp5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp51();
            }
        });

        findViewById(R.id.lblHelp6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp61();
            }
        });

        findViewById(R.id.lblHelp7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp71();
            }
        });

        findViewById(R.id.lblHelp9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp91();
            }
        });

        findViewById(R.id.lblHelp19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp19();
            }
        });

        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp6();
            }
        });
    }

    /**
     * Restores SALECODE from preferences, keeping the current value when none is stored, then
     * prepares local folders and marker files on a worker thread.
     */
    private void initLocal() {
        SharedPreferences sharedPreferences= getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);
        ForwardHelper.SALECODE= sharedPreferences.getString("SaleCode", ForwardHelper.SALECODE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception in the steps below is logged and skips the steps after it.
                    FileUtil.updateMediaLib(null);  // 更新本地媒体库

                    // The marker at getAllNoMediaPath is removed. The extract, archive and receive
                    // paths and their own markers are created only when missing.
                    File file= new File(FileUtil.getAllNoMediaPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    file= new File(FileUtil.getFolder("extract"));
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    file= new File(FileUtil.getExportNoMediaPath());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    file= new File(FileUtil.getFolder("archive"));
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    file= new File(FileUtil.getArchiveNoMediaPath());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    file= new File(FileUtil.getFolder("receive"));
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    file= new File(FileUtil.getReceiveNoMediaPath());
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // The marker at getNoMediaPath follows isShowInLib: it is deleted when files
                    // should appear in the media library and created when they should not.
                    file= new File(FileUtil.getNoMediaPath());
                    if (ForwardHelper.isShowInLib()) {    // 显示在媒体库
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {    // 不显示在媒体库
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.err(e);
                }
            }
        }).start();
    }

    /**
     * Runs the network part of startup on a worker thread: wait for a connection, load system
     * parameters, set up the member, offer updates, build the team list, and clear leftover
     * downloads.
     */
    private void initSys()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls once per second and shows a toast each time; the thread stays here
                    // until the network is available.
                    while (!ForwardHelper.isNetworkAvailable(OneMain4.this)) {    // 等待网络连接
                        ForwardHelper.sleepMillis(1000);
                        ForwardHelper.showToast("正在等待网络连接");
                    }

                    if (ForwardHelper.debugBuild) {  // 获取微信版本
                        MmVerSvr.GetMmVers();
                    }

                    // While this is false, checkStartPre treats a missing version parameter as
                    // "initialisation not finished" rather than as unsupported.
                    ForwardHelper.sysInited= false;

                    SysParm sysParm = MmVerSvr.getSysParm1(OneMain4.this, mHandler);
                    // With no system parameters the flag is still set and the expiry status
                    // recomputed, but the thread returns here, so member setup, the team list and
                    // the download cleanup are all skipped.
                    if (sysParm== null) {
                        ForwardHelper.sysInited= true;
                        ForwardHelper.updateExpireStatus();
                        return;
                    }

                    // 缓存系统参数
                    ForwardHelper.writeSysParm(sysParm);
                    ForwardHelper.sysInited= true;

                    // A member included in the parameters is only re-verified; otherwise
                    // createUser fetches or creates one for this device.
                    if (sysParm.Sale != null) {
                        ForwardHelper.checkRegistration(OneMain4.this, true);
                    } else {    // 获取会员信息
                        createUser();
                    }

                    // The prompt appears only when not expired and compareVersion ranks the
                    // running version below the product's NewVer. It waits a further 100 ms before
                    // showing the alert.
                    if (ForwardHelper.getLocalProduct() != null) {
                        // 是否升级，提示
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!ForwardHelper.isExpired()) {
                                    if (ForwardHelper.compareVersion(ForwardHelper.getAppVer(), ForwardHelper.getLocalProduct().NewVer) < 0) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 存在新版本
                                                String msg = "有最新版本：" + ForwardHelper.getLocalProduct().NewVer;
                                                msg += "<br/><br/>1、如果您当前版本运行正常，您可以不升级";
                                                msg += "<br/><br/>2、您可以执行软件底部的“新版本检查”，以下载安装最新的版本";
                                                ForwardHelper.showTitledAlert(OneMain4.this, "提示", msg);
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        });
                    }

                    if (ForwardHelper.hasStoragePermission()) {
                        FileUtil.getMmPaths();  // 获取mm目录
                    }

                    // Called directly because this is already a worker thread; createTeam posts
                    // its own view changes.
                    createTeam();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The member-center label drops the recharge wording only when
                            // isHuaweiOrHonor() holds and ForwardHelper reports expiry.
                            if (ForwardHelper.isHuaweiOrHonor() && ForwardHelper.isExpired()) {
                                TextView lblUser = (TextView) findViewById(R.id.lblUser);
                                lblUser.setText("会员中心（注册、登录）");
                            } else {
                                TextView lblUser = (TextView) findViewById(R.id.lblUser);
                                lblUser.setText("会员中心（注册、登录、会员充值）");
                            }
                        }
                    });

                    // 删除下载未转发的文件库
                    FileUtil.clearDownloads(0);
                    // Tracked downloaded pictures are deleted and the list is saved empty, the
                    // same cleanup that clearDownedPics runs on request.
                    List<String> downPics= ForwardHelper.loadDownedPics();
                    for (String s: downPics) {
                        FileUtil.deleteFile(s);
                    }
                    downPics.clear();
                    ForwardHelper.saveDownedPics(downPics);
                } catch (Exception e) {
                    LogUtil.err(e);
                }
            }
        }).start();
    }

    /**
     * Runs on initSys's worker thread. Looks up or creates the member for this device ID, with
     * "NaN" as the nickname, and caches it. Then caches up to two OSS configs: the member's own
     * when OssId is not -1, and that of the member named in OssOwner when it is not "NaN". Finally
     * re-verifies registration. Any exception is logged and skips the remaining steps.
     */
    private void createUser() {
        try {
            // 获取会员信息
            String nick= "NaN";
            Sale sale = SaleSvr.getSaleByImei2(ForwardHelper.getDeviceId(), nick, ForwardHelper.isCusVer(), ForwardHelper.appType);
            if (sale== null) {
                return;
            }
            ForwardHelper.writeLocalSale(sale);   // 保存为本地会员

            if (sale.OssId!= -1) {
                Oss oss= OssSvr.getOssById(sale.OssId);    // 本人会员专属OSS
                if (oss!= null) {
                    ForwardHelper.writeUpOss(oss);    // sale的阿里云
                }
            }

            if (!sale.OssOwner.equals("NaN")) {
                Sale sale2= SaleSvr.getSaleById(sale.OssOwner);
                if (sale2!= null) {
                    Oss oss2= OssSvr.getOssById(sale2.OssId);   // 提供阿里云的会员
                    if (oss2!= null) {
                        ForwardHelper.writeDownOss(oss2);
                    }
                }
            }

            // 验证 sale
            ForwardHelper.checkRegistration(OneMain4.this, true);
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    /**
     * Checks only what is asked for: storage when file is true, overlay drawing when overlay is
     * true. The first missing permission starts its request or dialog and returns false.
     */
    private boolean checkRight(boolean file, boolean overlay)
    {
        if (file) {
            if (!ForwardHelper.checkStoragePermission(this)) {
                return false;
            }
        }
        if (overlay) {
            // 系统悬浮窗权限
            if (!Settings.canDrawOverlays(this)) {
                // 申请悬浮窗权限
                ForwardHelper.showOverlayPermissionDialog(this);
                return false;
            }
        }

        return true;
    }

    /**
     * On its own thread, flips the service button's text color every 500 ms until the service
     * reports running. i++ % 2 chooses the color, so even counts give red.
     */
    private void showStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i= 0;

                Button btnService= (Button) findViewById(R.id.btnService);
                while (!ForwardHelper.isServiceRunning()) {
                    if (i++% 2== 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnService.setTextColor(Color.argb(255, 255, 0, 0));
                            }
                        });
                        SystemClock.sleep(500);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnService.setTextColor(Color.argb(255, 0, 133, 119));
                            }
                        });

                        ForwardHelper.sleepMillis(500);
                    }
                }
                btnService.setTextColor(Color.argb(255, 0, 133, 119));
            }
        }).start();
    }

    /**
     * Preconditions for starting a mode, checked in order: storage (if useFile), overlay (if
     * useOverlay), app support through mmSupport, a version parameter for the installed app, and
     * membership status when judgeDevice is set. Each failure shows a specific alert and returns
     * false.
     */
    private boolean checkStartPre(boolean judgeDevice, boolean useFile, boolean useOverlay) {
        if (useFile) {
            if (!ForwardHelper.checkStoragePermission(this)) {
                return false;
            }
        }

        if (useOverlay) {
            // 系统悬浮窗权限
            if (!Settings.canDrawOverlays(this)) {
                // 申请悬浮窗权限
                ForwardHelper.showOverlayPermissionDialog(this);
                return false;
            }
        }

        // mmSupport 0 gives the "not installed" alert, and -1 gives the "version too old" alert
        // naming minWxVer.
        if (ForwardHelper.mmSupport== 0)
        {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "没能检测到您手机上的微信，请确认是否安装了微信！");
            return false;
        }
        if (ForwardHelper.mmSupport== -1)
        {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "一仅支持微信" + ForwardHelper.minWxVer + "以上版本，请您安装合适的微信版本！");
            return false;
        }
        // mmVer is refreshed on every call. A null value fails with a different message depending
        // on whether initSys has finished.
        ForwardHelper.mmVer= ForwardHelper.getLocalMmVer(null);

        if (ForwardHelper.sysInited) {
            if (ForwardHelper.mmVer== null)
            {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "没有适合您手机微信版本的参数，您可以尝试重启手机！");
                return false;
            }
        } else {
            if (ForwardHelper.mmVer== null) {
                String msg= "系统初始化未完成，请稍候！<br/><br/>";
                msg += ForwardHelper.colorRed("建议您检查手机网络连接情况！");
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", msg);
                return false;
            }
        }

        // Status 1 or 2 fails straight away with the member notice. Status 3 or 4 is recomputed
        // once, and any value but 0 after that fails. Any other status passes, with a server
        // re-check at most once an hour.
        if (judgeDevice) {  // 验证设备
            // 判断当前设备的合法性
            if (ForwardHelper.expireStatus== 1 || ForwardHelper.expireStatus== 2) {
                ForwardHelper.showTitledAlert(OneMain4.this, "提示", ForwardHelper.getMemberNotice());
                return false;
            } else if (ForwardHelper.expireStatus== 3 || ForwardHelper.expireStatus== 4) {
                ForwardHelper.updateExpireStatus();

                if (ForwardHelper.expireStatus!= 0) { // 验证失败
                    ForwardHelper.showTitledAlert(OneMain4.this, "提示", ForwardHelper.getMemberNotice());
                    return false;
                }
            } else {    // 按照时间间隔验证
                Date now = new Date();
                long interval= now.getTime() - ForwardHelper.getGrantCheckTime();

                // 1000*60*60 is 3,600,000 ms, one hour. If the last check was 50 minutes ago,
                // nothing happens. At 61 minutes, a worker thread refetches the member and re-runs
                // checkRegistration(false), and this method returns true without waiting for it.
                if (interval >= 1000* 60* 60)   // 验证间隔
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Sale localSale= ForwardHelper.getLocalSale();
                                Sale sale= SaleSvr.getSaleById(localSale.Code);
                                if (sale!= null) {
                                    ForwardHelper.writeLocalSale(sale);
                                    ForwardHelper.checkRegistration(OneMain4.this, false);
                                }
                            }catch (Exception ex) {
                                LogUtil.err(ex);
                            }
                        }
                    }).start();
                }
            }
        }

        return true;
    }

    /**
     * Explains the sound option. Cancel unchecks the box and Set opens the audio picker; the
     * option is only enabled once a file comes back.
     */
    private void showMusicPrompt() {
        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        String msg= "勾选本选项可以在一键转发或者点赞等操作完成后，播放提示音。<br/><br/>";
        msg += "您可以选择手机中的音频，或者自己录制音频";
        builder.setMessage(ForwardHelper.fromHtml(msg));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chkSetMusic.setChecked(false);
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setMusic();
            }
        });

        builder.create().show();
    }

    private void setMusic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, Constant.RequstCode.PICKMUSIC);
    }

    /**
     * Reached after the click has already flipped the checkbox. The two choice buttons set the
     * state explicitly and mark the option as configured. Close and the cancel listener flip the
     * box back, undoing the click's toggle without saving anything.
     */
    private void setDouleWx() {
        String msg= "1、本软件可以在双开的微信上进行转发，但不能对微信进行双开<br/><br/>";
        msg += "2、仅支持手机安卓系统双开的微信，不支持第三方软件双开/多开的微信<br/><br/>";
        msg += "3、是否双开，请保持与实际情况一致<br/>";
        msg += ForwardHelper.wrapValue("如果没有双开微信但设置为双开，或者双开了微信但设置为没有双开，都会导致转发不正常！！！");

        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("微信双开设置");
        builder.setMessage(ForwardHelper.fromHtml(msg));
        builder.setNeutralButton("设置为双开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chkDoubleWx.setChecked(true);

                ForwardHelper.setDoubleWxSeted(true);
                ForwardHelper.setDoubleWx(true);
            }
        });
        builder.setNegativeButton("没有双开微信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chkDoubleWx.setChecked(false);

                ForwardHelper.setDoubleWx(false);
                ForwardHelper.setDoubleWxSeted(true);
            }
        });
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chkDoubleWx.setChecked(!chkDoubleWx.isChecked());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                chkDoubleWx.setChecked(!chkDoubleWx.isChecked());
            }
        });

        builder.show();
    }

    /**
     * Reads all friend albums on a worker thread, then binds a new FriendAdapter on the UI thread
     * with this activity as its click listener, and clears reload.
     */
    private void getFirends() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StringHolder> data= FriendUtil.getAllFriends();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFriendAdapter = new FriendAdapter(getApplicationContext(), OneMain4.this);
                        mFriendAdapter.setData(data);
                        mList.setAdapter(mFriendAdapter);
                        reload= false;
                    }
                }, 1);
            }
        }).start();
    }

    /**
     * Two special IDs select time-based deletion: JdLastetAlbums removes albums since the last
     * download time, and JdTodayAlbums those since the start of today. Any other ID is a folder
     * path, deleted together with its extracted media. A dialog reports success and reloads the
     * list when closed.
     */
    private void doDeleteFriend(String friendId) {
        ProgressDialog progressDialog = new ProgressDialog(OneMain4.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在删除");
        progressDialog.setMessage("正在删除，请稍候...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (friendId.equals("JdLastetAlbums")) {
                    deleteLastest(ForwardHelper.getLastDownTime());
                } else if (friendId.equals("JdTodayAlbums")) {
                    deleteLastest(ForwardHelper.truncateToDay(new Date()).getTime());
                } else {
                    deleteFriend(friendId);
                }

                if (progressDialog!= null) {
                    progressDialog.dismiss();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                                .setIcon(R.drawable.jd)
                                .setTitle("提示")
                                .setMessage(ForwardHelper.fromHtml("好友已删除！"))
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getFirends();
                                    }
                                }).create().show();
                    }
                });
            }
        }).start();
    }

    /**
     * friendId is a folder path. The folder is deleted first, then its extracted photo folder and
     * its "vedio" folder, both located through AlbumUtil.getExtractPath.
     */
    private void deleteFriend(String friendId) {
        // 删除本地视频照片
        File file= new File(friendId);
        FileUtil.deleteDir(file);

        // 删除extract中的图片
        String folder= AlbumUtil.getExtractPath(friendId, "photo");
        file= new File(folder);

        FileUtil.deleteDir(file);

        // 删除extract中的视频
        folder= AlbumUtil.getExtractPath(friendId, "vedio");
        file= new File(folder);

        FileUtil.deleteDir(file);
    }

    /**
     * Deletes the folder of every album that AlbumUtil.getLastestAlbums returns for the given
     * millisecond timestamp.
     */
    private void deleteLastest(long lastDown) {
        List<AlbumItem> lastestAlbums = AlbumUtil.getLastestAlbums(lastDown);

        File file;
        for (AlbumItem item: lastestAlbums) {
            file= new File(item.getPath());
            FileUtil.deleteDir(file);
        }
    }

    /**
     * Confirms before deleteAllFriends wipes the local albums.
     */
    private void showDelPrompt() {
        new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("提示")
                .setIcon(R.drawable.warning)
                .setMessage("将删除所有本地相册，不能恢复！\n\n是否删除？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteAllFriends();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Deletes every friend album folder on a worker thread except entries whose first field is
     * "archive"; the third field is the folder path passed to deleteFriend. The list is reloaded
     * 100 ms after the progress dialog closes.
     */
    private void deleteAllFriends() {
        ProgressDialog progressDialog= new ProgressDialog(OneMain4.this);
        progressDialog.setIcon(R.drawable.jd);
        progressDialog.setCancelable(false);//点击屏幕进度条不消失
        progressDialog.setTitle("正在删除");
        progressDialog.setMessage("正在删除，请稍候...");
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<StringHolder> friends= FriendUtil.getAllFriends();

                for (StringHolder friend: friends) {
                    if (friend.getFirst().equals("archive")) {
                        continue;
                    }

                    deleteFriend(friend.getThird());
                }

                if (progressDialog!= null) {
                    progressDialog.dismiss();
                }

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getFirends();
                    }
                }, 100);
            }
        }).start();
    }

    /**
     * Returns the tag of the first checked button in cs1 as a string, which createTeam set to the
     * team Id, or null when none is checked.
     */
    private String getSelectTeam() {
        for (int i= 0; i< cs1.getChildCount(); i++) {
            RadioButton rdo= (RadioButton) cs1.getChildAt(i);

            if (rdo.isChecked()) {
                return rdo.getTag().toString();
            }
        }

        return null;
    }

    /**
     * Returns the TeamMember tagged on the first checked button in cs2, or null when none is
     * checked.
     */
    private TeamMember getSelectMember() {
        for (int i= 0; i< cs2.getChildCount(); i++) {
            RadioButton rdo= (RadioButton) cs2.getChildAt(i);

            if (rdo.isChecked()) {
                return (TeamMember) rdo.getTag();
            }
        }

        return null;
    }

    /**
     * Sized to the screen width captured in onWindowFocusChanged minus 50 px, and the full screen
     * height. It can only be closed with its button.
     */
    private void showAgree1() {
        AlertDialog dialog= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("用户服务协议")
                .setMessage(ForwardHelper.fromHtml(ForwardHelper.buildAgreementText()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        Window window= dialog.getWindow();
        window.setLayout(ForwardHelper.screenWidth - 50, ForwardHelper.screenHeight);

        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAgree2() {
        AlertDialog dialog= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("隐私政策")
                .setMessage(ForwardHelper.fromHtml(ForwardHelper.getPrivacyPolicy()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The custom build copies a fixed download address to the clipboard and shows it. The standard
     * build opens a three-button dialog: generate screenshots, copy the description from
     * getSoftDes, or copy the address from getDownUrl. Any exception is logged.
     */
    private void showRecommand() {
        try {
            if (ForwardHelper.isCusVer()) {   // 定制版
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("推荐", "http://onekey-download.example/");

                cm.setPrimaryClip(data);

                String msg = "软件下载地址(已自动复制)：";
                msg += "<br/>http://onekey-download.example/";
                msg += "<br/><br/>请在手机的浏览器中直接打开网站，不在微信、QQ等其它软件中打开！";
                ForwardHelper.showTitledAlert(OneMain4.this, "软件下载", msg);
            } else {    // 普通版
                String msg= "";
                msg += "详细情况请联系客服。";

                ClipboardManager cm= (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                builder.setIcon(R.drawable.jd);
                builder.setTitle("软件推广合作");
                builder.setMessage(ForwardHelper.fromHtml(msg));

                builder.setPositiveButton("生成软件截图", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        builder.setIcon(R.drawable.jd);
                        builder.setTitle("提示");
                        builder.setMessage(ForwardHelper.fromHtml("本操作生成 5 张本软件的截图，您可以在手机的相册/图库中看到"));

                        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // appType 1 or 3 uses getSoftPic, and every other type uses
                                // getSoftPic1. Generation starts only after this second dialog is
                                // closed.
                                if (ForwardHelper.appType== 1 || ForwardHelper.appType== 3) {
                                    ForwardHelper.getSoftPic(OneMain4.this);
                                } else {
                                    ForwardHelper.getSoftPic1(OneMain4.this);
                                }
                            }
                        });

                        builder.create().show();
                    }
                });
                builder.setNeutralButton("复制软件介绍", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String recommend = ForwardHelper.getSoftDes();

                        ClipData data = ClipData.newPlainText("推荐", recommend);
                        cm.setPrimaryClip(data);

                        ForwardHelper.showTitledAlert(OneMain4.this, "提示", "已复制软件介绍文案");
                    }
                });
                builder.setNegativeButton("复制下载地址", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String recommend= ForwardHelper.getDownUrl();

                        ClipData data = ClipData.newPlainText("推荐", recommend);
                        cm.setPrimaryClip(data);

                        ForwardHelper.showTitledAlert(OneMain4.this, "提示", "已复制软件下载地址");
                    }
                });

                builder.create().show();
            }
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    /**
     * Checks storage, expiry and any running download, then fetches product info on a worker
     * thread. It falls back to the cached copy, with SysDate set to now, when the server gives
     * none. If there is no product, or the running version is not lower than NewVer, it reports
     * and stops. Otherwise it fetches and caches the Version record, sets updateType, and asks
     * before downloading.
     */
    private void downOneKey() {
        if (!ForwardHelper.checkStoragePermission(this)) {
            return;
        }

        // When ForwardHelper reports expiry, the check stops here and reports the installed
        // version as the latest.
        if (ForwardHelper.isExpired()) {
            String msg= "当前安装的是最新版本！";
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", msg);
            return;
        }

        if (UpdateUtil.isDowning()) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "正在下载，请稍后操作！");
            return;
        }

        dialog= ProgressDialog.show(this, "提示", "正在检查，请稍候...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Product product= ProductSvr.getProductInfo(ForwardHelper.getAppTag());

                    if (product== null) {    // 网络获取不到，使用先前缓存的
                        product= ForwardHelper.getLocalProduct();
                        if (product!= null) {
                            product.SysDate= new Date();
                            ForwardHelper.writeLocalProduct(product);         // 缓存产品
                        }
                    } else {
                        ForwardHelper.writeLocalProduct(product);         // 缓存产品
                    }

                    if (product== null) {   // 服务器获取数据错误
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "获取产品信息错误！");
                            }
                        }, 100);
                        dialog.dismiss();
                        return;
                    }

                    // compareVersion(current, NewVer) >= 0 means already up to date; a negative
                    // result continues on to the download prompt.
                    if (ForwardHelper.compareVersion(ForwardHelper.getAppVer(), product.NewVer) >= 0) {   // 使用比较版本函数
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "已经是最新版本！");
                            }
                        }, 100);
                        dialog.dismiss();
                        return;
                    }

                    // 存在新版本
                    String version= ForwardHelper.getAppTag();
                    // Looks up the Version record for this app tag and the target version; a null
                    // result stops with an error alert.
                    Version newVer= VersionSvr. getNewVersion(version, product.NewVer);
                    if (newVer== null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "获取产品版本信息错误！");
                            }
                        }, 100);
                        dialog.dismiss();
                        return;
                    }

                    // The cached record is read back when the prompt is built. updateType lets the
                    // handler's download-success branch offer installation.
                    ForwardHelper.writeLocalVersion(newVer);
                    dialog.dismiss();
                    updateType= true;

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Version version= ForwardHelper.getLocalVersion();
                            String msg = "新版本：" + version.Ver + "<br/><br/>更新原因：" + version.Reason + "<br/><br/>是否下载安装？<br/>";

                            AlertDialog.Builder builder= new AlertDialog.Builder(OneMain4.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            builder.setIcon(R.drawable.jd);
                            builder.setTitle("软件更新");
                            builder.setMessage(ForwardHelper.fromHtml(msg));
                            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.dismiss();

                                    // The download path comes from ForwardHelper.getNewVerPath; an
                                    // empty path only shows an alert.
                                    String urlPath= ForwardHelper.getNewVerPath();
                                    if (TextUtils.isEmpty(urlPath)) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ForwardHelper.showTitledAlert(OneMain4.this, "提示", "新版本路径不存在!");
                                            }
                                        });
                                    } else {
                                        downloadApk(urlPath);
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();
                        }
                    }, 100);
                } catch (Exception e) {
                    LogUtil.err(e);
                }
            }
        }).start();
    }

    /**
     * 下载apk文件
     *
     * @param url 下载路径
     */
    public void downloadApk(String url) {
        // Shows a blocking progress dialog and downloads into the app's download folder. Each
        // DownloadUtil callback goes through runOnUiThread before touching views. Success hands
        // the file to installAPK, progress updates are ignored, and failure shows an alert.
        progressDialog = new ProgressDialog(OneMain4.this);
        progressDialog.setCancelable(false);//点击屏幕进度条不消失
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在下载...");
        progressDialog.show();

        DownloadUtil.get().download(url, FileUtil.getFolder("download"), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {//下载完成
                //关闭下载进度提示框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog!= null) {
                            progressDialog.dismiss();
                        }
                        installAPK(OneMain4.this, file); //安装APK的方法
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {//下载中（一直回调直到下载完成）
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onDownloadFailed() {//下载异常
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog!= null) {
                            progressDialog.dismiss();
                        }

                        ForwardHelper.showTitledAlert(OneMain4.this, "提示", "下载失败");
                    }
                });
            }
        });
    }

    /**
     * 安装APK
     *
     * @param context
     * @param apk
     */
    public void installAPK(Context context, File apk) {
        // Starts the system installer. On Android N and later it uses a FileProvider content Uri
        // with authority "com.jd.onekey.provider", which must match a provider declared in the
        // manifest. On older releases it uses a file Uri built from UpdateUtil.getOnekeyApkPath(),
        // not from the apk argument. A missing file is a silent no-op, and errors are logged.
        try {
            if (!apk.exists()) return;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(ForwardHelper.appContext, "com.jd.onekey.provider", apk);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                File file= new File(UpdateUtil.getOnekeyApkPath());
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
    }

    // 升级需要安装（弹出对话框）
    public void showOneKeyCheck(boolean force) {
        // Unforced calls respect the PromptUpdate preference, which defaults to true; choosing
        // "cancel install" stores false, so unforced prompts stop. A forced call always shows the
        // dialog, which cannot be dismissed by back or an outside tap.
        SharedPreferences sp= ForwardHelper.appContext.getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);

        // 如果非强行提示，则判断是否要显示，否则直接弹出提示
        if (!force) {
            if (!sp.getBoolean("PromptUpdate", true)) {
                return;
            }
        }

        AlertDialog dlg = new AlertDialog.Builder(OneMain4.this)
                .setIcon(R.drawable.jd)
                .setTitle("一键转发更新了...")
                .setMessage(ForwardHelper.fromHtml(UpdateUtil.getVersionInfo()))
                .setPositiveButton("安装新版本", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        installOnekey();
                    }
                })
                .setNegativeButton("取消安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        SharedPreferences sp= ForwardHelper.appContext.getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= sp.edit();

                        editor.putBoolean("PromptUpdate", false);
                        editor.commit();

                        arg0.dismiss();
                    }
                }).create();

        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Starts the installer for UpdateUtil.getOnekeyApkPath() from the application context. On N
     * and later, read permission is granted on the content Uri so the installer can open it.
     */
    private void installOnekey() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 从Application上下文启动活动需要添加Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file= new File(UpdateUtil.getOnekeyApkPath());
            Uri contentUri = FileProvider.getUriForFile(ForwardHelper.appContext, "com.jd.onekey.provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(UpdateUtil.getOnekeyApkPath())), "application/vnd.android.package-archive");
        }
        ForwardHelper.appContext.startActivity(intent);
    }

    /**
     * Each help method builds an HTML string and shows it with showTitledAlert; wrapBold, colorRed
     * and wrapValue add the styling.
     */
    private void showHelp05() {
        String msg= ForwardHelper.wrapBold("隐藏：<br/>");
        msg += "水平快速滑动转发按钮，转发按钮将在屏幕右侧显示为小长条<br/><br/>";
        msg += ForwardHelper.wrapBold("显示：<br/>");
        msg += "1：点击屏幕右侧的小长条<br/><br/>2：在一键转发朋友圈中点击【显示转发按钮】";
        ForwardHelper.showTitledAlert(OneMain4.this, "显示和隐藏转发按钮", msg);
    }

    /**
     * A third point is appended only when isXiaomi() holds.
     */
    private void showHelp4() {
        String msg= "1：本软件只支持手机安卓系统双开的微信，不支持第三方软件多开的微信！";
        msg += "<br/><br/>2：请检查手机桌面两个微信的名称，有的朋友在双开微信的时候，更改了双开微信的名字。<br/>";
        msg += ForwardHelper.colorRed("双开的微信，其名字中必须有\"微信\"两个字！");

        if (ForwardHelper.isXiaomi())
        {
            msg += "3：您设置了总是转发到同一个微信<br/>在手机的【设置-应用设置-应用双开-微信-登录和分享】，设置为“每次询问”";
        }

        ForwardHelper.showTitledAlert(OneMain4.this, "总是转发到同一个微信", msg);
    }

    private void showHelp5() {
        String msg= "微信会对上传的图片进行处理，图片每上传和下载一次，都会导致图片质量下降。<br/><br/>";
        msg += "如果您需要反复转发相同的图片，您在第一次从微信朋友圈转发后，后面的转发可以在【本地相册】中执行，这样既快速，又不会降低图片质量";
        msg += "<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "多次转发后图片变模糊", msg);
    }

    private void showHelp61() {
        String msg= "1、参照【手机清理方法】，清理并重启手机<br/><br/>";
        msg += "2、如果清理后还不行，再在【一键转发设置】中，将“图片下载模式”，设置为“普通模式”";
        ForwardHelper.showTitledAlert(OneMain4.this, "多次转发后图片变模糊", msg);
    }

    private void showHelp71() {
        String msg= "在【一键转发设置】中，切换“从相册选择图片模式”";
        msg += "<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "发圈图片不是原图片", msg);
    }

    private void showHelp91() {
        String msg= "1、在单个转发时，选择【只下载】<br/>";
        msg += "2、取消勾选【自动清理下载的图片】<br/>";
        msg += "3、下载完后，会自动复制朋友圈文案，下载的图片也会保存在图库/相册中<br/>";
        msg += "4、发抖音，选择图片，粘贴文字（小红书类似）";

        ForwardHelper.showTitledAlert(OneMain4.this, "转发朋友圈到抖音、小红书", msg);
    }

    private void showHelp51() {
        String msg= "在【一键转发设置】中，切换“发圈图片选择顺序”";
        msg += "<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "图片顺序与原顺序相反", msg);
    }

    private void showHelp6() {
        String msg= "微信朋友圈转发过的图片、视频，保存在【本地相册】中，您可以从【本地相册】直接转发，而不用每次都从微信朋友圈下载转发。<br/><br/>";
        msg += "在【本地相册】中，您可以将您需要反复转发的图片视频收藏到【收藏的相冊】中<br/><br/>";
        msg += "在【本地相册>收藏的相冊】中，您还可以直接新建朋友圈<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "快速转发重复相同内容", msg);
    }

    private void showHelp19() {
        String msg= "在开启服务后，如果转发按钮只在一键转发中显示，离开一键转发就消失，您可以执行以下操作<br/><br/>";
        msg += "1> 在手机的【设置】中，找到应用（或者应用管理等），再找到【" + ForwardHelper.getAppDisplayName() + "】<br/><br/>";
        msg += "2> 打开【" + ForwardHelper.getAppDisplayName() + "】，查看权限设置，开启所有未开启的权限";
        ForwardHelper.showTitledAlert(OneMain4.this, "不显示转发按钮", msg);
    }

    private void showHelp7() {
        String msg= ForwardHelper.wrapBold("单个转发：<br/>");
        msg += "1、您使用【编辑】而不是【转发】。【转发】是直接转发，不能编辑。<br/>2、使用【只下载】，下载后在本地相册中，编辑后再发圈<br/><br/>";
        msg += ForwardHelper.wrapBold("批量转发，克隆：<br/>");
        msg += "使用【只下载】，下载后在本地相册中，编辑后再发圈<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "编辑要转发的朋友圈", msg);
    }

    private void showHelp9() {
        String msg= "一键转发不限制微信号和手机，你可以在任一手机上转发任何一个微信号的朋友圈。<br/><br/>";
        msg += ForwardHelper.wrapBold("但是，您的会员在一台手机登录后，该会员必须在3天之后才能在另外的手机登录！");
        ForwardHelper.showTitledAlert(OneMain4.this, "会员有限制吗？", msg);
    }

    private void showHelp11() {
        String msg= "微信及" + ForwardHelper.getAppDisplayName() + "任意一个的版本升级都可能导致一键转发失败。<br/>";
        msg += ForwardHelper.colorRed("如果一键转发在您的手机上运行稳定，建议您禁止微信和一键转发的自动升级。<br/><br/>");
        msg += ForwardHelper.wrapBold("设置方法：<br/>");

        // The first step depends on the brand checks, tried in this order. The first match wins,
        // with a generic step for any other device, and the second step is the same for all
        // devices.
        if (ForwardHelper.isHuaweiOrHonor()) {
            msg += "1：应用市场>我的>设置>自动更新应用>选择关闭";
        } else if (ForwardHelper.isXiaomi()) {
            msg += "1：应用商店>我的>点右上角设置>自动升级>关闭";
        } else if (ForwardHelper.isSamsung()) {
            msg += "1：应用商店>点击左上角菜单图标>点击右上角设置图标>自动更新应用程序>关闭";
        } else if (ForwardHelper.isVivo()) {
            msg += "1：应用商店>管理>设置>自动更新>关闭";
        } else if (ForwardHelper.isOppo()) {
            msg += "1：软件商店>我的>点击右上角设置>WLAN自动更新应用>关闭";
        } else {
            msg += "1：在手机的应用商店（或软件商店或应用市场）中，在\"我的\"设置中，找到关闭自动更新的设置";
        }

        msg += "<br/><br/>2：微信>我>设置>通用>自动下载微信安装包>关闭<br/>";

        ForwardHelper.showTitledAlert(OneMain4.this, "长期稳定使用一键转发", msg);
    }

    /**
     * One bold heading and paragraph per option of the settings panel: dual app, inherited
     * visibility, download mode, picture order, album picking and batch interval.
     */
    private void showSetHelp() {
        String msg= ForwardHelper.wrapBold("手机上双开了微信<br/>");
        msg += "1、在双开微信的手机上，在转发时，可以转发到其中的任意一个微信，或者两个微信都转发<br/><br/>";
        msg += "2、只支持在手机的设置中双开的微信，不支持第三方软件多开的微信<br/><br/>";
        msg += "3、请保持此选项和实际双开情况一致<br/><br/>";
        msg += ForwardHelper.wrapBold("转发时自动设置【谁可以看】<br/>");
        msg += "勾选此项，需要您手动发一个朋友圈，并且设置了【谁可以看/不可看】，后续在转发朋友圈时，将自动继承您先前的操作来设置【谁可以看】<br/><br/>";
        msg += ForwardHelper.wrapBold("图片下载模式<br/>");
        msg += "此选项适应于在好友的个人相册中转发<br/><br/>1、快速模式：不打开朋友圈详情转发<br/><br/>2、普通模式：自动打开朋友圈详情，在详情中转发<br/><br/>";
        msg += ForwardHelper.wrapBold("图片选择模式<br/>");
        msg += "如果发圈的图片和原朋友圈的图片顺序相反，可以在正向和逆向之间切换图片选择模式<br/><br/>";
        msg += ForwardHelper.wrapBold("从相册选择图片模式<br/>");
        msg += "如果转发的朋友圈的图片，和原朋友圈的图片不符，可以从模式1切换到模式2<br/><br/>";
        msg += ForwardHelper.wrapBold("批量转发等待间隔<br/>");
        msg += "在批量发圈时，在发下一个朋友圈前，需要等待多长时间。此设置可用来调整发圈频率";
        ForwardHelper.showTitledAlert(OneMain4.this, "设置说明", msg);
    }

    /**
     * The costs in this text are fixed strings, not read from product data as showResHelp does.
     */
    private void showTeamHelp() {
        String msg= ForwardHelper.wrapBold("概述<br/>");
        msg += "通过团队相册，可以把一台手机上编辑好的相册（发圈素材）分发给其它手机<br/><br/>";
        msg += ForwardHelper.wrapBold("使用步骤<br/>");
        msg += "1、创建团队，默认只有团队创建者可以上传相册，可以设置其他团队成员也可以上传相册<br/><br/>";
        msg += "2、添加团队成员（包括团员的一键转发会员账号，以及团员的姓名）<br/><br/>";
        msg += "3、团队创建者或者其他人，" + ForwardHelper.colorRed("在本地相册中，选择要上传的相册，执行【上传到团队】)<br/><br/>");
        msg += "4、其他手机（团鱼）从团队下载相册（刷新团队相册）并发圈<br/><br/>";
        msg += ForwardHelper.wrapValue("警告<br/>");
        msg += "1、团队只保留最后一天上传的相册，如果您上传新的内容，将自动清除以前（非当天）上传的内容<br/><br/>";
        msg += "2、上传完成后，在后续（日子里）没有上传新的内容，已上传的将一直保存在团队中，并可以下载<br/><br/>";
        msg += ForwardHelper.wrapBold("费用<br/>");
        msg += "1、团队相册费用和一键转发分开。<br/>团队相册使用阿里云存储上传的图片和视频，并提供下载功能。阿里云需要收取相关费用<br/><br/>";
        msg += "2、团队相册采用简币计费，费率是100简币/1元<br/><br/>";
        msg += "3、上传一个相册消耗2简币（上传流量费用和存储费用）<br/><br/>";
        msg += "4、下载一个相册消耗1简币";
        ForwardHelper.showTitledAlert(OneMain4.this, "团队相册说明", msg);
    }

    /**
     * Needs the cached product. ResFee chooses between the long text with the four fee fields
     * (ResUserUp, ResGroupUp, ResUserDown, ResGroupDown) and the same text without fees.
     */
    private void showResHelp() {
        Product product= ForwardHelper.getLocalProduct();
        if (product== null) {
            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "获取产品信息错误！");
            return;
        }
        String msgFee= ForwardHelper.wrapBold("资源分类：<br/>");
        msgFee += "微信号和微信群聊<br/><br/>";
        msgFee += ForwardHelper.wrapBold("1、提供资源<br/>");
        msgFee += "提供资源，让别人加您为好友，或者加入到您提供的微信群聊中<br/><br/>";
        msgFee += ForwardHelper.wrapBold("2、获取资源<br/>");
        msgFee += "通过其他人提供的资源，加别人为好友，或者加入微信群聊中<br/><br/>";
        msgFee += "群资源的使用：<br/>1> 在获取的资源列表中，选择要加入的群聊，点击下载按钮<br/>" +
                "2> 在微信中，使用 “扫一扫”，从相册中选择群二维码图片<br/><br/>";
        msgFee += ForwardHelper.wrapBold("3、资费：<br/>");
        msgFee += ForwardHelper.colorRed("为避免会员提供虚假和无效的资源，对资源的提供和使用进行收费<br/><br/>");
        msgFee += "1> 提供资源：" + product.ResUserUp + "简币/微信号，" + product.ResGroupUp + "简币/微信群<br/><br/>";
        msgFee += "2> 获取资源：" + product.ResUserDown + "简币/微信号，" + product.ResGroupDown + "简币/微信群<br/><br/>";
        msgFee += ForwardHelper.wrapBold("充值办法：<br/>");
        msgFee += "会员中心>充值>购买简币（100简币/1元人民币）";

        String msg= ForwardHelper.wrapBold("资源分类：<br/>");
        msg += "微信号和微信群聊<br/><br/>";
        msg += ForwardHelper.wrapBold("1、提供资源<br/>");
        msg += "提供资源，让别人加您为好友，或者加入到您提供的微信群聊中<br/><br/>";
        msg += ForwardHelper.wrapBold("2、获取资源<br/>");
        msg += "通过其他人提供的资源，加别人为好友，或者加入微信群聊中<br/><br/>";
        msg += "群资源的使用：<br/>1> 在获取的资源列表中，选择要加入的群聊，点击下载按钮<br/>" +
                "2> 在微信中，使用 “扫一扫”，从相册中选择群二维码图片";
        ForwardHelper.showTitledAlert(OneMain4.this, "资源说明", product.ResFee ? msgFee: msg);
    }

    /**
     * Row adapter for the resource panel. It keeps no data of its own: the count and each row read
     * the activity's four lists and the state of rdoUser, rdoSupply and rdoGet at call time.
     * getReses and getReses1 bind a new instance whenever the lists or radios change.
     */
    private class WxUserAdapter extends BaseAdapter {
        private LayoutInflater mInflater= LayoutInflater.from(OneMain4.this);

        public WxUserAdapter() {

        }

        @Override
        public int getCount() {
            // User with supply counts wxUsers, and user otherwise counts recsUser. Group with
            // supply counts wxGroups, and group otherwise counts recsGroup.
            if (rdoUser.isChecked()) {
                if (rdoSupply.isChecked()) {
                    return wxUsers.size();
                } else {
                    return recsUser.size();
                }
            } else {
                if (rdoSupply.isChecked()) {
                    return wxGroups.size();
                } else {
                    return recsGroup.size();
                }
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call. Every listener captures position, so each icon
            // acts on the entry at that index in the list that matches the current radios.
            view = mInflater.inflate(R.layout.wxres_item, null);
            TextView lblWx = (TextView) view.findViewById(R.id.lblWx);
            ImageView imgDel= (ImageView) view.findViewById(R.id.imgDel);
            ImageView imgEdit= (ImageView) view.findViewById(R.id.imgEdit);
            ImageView imgDown= (ImageView) view.findViewById(R.id.imgDown);
            ImageView imgCopy= (ImageView) view.findViewById(R.id.imgCopy);

            // Get mode hides delete and edit, and shows copy for accounts or download for groups.
            // Supply mode shows only delete and edit.
            if (rdoGet.isChecked()) {
                imgDel.setVisibility(View.GONE);
                imgEdit.setVisibility(View.GONE);

                if (rdoUser.isChecked()) {
                    imgCopy.setVisibility(View.VISIBLE);
                    imgDown.setVisibility(View.GONE);
                } else {
                    imgCopy.setVisibility(View.GONE);
                    imgDown.setVisibility(View.VISIBLE);
                }
            } else {
                imgCopy.setVisibility(View.GONE);
                imgDown.setVisibility(View.GONE);

                imgDel.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.VISIBLE);
            }

            String wxStr;
            if (rdoUser.isChecked()) {
                if (rdoSupply.isChecked()) {
                    wxStr = "微信号：" + wxUsers.get(position).WxId + "<br/>提供日期：" + wxUsers.get(position).SupplyDate + "<br/><br/>" + wxUsers.get(position).Des;
                } else {
                    wxStr = "微信号：" + recsUser.get(position).WxId + "<br/>提供日期：" + recsUser.get(position).SupplyDate + "<br/><br/>" + recsUser.get(position).Des;
                }
            } else {
                if (rdoSupply.isChecked()) {
                    wxStr= "提供日期：" + wxGroups.get(position).SupplyDate + "<br/><br/>" + wxGroups.get(position).Des;

                    // 计算二维码是否过期
                    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
                    // Group QR codes are flagged after more than six whole days: (now - supplied)
                    // / 86,400,000 ms gives days. Supplied 7 days ago gives 7 and is shown in red
                    // as expired; 6 days ago stays plain. An unparsable date leaves the plain
                    // text.
                    try {
                        Date date= dateFormat.parse(wxGroups.get(position).SupplyDate);
                        Date now= new Date();
                        long diff= (now.getTime() - date.getTime()) / 86400000L;
                        if (diff> 6)
                        {
                            wxStr= "提供日期：" + wxGroups.get(position).SupplyDate + "（二维码失效）<br/><br/>" + wxGroups.get(position).Des;
                            wxStr= ForwardHelper.colorRed(wxStr);
                        }
                    } catch (Exception ex) { }
                } else {
                    wxStr= "提供日期：" + recsGroup.get(position).SupplyDate + "<br/><br/>" + recsGroup.get(position).Des;
                }
            }
            lblWx.setText(ForwardHelper.fromHtml(wxStr));
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The copy icon is only visible for accounts in get mode, which is why it
                    // reads recsUser.
                    ClipData data= ClipData.newPlainText("OcrText", recsUser.get(position).WxId);
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(data);

                    ForwardHelper.showToast("已复制微信号！");
                }
            });
            imgDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog = new ProgressDialog(OneMain4.this);
                    progressDialog.setCancelable(false);//点击屏幕进度条不消失
                    progressDialog.setTitle("请稍候");
                    progressDialog.setMessage("正在下载群二维码...");
                    progressDialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the download when the QR file is already in the GroupErWei
                            // folder. Otherwise it builds an OSS client from the config with ID 1
                            // and HTTP DNS off, downloads "JdOneKeyErWei/" plus the entry's Path,
                            // and scans the file so it shows up in the gallery.
                            String fileName= "JdOneKeyErWei/" + recsGroup.get(position).Path;
                            String groupFolder= FileUtil.getFolder("GroupErWei");
                            File file= new File(groupFolder + "/" + recsGroup.get(position).Path);
                            if (!file.exists()) {   // 本地文件不存在
                                // 使用阿里云OSS
                                Oss oss= OssSvr.getOssById(1);

                                ClientConfiguration conf = new ClientConfiguration();
                                conf.setHttpDnsEnable(false);
                                OSSClient client = new OSSClient(ForwardHelper.appContext, oss.Server, new OSSPlainTextAKSKCredentialProvider(oss.OssId, oss.OssKey), conf);

                                UpDownUtil.getGroupErWei(client, oss,  fileName);
                                FileUtil.scanFile(FileUtil.getFolder("GroupErWei") + "/" + recsGroup.get(position).Path);
                            }
                            progressDialog.dismiss();
                        }
                    }).start();
                }
            });
            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry that someone has already obtained (ResRecSvr.isResBeUsed) cannot be
                    // deleted. Otherwise the server row is removed and the lists are refetched on
                    // the UI thread.
                    if (rdoUser.isChecked()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ResRecSvr.isResBeUsed(wxUsers.get(position).Id)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该微信号已被其他人使用，不能删除！");
                                        }
                                    });
                                } else {
                                    WxUserSvr.delWxUserById(wxUsers.get(position).Id);

                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getReses();
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ResRecSvr.isResBeUsed(wxGroups.get(position).Id)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ForwardHelper.showTitledAlert(OneMain4.this, "提示", "该微信群已被其他人使用，不能删除！");
                                        }
                                    });
                                } else {
                                    Oss oss= OssSvr.getOssById(1);

                                    ClientConfiguration conf = new ClientConfiguration();
                                    conf.setHttpDnsEnable(false);
                                    OSSClient client = new OSSClient(ForwardHelper.appContext, oss.Server, new OSSPlainTextAKSKCredentialProvider(oss.OssId, oss.OssKey), conf);

                                    // Groups also have a QR image stored in OSS. The object is
                                    // deleted asynchronously, and waitUntilFinished blocks this
                                    // worker thread until the request completes. A failed delete
                                    // only prints the client exception, and the group row is
                                    // deleted afterwards either way.
                                    DeleteObjectRequest put = new DeleteObjectRequest(oss.Bucket, "JdOneKeyErWei/" + wxGroups.get(position).Path);
                                    OSSAsyncTask<DeleteObjectResult> task = client.asyncDeleteObject(put, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                                        @Override
                                        public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {

                                        }

                                        @Override
                                        public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                            // 请求异常。
                                            if (clientException != null) {
                                                // 本地异常，如网络异常等。
                                                clientException.printStackTrace();
                                            }
                                        }
                                    });

                                    task.waitUntilFinished();

                                    WxGroupSvr.delWxGroupById(wxGroups.get(position).Id);

                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getReses();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });
            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor receives the entry's current values. Request codes 5 and 16 match
                    // the supply editors, so an OK result refetches the lists.
                    if (rdoUser.isChecked()) {
                        Intent intent = new Intent(OneMain4.this, AddWxUser.class);
                        intent.putExtra("Id", wxUsers.get(position).Id);
                        intent.putExtra("WxId", wxUsers.get(position).WxId);
                        intent.putExtra("Des", wxUsers.get(position).Des);
                        startActivityForResult(intent, 5);
                    } else {
                        Intent intent = new Intent(OneMain4.this, AddWxGroup.class);
                        intent.putExtra("Id", wxGroups.get(position).Id);
                        intent.putExtra("Path", wxGroups.get(position).Path);
                        intent.putExtra("Des", wxGroups.get(position).Des);
                        startActivityForResult(intent, 16);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Does nothing without a local member, or when the member code equals the device ID. Otherwise
     * it fetches this member's supplied accounts and groups, plus those obtained from others, on a
     * worker thread. It then assigns all four lists and binds a new adapter together on the UI
     * thread, so the adapter never sees a partly updated set.
     */
    private void getReses() {
        Sale sale= ForwardHelper.getLocalSale();
        if (sale== null) {
            return;
        }
        if (sale.Code.equals(ForwardHelper.getDeviceId())) {
            return;
        }

        progressDialog = new ProgressDialog(OneMain4.this);
        progressDialog.setCancelable(false);//点击屏幕进度条不消失
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在获取数据...");
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<WxUser> users= WxUserSvr.getWxUsersBySale(sale.Code);
                List<WxGroup> groups= WxGroupSvr.getWxGroupsBySale(sale.Code);

                List<WxUser> resUsers= WxUserSvr.getUserRes(sale.Code);
                List<WxGroup> resGroups= WxGroupSvr.getGroupRes(sale.Code);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wxUsers= users;
                        wxGroups= groups;
                        recsUser= resUsers;
                        recsGroup= resGroups;
                        WxUserAdapter adapter= new WxUserAdapter();
                        lstRes.setAdapter(adapter);

                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Rebinds the adapter to the lists already fetched, so a radio change redraws rows without a
     * network call.
     */
    private void getReses1() {
        WxUserAdapter adapter= new WxUserAdapter();
        lstRes.setAdapter(adapter);
    }

    private void prompt() {
    }

    private void showHelp3() {
        String msg= ForwardHelper.wrapBold("给一键转发加锁可避免频繁开启一键转发服务<br/><br/>");

        if (ForwardHelper.isHuaweiOrHonor()) {
            msg += "1：点击手机底部的导航键【最近任务】，出现正在运行的APP列表，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁。<br/>";
            msg += "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）";
            msg += "<br/><br/>2：设置>应用>应用启动管理>" + ForwardHelper.getAppDisplayName() + "->关闭自动管理，允许所有选项<br/>";
            msg += "<br/>3：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isXiaomi()) {
            msg += "1：给一键转发上锁<br/>1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉或者长按，给【" + ForwardHelper.getAppDisplayName() + "】上锁<br/>";
            msg += "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）";
            msg += "<br/><br/>2>手机设置>应用管理>" + ForwardHelper.getAppDisplayName() + ">省电策略>设置为无限制<br/>";
            msg += "<br/>2：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isSamsung()) {
            msg += "1：打开三星自带的“智能管理器”，在底部找到自动运行应用程序，点击打开【" + ForwardHelper.getAppDisplayName() + "】<br/>";
            msg += "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）";
            msg += "<br/><br/>2：点开电池选项，最底下有个未监视的应用程序，进去之后点击添加应用程序，把【" + ForwardHelper.getAppDisplayName() + "】加入<br/>";
            msg += "3：打开设置>应用程序>右上角三个小点，打开。点击【特殊访问>点击优化电池使用量】，关闭【" + ForwardHelper.getAppDisplayName() + "】<br/>";
        } else if (ForwardHelper.isVivo()) {
            msg += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁<br/>";
            msg += "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）";
            msg += "<br/><br/>2>i管家>电池管理>后台高耗电>" + ForwardHelper.getAppDisplayName() + ">允许在后台高耗电时继续运行<br/>";
        } else if (ForwardHelper.isOppo()) {
            msg += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，点击上锁<br/>";
            msg += "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/>";
        } else {
            msg +="请自行百度，给应用程序加锁<br/>";
        }

        ForwardHelper.showTitledAlert(OneMain4.this, "服务总是自动关闭", msg);
    }
}
