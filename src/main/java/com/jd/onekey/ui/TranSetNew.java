/*
 * Settings screen shown before a forward runs: the user picks a mode (forward, edit or download
 * only) and, when dual app targets are enabled, a target. Each choice is written straight into
 * ForwardHelper's static state. The "OpType" extra decides which mode buttons and sections are
 * hidden. A mode tap stores the mode, then TipTranId checks the choice and either alerts and
 * re-enables the buttons or sets ForwardHelper.paused and running and finishes with RESULT_OK.
 * Close finishes with RESULT_CANCELED and cancels the forward through ForwardHelper.accessService.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.pub.Constant;

import app.forward.ForwardHelper;
import app.forward.UsageStatsHelper;

public class TranSetNew extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Read once in onCreate from the "OpType" extra; -1 when the extra is absent, which matches
     * none of the hide rules in initViews, so every mode button stays visible.
     */
    private int opType;
    TextView editLabel;
    TextView tranLabel;    // Forward directly
    TextView downLabel;   // Just download
    TextView modelLabel;
    RadioGroup modelGroup;
    RadioButton radioManual;
    TextView tipLabel;

    TextView helpLabel;
    RadioGroup toGroup;
    RadioButton allRadio;
    RadioButton wxRadio;
    RadioButton fsRadio;
    TextView toLabel;
    TextView closeLabel;
    CheckBox useLastTitleCheck;

    /**
     * Does nothing when usage stats access is already granted; otherwise builds an HTML message
     * naming the settings entry from getUsageText and shows it.
     */
    private void TipAuth()
    {
        if (!UsageStatsHelper.hasUsageStatsAccess(this)) {

            String tipMessage = ForwardHelper.wrapBold(getUsageText());
            tipMessage += "<br/><br/>请在列表中找到【" + ForwardHelper.getAppDisplayName() + "】并开启该权限！";
            tipMessage += ForwardHelper.colorRed("<br/>加载列表可能需要一点时间，请等待！");
            tipMessage +=  "<br/><br/>该权限用于判断您是在微信还是微信分身上转发！<br/><br/>";
            tipMessage += ForwardHelper.colorRed("设置完成后，请关闭 “转发设置”  窗口，重新打开！");

            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setIcon(R.drawable.jd)
                    .setTitle("请允许以下权限")
                    .setMessage(ForwardHelper.fromHtml(tipMessage))
                    .setPositiveButton("去设置->", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // The flag lets the system settings screen open as its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // The dialog can't be dismissed by back or an outside tap, so the user must pick one
            // of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Runs after onClick has disabled the tapped mode button and stored its mode; each failure
     * path re-enables all three buttons so the user can choose again.
     */
    private void TipTranId()
    {
        // A target must be chosen when the "forward to" options are shown
        if(toLabel.getVisibility()==View.VISIBLE
                && (allRadio.getVisibility()==View.VISIBLE && !allRadio.isChecked() && !wxRadio.isChecked() && !fsRadio.isChecked() && !radioManual.isChecked()
                || allRadio.getVisibility()==View.GONE && !wxRadio.isChecked() && !fsRadio.isChecked() && !radioManual.isChecked())) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择您要转发到哪个微信！");
            tranLabel.setEnabled(true);
            editLabel.setEnabled(true);
            downLabel.setEnabled(true);
            return;
        }

        // Mode 2 is edit and saved index 1 is the "all" target; the mode is already stored at this
        // point, so it stays set even when rejected here.
        if(ForwardHelper.getTranMode()==2 && ForwardHelper.getSavedIndex()==1) {
            // Edit mode can't forward to both WeChat and its clone at once
            ForwardHelper.showTitledAlert(this, "提示", "编辑模式不能两个微信都转发！");
            tranLabel.setEnabled(true);
            editLabel.setEnabled(true);
            downLabel.setEnabled(true);
            return;
        }
        // Both flags are set before finishing, which is the success path; the close button instead
        // sets paused to false.
        ForwardHelper.paused =true;
        ForwardHelper.running=true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns the label of the usage access entry in system settings, chosen by device maker; one
     * branch returns early and keeps the default label, and unknown makers get all four variants
     * joined with slashes.
     */
    private String getUsageText(){
        String text ="查看使用情况";

        if(ForwardHelper.isHuaweiOrHonor()) {
            text ="使用情况访问";
        } else if(ForwardHelper.isXiaomi()) {
            text ="查看使用情况/访问应用使用情况";
        } else if(ForwardHelper.isVivo()|| ForwardHelper.isOppo()) {
            return text;
        }else if(ForwardHelper.isSamsung()) {
            text ="使用量数据访问";
        } else {
            text ="查看使用情况/使用情况访问/使用量数据访问/访问应用使用情况";
        }
        return text;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran_set_new);

        Intent intent = getIntent();
        opType = intent.getIntExtra("OpType",-1);

        initViews();
        // The tip is shown only when currentVersion compares at or above the given version, the
        // action is a single operation and the UI type is not 1; this can show tipLabel without
        // setText, leaving the layout's own text unless initViews set it for opType 1 or 2.
        if(ForwardHelper.compareVersion(ForwardHelper.currentVersion,"8.0.11")>=0) {
            if(ForwardHelper.actionCode==Constant.OpType.OPSINGLE) {
                if(ForwardHelper.getUiType()!=1) {
                    tipLabel.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /**
     * Must run after setContentView, since every lookup uses the inflated layout.
     */
    private void initViews() {
        closeLabel =findViewById(R.id.lblClose);
        closeLabel.setOnClickListener(this);

        tranLabel = findViewById(R.id.lblTran);
        tranLabel.setOnClickListener(this);

        editLabel=findViewById(R.id.lblEdit);
        editLabel.setOnClickListener(this);

        downLabel=findViewById(R.id.lblDown);
        downLabel.setOnClickListener(this);

        modelLabel = findViewById(R.id.lblModel);
        modelGroup= findViewById(R.id.rgModel);

        helpLabel= findViewById(R.id.lblHelp);
        helpLabel.setOnClickListener(this);

        tipLabel = findViewById(R.id.lblJy);

        useLastTitleCheck=findViewById(R.id.chkUseLastTitle);

        useLastTitleCheck.setChecked(ForwardHelper.isUseLastTitle());
        useLastTitleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = useLastTitleCheck.isChecked();
                if (isChecked){
                    ForwardHelper.showTitledAlert(TranSetNew.this, "提示", "勾选此项，您需要先手动发表一个朋友圈动态并设置查看权限以作为范例，<br/><br/>在转发时，将自动使用您先前的设置来设置朋友圈动态的查看权限。");
                }
                // The checkbox state is saved on each click, whether it was checked or unchecked;
                // the explanation alert appears only when it becomes checked.
                ForwardHelper.setUseLastTitle(useLastTitleCheck.isChecked());
            }
        });

        
        toLabel = findViewById(R.id.lblTo);
        toGroup= findViewById(R.id.rgTo);
        allRadio=findViewById(R.id.rdoToAll);
        wxRadio =findViewById(R.id.rdoToWx);
        fsRadio =findViewById(R.id.rdoToFs);
        radioManual = findViewById(R.id.rdoToManual);
        // Saved index codes: 1 all, 2 first target, 3 clone, 4 manual; TipTranId relies on 1
        // meaning "all".
        allRadio.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ForwardHelper.setSavedIndex(1);
            }
        });
        wxRadio.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ForwardHelper.setSavedIndex(2);
            }
        });
        fsRadio.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ForwardHelper.setSavedIndex(3);
            }
        });
        radioManual.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ForwardHelper.setSavedIndex(4);
            }
        });
        // Restores the saved target; any saved index outside 1 to 3, such as 0 or 4, checks the
        // manual option.
        if (ForwardHelper.isDoubleWxEnabled()) {
            if(ForwardHelper.getSavedIndex()==1) {
                allRadio.setChecked(true);
            } else if (ForwardHelper.getSavedIndex()==2) {
                wxRadio.setChecked(true);
            } else if (ForwardHelper.getSavedIndex()==3) {
                fsRadio.setChecked(true);
            } else {
                radioManual.setChecked(true);
            }

            UsageStatsHelper.hasUsageStatsAccess(this);
        } else {
            // With the section GONE, TipTranId's target check never fires.
            toLabel.setVisibility(View.GONE);
            toGroup.setVisibility(View.GONE);
        }

        // Edit is hidden for opTypes 0, 1, 2, 4 and 6; download for 4 and 5. Example: opType 4
        // leaves only the forward button and presets mode 1; opType 3 shows all three.
        if(opType==0 || opType == 2 || opType==1
                || opType==4) {
            editLabel.setVisibility(View.GONE);
        }

        if(opType == 4 || opType == 5) {
            downLabel.setVisibility(View.GONE);
        }

        if(opType==4) {
            modelLabel.setVisibility(View.GONE);
            modelGroup.setVisibility(View.GONE);
            ForwardHelper.setTranMode(1);
        }

        if(opType == 6) {
            editLabel.setVisibility(View.GONE);
        }

        // Only opTypes 1 and 2 get tip text here; other types keep tipLabel as the layout sets it.
        if(opType==1) {
            tipLabel.setText("1、建议，朋友圈加载完成再执行转发（图片视频已经显示，而不是灰框）\n\n2、无论是当天的，还是指定时间段的，请手动滑动列表以加载所有要转发的朋友圈动态，以免一键转发自动加载时卡住");
            tipLabel.setVisibility(View.VISIBLE);
        } else if(opType==2) {
            tipLabel.setText("建议，朋友圈加载完成再执行转发（图片视频已经显示，而不是灰框）");
            tipLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Static help text covering the "who can see" checkbox, the target choices and the three
     * modes, shown in one titled alert.
     */
    private void showHelpDialog() {

        String tipMessage = ForwardHelper.wrapBold("自动设置【谁可以看】");
        tipMessage += "<br/>勾选此项，您需要先手动发表一个朋友圈动态并设置查看权限以作为范例，在转发时，将自动使用您先前的设置来设置朋友圈动态的查看权限。<br/><br/>";
        tipMessage += ForwardHelper.wrapBold("转发到：<br/>");
        tipMessage += "您可以选择转发到微信或者微信分身，也可以两个都转发。<br/><br/>";
        tipMessage += ForwardHelper.colorRed("【手动选择】，个别手机不能自动识别并转发到微信分身，您可以选择\"手动选择\"，此模式下，在转发时，需要您手动在手机桌面选择微信或者微信分身<br/><br/>");
        tipMessage += ForwardHelper.wrapBold("转发模式：<br/>");
        tipMessage += "【转发】，不需要修改要转发的内容而直接转发<br/>【编辑】，在转发前需要修改要转发的内容<br/>【只下载】，将朋友圈动态下载到\"简道相册\"中，不转发。您可以在简道相册中编辑相册并转发到微信朋友圈";

        ForwardHelper.showTitledAlert(this, "转发设置说明", tipMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        // finish() does not stop this method, so cancelForward and the floating view update still
        // run after it.
        if(v.getId() ==R.id.lblClose ) {
            setResult(RESULT_CANCELED);

            ForwardHelper.paused = false;
            ForwardHelper.running = true;
            finish();
            ForwardHelper.accessService.cancelForward();
            ForwardHelper.updateFloatingView(true);
        } else   {
            if(v.getId()==R.id.lblTran) {
                // Disabling the tapped button blocks a double tap; TipTranId re-enables it if the
                // choice is rejected.
                tranLabel.setEnabled(false);
                ForwardHelper.setTranMode(1);
            } else if(v.getId()==R.id.lblEdit) {
                editLabel.setEnabled(false);
                ForwardHelper.setTranMode(2);
            } else if(v.getId()==R.id.lblDown) {
                downLabel.setEnabled(false);
                ForwardHelper.setTranMode(3);
            } else if(v.getId()==R.id.lblRight) {
                TipAuth();
                return;
            } else {
                showHelpDialog();
                return;
            }

            TipTranId();
        }
    }
}
