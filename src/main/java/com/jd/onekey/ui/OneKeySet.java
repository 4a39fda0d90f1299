/*
 * Activity for a settings screen. onCreate reads each current setting from ForwardHelper into
 * checkboxes, radio buttons and an interval field, then attaches listeners that write each change
 * back through ForwardHelper setters. The double-WeChat checkbox is the exception: its click only
 * opens a dialog, and the dialog's buttons decide what is saved and whether the multi-select
 * checkbox is shown. The sound checkbox opens an audio picker under request code 38, and
 * onActivityResult either stores the chosen file path or unchecks the box again. When
 * ForwardHelper is not in show mode, several options are hidden and the help text is shortened to
 * match.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import com.jd.onekey.R;
import com.jd.util.UriPathUtils;

public class OneKeySet extends AppCompatActivity implements View.OnClickListener {
    private RadioButton downMode1Radio;
    private RadioButton downMode2Radio;
    private RadioButton picSel1Radio;
    private RadioButton picSel2Radio;
    private CheckBox showRetBtnCheck;
    private CheckBox useLastTitleCheck;
    private RadioButton fromAlbum1Radio;
    private RadioButton fromAlbum2Radio;
    private CheckBox setMusicCheck;
    private CheckBox multiSelectCheck;
    private EditText intervalEdit = null;
    private CheckBox doubleWxCheck;

    final Handler handler = new Handler();

    /**
     * Called after a click on the double-WeChat checkbox, so the checkbox has already flipped by
     * the time this runs. Each button sets the checkbox to a known state itself. Both choice
     * buttons mark the setting as configured through setDoubleWxSeted(true), whichever answer is
     * picked.
     */
    private void showDoubleWxDialog()
    {
        String msg = "1、本软件可以在双开的微信上进行转发，但不能对微信进行双开" +
                "<br/><br/>" +
                "2、仅支持手机安卓系统双开的微信，不支持第三方软件双开/多开的微信" +
                "<br/><br/>" +
                "3、是否双开，请保持与实际情况一致" +
                "<br/>" +
                ForwardHelper.wrapValue("如果没有双开微信但设置为双开，或者双开了微信但设置为没有双开，都会导致转发不正常！！！");

        AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alert.setIcon(R.drawable.jd);
        alert.setTitle("微信双开设置");
        alert.setMessage(ForwardHelper.fromHtml(msg));
        // Enabling dual WeChat also reveals the multi-select checkbox. Its checked state comes
        // from the saved index, using the same rule as onCreate: 4 means checked, and any other
        // value means unchecked.
        alert.setNeutralButton("设置为双开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                doubleWxCheck.setChecked(true);

                ForwardHelper.setDoubleWxSeted(true);
                ForwardHelper.setDoubleWx(true);
                if (ForwardHelper.getSavedIndex() == 4)
                {
                    multiSelectCheck.setChecked(true);
                }
                else {
                    multiSelectCheck.setChecked(false);
                }
                multiSelectCheck.setVisibility(View.VISIBLE);
            }
        });
        // Declaring no dual WeChat hides multi-select but leaves its saved index unchanged.
        alert.setNegativeButton("没有双开微信", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doubleWxCheck.setChecked(false);
                ForwardHelper.setDoubleWx(false);
                ForwardHelper.setDoubleWxSeted(true);
                multiSelectCheck.setVisibility(View.GONE);
            }
        });
        // Nothing is saved here; the flip restores the state from before the tap. For example, if
        // the box was unchecked, the tap checked it, and closing unchecks it again.
        alert.setPositiveButton("关闭", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean chk = doubleWxCheck.isChecked();
                doubleWxCheck.setChecked(!chk);
            }
        });
        alert.show();
    }

    /**
     * With large fonts on, the root view is adjusted and the title is fixed at 18sp.
     * applyToViewById runs in both cases. onCreate calls this right after setContentView, since
     * the views must exist first.
     */
    private void applyTheme()
    {
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(this, R.id.csRoot);
            TextView tv = findViewById(R.id.txtTitle);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    /**
     * Opens any openable audio item. The request code 38 must match the check in onActivityResult,
     * or the result is ignored.
     */
    private void pickAudio()
    {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("audio/*");
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(getAlbum, 38);
    }

    /**
     * Two versions of the help text. Outside show mode, only the sections for download mode,
     * picture order and album mode appear, because onCreate hides the other options in that mode.
     * Show mode adds sections for dual WeChat, automatic "who can see" and the batch interval.
     */
    private void showHelpDialog()
    {
        String msg;
        if (!ForwardHelper.isShowMode())
        {
            msg = "";
            msg += ForwardHelper.wrapBold("图片下载模式<br/>") +
                    "此选项适应于在好友的个人相册中转发" +
                    "<br/><br/>" +
                    "1、快速模式：不打开朋友圈详情转发" +
                    "<br/><br/>" +
                    "2、普通模式：自动打开朋友圈详情，在详情中转发" + "<br/><br/>";

            msg += ForwardHelper.wrapBold("图片选择模式<br/>") +
                    "如果发圈的图片和原朋友圈的图片顺序相反，可以在正向和逆向之间切换图片选择模式" +
                    "<br/><br/>";

            msg += ForwardHelper.wrapBold("从相册选择图片模式<br/>") +
            "如果转发的朋友圈的图片，和原朋友圈的图片不符，可以从模式1切换到模式2";
        }
        else {
            msg = "";

            msg +=ForwardHelper.wrapBold("手机上双开了微信<br/>") +
                    "1、在双开微信的手机上，在转发时，可以转发到其中的任意一个微信，或者两个微信都转发" + "<br/><br/>" +
                    "2、只支持在手机的设置中双开的微信，不支持第三方软件多开的微信" + "<br/><br/>" +
                    "3、请保持此选项和实际双开情况一致" + "<br/><br/>";

            msg +=ForwardHelper.wrapBold("转发时自动设置【谁可以看】<br/>") +
                    "勾选此项，需要您手动发一个朋友圈，并且设置了【谁可以看/不可看】，后续在转发朋友圈时，将自动继承您先前的操作来设置【谁可以看】" + "<br/><br/>";

            msg += ForwardHelper.wrapBold("图片下载模式<br/>") +
                    "此选项适应于在好友的个人相册中转发" +
                    "<br/><br/>" +
                    "1、快速模式：不打开朋友圈详情转发" +
                    "<br/><br/>" +
                    "2、普通模式：自动打开朋友圈详情，在详情中转发" + "<br/><br/>";

            msg += ForwardHelper.wrapBold("图片选择模式<br/>") +
                    "如果发圈的图片和原朋友圈的图片顺序相反，可以在正向和逆向之间切换图片选择模式" +
                    "<br/><br/>";

            msg += ForwardHelper.wrapBold("从相册选择图片模式<br/>") +
                    "如果转发的朋友圈的图片，和原朋友圈的图片不符，可以从模式1切换到模式2" + "<br/><br/>";

            msg += ForwardHelper.wrapBold("批量转发等待间隔<br/>") +
                    "在批量发圈时，在发下一个朋友圈前，需要等待多长时间。此设置可用来调整发圈频率";
        }
        ForwardHelper.showTitledAlert(this,"设置说明", msg);
    }

    /**
     * Shown when the sound checkbox is ticked. Cancel unticks it. The setting button opens the
     * picker, and the box stays ticked while the picker is open; the saved value is only written
     * once onActivityResult runs.
     */
    private void showMusicDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alert.setIcon(R.drawable.jd);
        alert.setTitle("提示");
        alert.setMessage(ForwardHelper.fromHtml("勾选本选项可以在一键转发或者点赞等操作完成后，播放提示音。" +
                "<br/><br/>" +
                "您可以选择手机中的音频，或者自己录制音频"));
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setMusicCheck.setChecked(false);
            }
        });
        alert.setPositiveButton("设置", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pickAudio();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the audio pick is handled here. On success the path is resolved from the content
        // Uri and saved, and a beep is played at once as a preview. Any other result, including
        // the user backing out of the picker, clears both the checkbox and the play-music flag.
        if(requestCode==38){
            if (resultCode==RESULT_OK) {
                setMusicCheck.setChecked(true);
                Uri uri = data.getData();
                ForwardHelper.setPlayMusic(true);
                ForwardHelper.setMusicPath(UriPathUtils.getPathFromUri(this, uri));
                ForwardHelper.playBeep();
            } else {
                setMusicCheck.setChecked(false);
                ForwardHelper.setPlayMusic(false);
            }
        }
    }

    /**
     * Shared handler for the three views that register this activity as their listener: the
     * double-WeChat checkbox and the close and help buttons.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chkDoubleWx)
        {
            showDoubleWxDialog();
        }
        else if (view.getId() == R.id.btnClose)
        {
            finish();
        }
        else if (view.getId() == R.id.btnHelp)
        {
            showHelpDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("启动", "启动");

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_one_key_set);

        applyTheme();

        // The double-WeChat checkbox shows the stored flag. Changing it goes through
        // showDoubleWxDialog, not a direct setter.
        doubleWxCheck = findViewById(R.id.chkDoubleWx);
        doubleWxCheck.setOnClickListener(this);
        doubleWxCheck.setChecked(ForwardHelper.isDoubleWxEnabled());

        multiSelectCheck = findViewById(R.id.chkMSel);
        // Multi-select is made visible here only when dual WeChat is enabled; otherwise it keeps
        // whatever visibility the layout gives it.
        if (ForwardHelper.isDoubleWxEnabled())
        {
            multiSelectCheck.setVisibility(View.VISIBLE);
        }
        // Saved index 4 stands for the checked state. A click stores 4 or 0, so another stored
        // value such as 2 shows as unchecked and is replaced by 0 on the next click.
        if (ForwardHelper.getSavedIndex() == 4)
        {
            multiSelectCheck.setChecked(true);
        }
        else {
            multiSelectCheck.setChecked(false);
        }
        multiSelectCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setSavedIndex( multiSelectCheck.isChecked() ? 4 : 0 );
                ForwardHelper.showAlert(OneKeySet.this, "在双开微信的情况下，如果不能自动、正确的选择微信或者分身，请设置为“手动选择微信");
            }
        });
        useLastTitleCheck = findViewById(R.id.chkUseLastTitle);
        useLastTitleCheck.setChecked(ForwardHelper.isUseLastTitle());
        useLastTitleCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The flag is saved on every click, but the explanation appears only when the
                // option is turned on.
                ForwardHelper.setUseLastTitle(useLastTitleCheck.isChecked());
                if (useLastTitleCheck.isChecked())
                {
                    String msg = ForwardHelper.wrapBold("1：您需要先手动发一个朋友圈，并设置【谁可以看】<br/><br/>2：在一键转发时，自动使用您先前的设置");
                    ForwardHelper.showTitledAlert(OneKeySet.this, "提示", msg);
                }
            }
        });
        downMode1Radio = findViewById(R.id.rdoDownMode1);
        downMode1Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setDownMode(1);
            }
        });
        downMode2Radio = findViewById(R.id.rdoDownMode2);
        downMode2Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setDownMode(2);
            }
        });
        // Any stored download mode other than 1 selects the second radio. For example, 0 checks
        // downMode2Radio.
        RadioButton sel = ForwardHelper.getDownMode() == 1 ? downMode1Radio : downMode2Radio;
        sel.setChecked(true);

        picSel1Radio = findViewById(R.id.rdoPicSel1);
        picSel2Radio = findViewById(R.id.rdoPicSel2);
        picSel1Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setPicSelMode(1);
            }
        });
        picSel2Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setPicSelMode(2);
            }
        });

        // Same rule for picture order: a value of 1 picks the first radio, and anything else picks
        // the second.
        sel = ForwardHelper.getPicSelMode() == 1 ? picSel1Radio : picSel2Radio;
        sel.setChecked(true);

        showRetBtnCheck = findViewById(R.id.chkShowRetBtn);
        showRetBtnCheck.setChecked(ForwardHelper.shouldShowRetryButton());
        showRetBtnCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setShowRetBtn(showRetBtnCheck.isChecked());
            }
        });

        fromAlbum1Radio = findViewById(R.id.rdoFromAlbum1);
        fromAlbum2Radio = findViewById(R.id.rdoFromAlbum2);

        // Album mode is stored as a boolean: true maps to the first radio and false to the second.
        sel = ForwardHelper.isFromAlbumMode() ? fromAlbum1Radio : fromAlbum2Radio;
        sel.setChecked(true);
        fromAlbum1Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setFromAlbumMode(true);
            }
        });
        fromAlbum2Radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ForwardHelper.setFromAlbumMode(false);
            }
        });

        setMusicCheck = findViewById(R.id.chkSetMusic);
        setMusicCheck.setChecked(ForwardHelper.isPlayMusic());
        setMusicCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checking the box does not save anything yet; showMusicDialog and
                // onActivityResult decide. Unchecking turns playback off immediately.
                if (setMusicCheck.isChecked())
                    showMusicDialog();
                else {
                    ForwardHelper.setPlayMusic(false);
                }
            }
        });

        intervalEdit = findViewById(R.id.txtInterval);
        // Shows the stored interval as text; the empty-string prefix converts the int.
        intervalEdit.setText("" + ForwardHelper.getBatchInterval());
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit, so each keystroke that forms a valid number is saved. An
            // empty field is skipped, so clearing the box saves nothing. "0" or "-5" gives an
            // alert. Text such as "-", "abc" or a value past int range like "99999999999" makes
            // parseInt throw, and the catch shows the same alert.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String v = editable.toString();
                    if (!v.equals(""))
                    {
                        int interval = Integer.parseInt(v);
                        if (interval <= 0)
                        {
                            ForwardHelper.showAlert(OneKeySet.this, "请输入大于0的整数！");
                        }
                        else {
                            // Valid values are written straight to SharedPreferences named after
                            // ForwardHelper.getAppPackage(), in mode 0, under the key
                            // BatchInterval. This does not go through a ForwardHelper setter.
                            // commit() writes synchronously on the UI thread.
                            SharedPreferences settings = getSharedPreferences(ForwardHelper.getAppPackage(), 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("BatchInterval", interval);
                            editor.commit();
                        }
                    }
                }
                catch (Exception e)
                {
                    ForwardHelper.showAlert(OneKeySet.this, "请输入大于0的整数！");
                }
            }
        });

        // Close and help go to this activity's onClick, together with the double-WeChat checkbox.
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);

        // Outside show mode these options are hidden, but their listeners stay attached. This runs
        // last, so it overrides the visibility that multi-select may have been given earlier.
        if (!ForwardHelper.isShowMode())
        {
            doubleWxCheck.setVisibility(View.GONE);
            setMusicCheck.setVisibility(View.GONE);
            useLastTitleCheck.setVisibility(View.GONE);
            multiSelectCheck.setVisibility(View.GONE);
            findViewById(R.id.lblInterval).setVisibility(View.GONE);
            findViewById(R.id.txtInterval).setVisibility(View.GONE);
        }
    }
}
