/*
 * Shows and edits the app's settings: each control is loaded from ForwardHelper or the
 * package-named SharedPreferences file in onCreate, and most changes are written back at once from
 * their listeners. The dual-WeChat checkbox controls whether the selection-mode label and its two
 * checkboxes are visible. When the new state of that checkbox disagrees with
 * ForwardHelper.dualWeChatFound, a confirmation dialog is shown instead. The show-in-gallery
 * choice is stored immediately, but the marker file on disk is only changed when the screen is
 * left through the OK label, by comparing against the value captured at creation.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.File;

/**
 * 一键转发器 设置窗口
 */
public class SysSet extends AppCompatActivity implements View.OnClickListener {
    TextView okButton;
    TextView funButton;
    CheckBox updateCheck;
    CheckBox wxCheck;
    EditText intervalEdit;

    TextView fsLabel;
    CheckBox wxAutoCheck;
    /**
     * Snapshot of the show-in-gallery setting taken in onCreate; updateExportFile compares against
     * it so that the file system is touched only if the choice actually changed.
     */
    boolean initialShowInLib = false;
    CheckBox wxRunCheck;
    CheckBox notZdCheck;
    CheckBox savePicCheck;
    CheckBox shareInLibCheck;

    /**
     * GONE rather than INVISIBLE, so the hidden options take no space in the layout.
     */
    private void setSubOptionsVisible(boolean on) {
        fsLabel.setVisibility(on ? View.VISIBLE : View.GONE);
        wxAutoCheck.setVisibility(on ? View.VISIBLE : View.GONE);
        wxRunCheck.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown when dualWeChatFound is true and the box is unchecked. The dialog is not cancelable, so one
     * choice must be made, and both choices reset the selection mode to 0 (auto).
     */
    private void showWechatDoubleOpenDialog() {
        String message = ForwardHelper.wrapValue("检测到您手机上有多个微信路径，意味着您双开了微信，或者曾经双开了微信但后来取消了。<br/><br/>是否取消微信双开的设置？<br/><br/>")
                + ForwardHelper.wrapBold("请保持一键转发中的设置和您手机中微信双开的实际情况一致！");
        AlertDialog dlg = new AlertDialog.Builder(SysSet.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("请确认")
                .setMessage(ForwardHelper.fromHtml(message))
                .setNegativeButton("取消双开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The user has already unchecked the box to reach this dialog, so
                        // setChecked(false) changes no state and does not fire the listener again.
                        wxCheck.setChecked(false);
                        ForwardHelper.setDoubleWx(false);
                        setSubOptionsVisible(false);
                        // setChecked does not invoke wxAutoCheck's OnClickListener, so mode 0 has
                        // to be stored explicitly on the next line.
                        wxAutoCheck.setChecked(true);
                        ForwardHelper.setSelWxMode(0);
                    }
                })
                .setPositiveButton("设置为双开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // setChecked(true) re-enters the wxCheck listener. With dualWeChatFound true it
                        // takes the direct branch, storing true again.
                        wxCheck.setChecked(true);
                        ForwardHelper.setDoubleWx(true);
                        setSubOptionsVisible(true);
                        wxAutoCheck.setChecked(true);
                        ForwardHelper.setSelWxMode(0);
                    }
                }).create();

        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Shown when dualWeChatFound is false and the box is checked. It is not cancelable.
     */
    private void showWechatDoubleOpenEnableDialog() {
        String message = ForwardHelper.wrapValue("当前未检测到有多个微信路径！<br/><br/>是否设置为微信双开？<br/><br/>")
                + ForwardHelper.wrapBold("请保持一键转发中的设置和您手机中微信双开的实际情况一致！");
        AlertDialog.Builder builder = new AlertDialog.Builder(SysSet.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(ForwardHelper.fromHtml(message));
        builder.setIcon(R.drawable.info);
        builder.setTitle("请确认");
        builder.setPositiveButton("取消双开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ForwardHelper.setDoubleWx(false);
                // setChecked(false) re-enters the wxCheck listener. With dualWeChatFound false and b false
                // it takes the direct branch, storing false again.
                wxCheck.setChecked(false);
                setSubOptionsVisible(false);
            }
        });

        builder.setNegativeButton("设置为双开", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The box keeps the checked state the user gave it, so only the stored flag and
                // the sub-option visibility need updating.
                ForwardHelper.setDoubleWx(true);
                setSubOptionsVisible(true);
            }
        });

        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();

    }

    /**
     * Runs only from onClick just before finish(), so a failure here is logged and the screen
     * still closes.
     */
    private void updateExportFile() {
        // Example: the setting was false at creation and the box is now checked, so the marker is
        // deleted and the export folder is rescanned; if the box was toggled back to its starting
        // state, nothing is done.
        if (initialShowInLib != shareInLibCheck.isChecked()) {
            try {
                // 该标记文件存在时，图片、视频不显示在图库/相册中
                if (shareInLibCheck.isChecked()) {
                    File f = new File(FileUtil.getNoMediaPath());
                    if (f.exists()) {
                        f.delete();
                    }
                    ForwardHelper.scanMediaFile(FileUtil.getFolder("export"));
                } else {
                    // Creating the marker hides the export folder's media from the gallery; an
                    // existing marker is left as it is.
                    File f = new File(FileUtil.getNoMediaPath());
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                }
                // Rescanning the export folder makes the media store pick up the change in either
                // direction.
                ForwardHelper.scanMediaFile(FileUtil.getFolder("export"));
            } catch (Exception ex) {
                LogUtil.err(ex);
            }
        }
    }

    private void showSettingsHelp() {
        String message = "";
        // The selection-mode section applies only on Huawei/Honor or Xiaomi devices with dual
        // WeChat enabled; the remaining sections are always appended.
        if ((ForwardHelper.isHuaweiOrHonor() || ForwardHelper.isXiaomi()) && ForwardHelper.isDoubleWxEnabled()) {
            message += ForwardHelper.wrapBold("微信双开时，选择微信的方式<br/>") + "1：自动选择<br/>在同一个微信上下载和转发";
            message += "<br/>2：转发时选择<br/>在转发时选择：从大号跨微信转发到小号，反之亦可<br/><br/>";
        }

        message += ForwardHelper.wrapBold("自动检测新版本并提示升级：<br/>") + "取消勾选，转发器有新版本时，不进行升级提示<br/><br/>";

        message += ForwardHelper.wrapBold("转发后删除图片、视频<br/>") + "一键转发在转发完动态后，默认是将动态保存在动态管理中，以便快速重复转发。如果您不需要重复转发，您可以设置为转发后删除图片、视频<br/><br/>";

        message += ForwardHelper.wrapBold("在图库/相册中显示图片、视频<br/>") + "一键转发中保存的图片、视频默认是不显示在图库/相册中的。您可以勾选此选项以让图片、视频显示在图库/相册中<br/><br/>";

        message += ForwardHelper.wrapBold("转发后删除图片：<br/>") + "默认情况下，一键转发会保存\"图片/视频\"到动态管理中，以便重复转发。如果您不需要重复转发，可以设置为\"转发后删除图片\"<br/><br/>";

        message += ("<b>批量转发间隔：</b><br/>在执行批量转发时，在转发完一个动态后，开始转发下一个动态前的等待时间。<br/>此设置是为了避免因不间断连续转发动态而导致动态发送不出去的情形。默认等待时间是3秒。<br/><br/>");
        ForwardHelper.showTitledAlert(SysSet.this, "设置说明", message);
    }

    @Override
    public void onClick(View v) {
        // The help label shows an explanation and keeps the screen open; every other click, from
        // the OK label, applies the gallery choice and closes, and this is the only path that
        // calls updateExportFile.
        if (v.getId() == R.id.lblFun) {
            showSettingsHelp();
        } else {
            updateExportFile();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_set);
        wxCheck = findViewById(R.id.chkWx);
        updateCheck = findViewById(R.id.chkUpdate);
        okButton = findViewById(R.id.lblOk);
        funButton = findViewById(R.id.lblFun);
        intervalEdit = findViewById(R.id.txtInterval);
        TextView transLabel = findViewById(R.id.lblTrans);

        fsLabel = findViewById(R.id.lblFs);
        wxAutoCheck = findViewById(R.id.chkWxAuto);
        wxRunCheck = findViewById(R.id.chkWxRun);

        notZdCheck = findViewById(R.id.chkNotZd);
        savePicCheck = findViewById(R.id.chkSavePic);
        shareInLibCheck = findViewById(R.id.chkShowInLib);

        okButton.setOnClickListener(this);
        funButton.setOnClickListener(this);

        // The text is set before the watcher is attached, so loading the stored value neither
        // validates nor rewrites it.
        intervalEdit.setText("" + ForwardHelper.getBatchInterval());
        intervalEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    int val = Integer.parseInt(arg0.toString());
                    if (val <= 0) {
                        ForwardHelper.showAlert(SysSet.this, "请输入大于0的整数！");
                    } else {
                        // commit() writes synchronously, so the value is saved before the watcher
                        // returns.
                        SharedPreferences share = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE);
                        SharedPreferences.Editor edit = share.edit();
                        edit.putInt("BatchInterval", val);
                        edit.commit();
                    }
                } catch (Exception ex) {
                    ForwardHelper.showAlert(SysSet.this, "请输入大于0的整数！");
                }
            }
        });

        SharedPreferences share = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE);


        // The default of true applies when PromptUpdate has never been stored.
        updateCheck.setChecked(share.getBoolean("PromptUpdate", true));
        updateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences share = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE);
                SharedPreferences.Editor edit = share.edit();
                edit.putBoolean("PromptUpdate", isChecked);
                edit.commit();

                if (!isChecked) {
                    ForwardHelper.showAlert(SysSet.this, "关闭\"提示升级\"后，您可以在下拉菜单中手动执行【新版本检查】！");
                }
            }
        });

        // The box is hidden on other devices, but its checked state is still loaded below.
        if (!ForwardHelper.isHuaweiOrHonor()) {
            notZdCheck.setVisibility(View.GONE);
        }
        if (ForwardHelper.isNotZd()) {
            notZdCheck.setChecked(true);
        } else {
            notZdCheck.setChecked(false);
        }
        // A click listener rather than a check listener, so the setChecked calls above do not
        // write the value back.
        notZdCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ForwardHelper.setNotZd(notZdCheck.isChecked());
            }
        });

        // The stored state is set before the listener is attached, so opening the screen never
        // triggers the confirmation dialogs or a write.
        wxCheck.setChecked(ForwardHelper.isDoubleWxEnabled());
        wxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the two cases where the new state disagrees with dualWeChatFound need confirmation.
                // All other changes are stored directly.
                if (ForwardHelper.dualWeChatFound && !b) {
                    showWechatDoubleOpenDialog();
                } else if (!ForwardHelper.dualWeChatFound && b) {
                    showWechatDoubleOpenEnableDialog();
                } else {
                    ForwardHelper.setDoubleWx(b);
                    setSubOptionsVisible(b);
                }
            }
        });

        (ForwardHelper.getSelWxMode() == 0 ? wxAutoCheck : wxRunCheck).setChecked(true);
        // Together with the preselection on the line above, the two mode boxes act as a pair:
        // checking one unchecks the other. Unchecking wxAutoCheck directly stores nothing.
        wxAutoCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (wxAutoCheck.isChecked()) {
                    ForwardHelper.setSelWxMode(0);
                    wxRunCheck.setChecked(false);
                }
            }
        });

        // Mode 1 is stored on every click, whichever state the click leaves the box in.
        wxRunCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ForwardHelper.setSelWxMode(1);

                wxAutoCheck.setChecked(false);
            }
        });

        // Needed because the initial setChecked on wxCheck ran before its listener existed, so the
        // listener never set the visibility.
        setSubOptionsVisible(ForwardHelper.isDoubleWxEnabled());

        savePicCheck.setChecked(ForwardHelper.isSavePic());
        savePicCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ForwardHelper.setSavePic(savePicCheck.isChecked());
            }
        });

        // Captured before the listener is attached, so later clicks update the stored setting but
        // not this snapshot.
        initialShowInLib = ForwardHelper.isShowInLib();
        shareInLibCheck.setChecked(ForwardHelper.isShowInLib());
        shareInLibCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the preference is written here; the marker file is created or deleted later
                // by updateExportFile.
                ForwardHelper.setShowInLib(shareInLibCheck.isChecked());
            }
        });
    }
}
