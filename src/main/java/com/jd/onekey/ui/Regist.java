/*
 * A registration screen that creates a member account or converts the current device-based account
 * into one, on a worker thread. onClick runs validateInput and then submitRegistration, which
 * checks the code in superIdField (premium mode only) and the login id against SaleService. If the
 * locally saved settings use the device id as their appId, that server record is renamed to the
 * new login id. Otherwise the old record is detached from this device and a new LicenseInfo is
 * added. Each outcome is posted back through handler, which onCreate must create before any click,
 * and success ends the activity with RESULT_OK.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.util.LogUtil;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.SaleService;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：注册会员界面
 */
public class Regist extends AppCompatActivity implements View.OnClickListener {

    /**
     * 输入登陆账号
     */
    private EditText loginIdField;
    /**
     * 输入密码
     */
    private EditText passwordField;
    /**
     * 重复输入密码
     */
    private EditText confirmPasswordField;
    /**
     * 密码问题
     */
    private Spinner questionSpinner;
    /**
     * 密码答案
     */
    private EditText answerField;
    /**
     * 邀请码输入框
     */
    private EditText superIdField;
    /**
     * 邀请码标签
     */
    private TextView superIdLabel;
    /**
     * 注册按钮
     */
    private Button registButton;
    /**
     * 取消按钮
     */
    private Button cancelButton;
    /**
     * 帮助按钮
     */
    private Button helpButton;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 处理过程中的消息通知
     */
    private Handler handler;

    /**
     * 检查输入是否符合要求
     *
     * @return 输入有效时返回 true
     */
    private boolean validateInput() {
        // Holds the message of the first failed check; the checks run in a fixed order, so only
        // one problem is reported at a time.
        String info = "";
        // The superIdField check applies only in premium mode, which is also the only mode in
        // which onCreate shows that field.
        if (ForwardHelper.isPremium() && TextUtils.isEmpty(superIdField.getText()))
            info = "请输入邀请码（请询问推荐本软件给你的人）！";
        else if (TextUtils.isEmpty(loginIdField.getText()))
            info = "请输入账号";
        else if (TextUtils.isEmpty(passwordField.getText()))
            info = "请输入密码";
        else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
            info = "请确认密码";
        else if (questionSpinner.getSelectedItemPosition() == 0)
            info = "请设置密码找回问题";
        else if (TextUtils.isEmpty(answerField.getText()))
            info = "请输入密码找回问题答案";
        else
            return true;
        // Reached only when one of the checks above set info.
        ForwardHelper.showTitledAlert(this, "提示", info);
        return false;
    }

    /**
     * 提交注册信息
     */
    private void submitRegistration() {
        // A new dialog is made on every submit. Because it is cancelable, the user can dismiss it
        // with Back, but the worker thread keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在注册会员...");
        progressDialog.show();
        // The server calls run off the UI thread. Every UI result is posted to handler, which was
        // built on the main thread in onCreate, so those runnables run on the UI thread after a
        // 100 ms delay.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (ForwardHelper.isPremium()) {
                        // The entered code is looked up as an account id; null means no such
                        // account exists.
                        LicenseInfo inviter = SaleService.getSaleById(superIdField.getText().toString());
                        if (inviter == null) {
                            // Each rejection posts its alert and then returns, so no later step
                            // runs and the form stays open for another try.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ForwardHelper.showTitledAlert(Regist.this, "提示",
                                            "邀请码不存在！");
                                    progressDialog.dismiss();
                                }
                            }, 100);
                            return;
                        }
                        // The account exists but its isSmaller flag is false. New accounts get
                        // isSmaller = true only in premium mode, so only accounts made that way
                        // pass this check.
                        if (!inviter.isSmaller) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ForwardHelper.showTitledAlert(Regist.this, "提示",
                                            "您输入的不是正确的邀请码！");
                                    progressDialog.dismiss();
                                }
                            }, 100);
                            return;
                        }
                    }
                    // A login id that is already taken returns a record, so a non-null result
                    // blocks registration.
                    LicenseInfo loginInfo = SaleService.getSaleById(loginIdField.getText().toString());
                    if (loginInfo != null) {//会员已存在
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ForwardHelper.showTitledAlert(Regist.this, "提示",
                                        "该账号已存在，请修改账号！");
                                progressDialog.dismiss();
                            }
                        }, 100);
                        return;
                    }
                    // The local settings may be null. In that case both branches that use config
                    // are skipped and a brand-new account is added.
                    LicenseInfo config = ForwardHelper.getTaskSettings();
                    //当前配置的账号为设备号时，直接将其改为会员账号
                    if (config != null && (config.appId.equals(config.deviceId) || config.appId.equals(config.deviceId + ForwardHelper.appType))) {
                        // This branch runs when the local appId is just the device id, or the
                        // device id followed by appType (device id "abc" with appType 2 gives
                        // "abc2"). The existing record is reused instead of adding a second one.
                        config.privateKey = passwordField.getText().toString();
                        config.questionIndex = questionSpinner.getSelectedItemPosition();
                        config.answer = answerField.getText().toString();
                        config.freeDate = new Date();
                        // In non-premium mode the literal "NaN" is stored as superId. The same
                        // placeholder is used for a cleared deviceId further down.
                        if (ForwardHelper.isPremium())
                            config.superId = superIdField.getText().toString();
                        else
                            config.superId = "NaN";
                        //修改原记录
                        if (!SaleService.modifySale(config, loginIdField.getText().toString()))
                            throw new IllegalStateException("ModifySale1 failed");
                        // The worker thread waits five seconds after the server write before
                        // touching local state, and the progress dialog stays up for that time.
                        ForwardHelper.sleepMillis(5000);
                        // appId is changed only after modifySale. That call received the new id as
                        // a separate argument while config still held the old appId.
                        config.appId = loginIdField.getText().toString();
                        // Local settings are saved first; the expiry status and grant-check time
                        // are then updated from them.
                        ForwardHelper.saveAppConfig(config);
                        ForwardHelper.updateExpireStatus();
                        ForwardHelper.setGrantCheckTime();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The progress dialog is closed before the reminder dialog opens,
                                // so the two never overlap.
                                progressDialog.dismiss();
                                String info = "在您更换手机（包括恢复手机出厂设置）时需要您使用会员账号和密码登录。" +
                                        "<br/><br/>" +
                                        ForwardHelper.wrapValue("如果您忘记了会员账号和密码，您只能重新购买授权！");
                                AlertDialog.Builder builder = new AlertDialog.Builder(Regist.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                builder.setIcon(R.drawable.jd);
                                builder.setTitle("请保存好账号和密码");
                                builder.setMessage(ForwardHelper.fromHtml(info));
                                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                // Because this dialog cannot be cancelled, Close is the only way
                                // out, and it returns RESULT_OK.
                                builder.setCancelable(false);//不允许取消对话框
                                builder.create().show();
                            }
                        }, 100);
                        return;
                    }
                    // Reached when the saved appId is already a member account rather than a
                    // device id. That record's deviceId is set to "NaN" under its own appId before
                    // a new account is made for this device.
                    if (config != null) {//清除原记录的设备号
                        config.deviceId = "NaN";
                        SaleService.modifySale(config, config.appId);
                    }
                    //注册新会员
                    Calendar calendar = Calendar.getInstance();
                    // Computes midnight at the start of yesterday. Registering at 15:30 on the
                    // 10th gives 00:00:00 on the 9th, so expireDate, freeDate and sysDate all lie
                    // before the moment of registration.
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.DATE, -1);
                    //新建会员对象
                    LicenseInfo info = new LicenseInfo();
                    info.appId = loginIdField.getText().toString();
                    info.remark = "";
                    info.startDate = new Date();
                    info.ratio = 0;
                    // The recovery answer is stored both in hint and in answer.
                    info.hint = answerField.getText().toString();
                    // productName is filled with the login id as well.
                    info.productName = loginIdField.getText().toString();
                    info.privateKey = passwordField.getText().toString();
                    info.note = "";
                    info.questionIndex = questionSpinner.getSelectedItemPosition();
                    info.answer = answerField.getText().toString();
                    info.expireDate = calendar.getTime();
                    info.freeDate = calendar.getTime();
                    info.sysDate = calendar.getTime();
                    info.deviceId = ForwardHelper.getDeviceId();
                    // minCount copies appType except that 5 maps to 3; appType 2 gives 2 and 5
                    // gives 3.
                    info.minCount = ForwardHelper.appType == 5 ? 3 : ForwardHelper.appType;
                    // Setting isSmaller here is what lets this new account's id pass the code
                    // check at a later premium registration.
                    if (ForwardHelper.isPremium()) {//绑定邀请人id
                        info.isSmaller = true;
                        info.superId = superIdField.getText().toString();
                    } else
                        info.superId = "NaN";
                    //上传服务器
                    boolean added = SaleService.addSale(info);
                    // A false result from addSale shows the failure dialog, while an exception
                    // from it goes to the catch block instead.
                    if (added) {
                        ForwardHelper.sleepMillis(5000);
                        ForwardHelper.saveAppConfig(info);
                        ForwardHelper.updateExpireStatus();
                        ForwardHelper.setGrantCheckTime();
                        // The password is kept locally only when the remember option is on.
                        if (ForwardHelper.isRememberPwd())
                            ForwardHelper.setPassword(info.privateKey);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Regist.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                builder.setIcon(R.drawable.jd);
                                builder.setTitle("注册成功");
                                builder.setMessage(ForwardHelper.fromHtml("请保存好您的会员账号（如收藏到微信中）"));
                                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                // This dialog has no cancel path, so the activity ends only
                                // through Close, with RESULT_OK.
                                builder.setCancelable(false);//不允许取消对话框
                                builder.create().show();
                            }
                        }, 100);
                    } else {//注册失败
                        // The failure dialog also closes the activity, but with RESULT_CANCELED,
                        // unlike the early rejections above, which leave the form open.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Regist.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                builder.setIcon(R.drawable.jd);
                                builder.setTitle("注册失败");
                                String info = "1、请检查您的网络连接。" +
                                        "<br/>如果您使用的是wifi，您可以尝试关闭wifi，使用手机本身上网功能！" +
                                        "<br/><br/>2、联系客服，" + ForwardHelper.getKefu();
                                builder.setMessage(ForwardHelper.fromHtml(info));
                                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                                builder.setCancelable(false);//不允许取消对话框
                                builder.create().show();
                            }
                        }, 100);
                    }
                } catch (Exception ex) {
                    // Any exception from the lookups, server writes or local saves ends here. It
                    // is logged, a generic alert is shown, and the activity stays open.
                    LogUtil.err(ex);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ForwardHelper.showTitledAlert(Regist.this, "提示",
                                    "注册会员失败！");
                            progressDialog.dismiss();
                        }
                    }, 100);
                }
            }
        }).start();
    }

    /**
     * 注册说明
     */
    private void showRegistHelp() {
        // HTML text using <br/> line breaks, passed as-is to showTitledAlert.
        String info = "1：会员可以用来登录不同的手机，但会员登录一台手机后，必须3天以后才能登录其它的手机" +
                "<br/>" +
                "<br/>2：建议您将会员账号收藏到微信中" +
                "<br/>" +
                "<br/>3：如果您有多个手机，需要注册多个会员，建议您做个规划，" +
                "比如会员账号分别为：zhangsan,zhangsan1,zhangsan2。。。," +
                "然后采用相同的密码和密码找回问题和答案，" +
                "并规划好每个会员对应哪个手机或者微信号，记录并保存下来";
        ForwardHelper.showTitledAlert(this, "注册说明", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and routes all three buttons to this activity's onClick.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        this.loginIdField = (EditText) this.findViewById(R.id.txtLoginId);
        this.passwordField = (EditText) this.findViewById(R.id.txtPassword);
        this.confirmPasswordField = (EditText) this.findViewById(R.id.txtPassword1);
        this.answerField = (EditText) this.findViewById(R.id.txtAnswer);
        this.questionSpinner = (Spinner) this.findViewById(R.id.spinQuestion);
        this.registButton = (Button) this.findViewById(R.id.btnRegist);
        this.cancelButton = (Button) this.findViewById(R.id.btnCancel);
        this.helpButton = (Button) this.findViewById(R.id.btnHelp);
        this.registButton.setOnClickListener(Regist.this);
        this.cancelButton.setOnClickListener(Regist.this);
        this.helpButton.setOnClickListener(Regist.this);
        this.superIdField = (EditText) this.findViewById(R.id.txtSuper);
        this.superIdLabel = (TextView) this.findViewById(R.id.lblSuper);
        // The code field and its label are made visible only in premium mode; otherwise they keep
        // the layout's own visibility.
        if (ForwardHelper.isPremium()) {
            this.superIdField.setVisibility(View.VISIBLE);
            this.superIdLabel.setVisibility(View.VISIBLE);
        }
        // The callback returns false and handles no messages; handler is used only for posting
        // delayed runnables back to the UI thread.
        this.handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A registration thread starts only when validation passes. Any click other than register
        // or help is treated as cancel.
        if (v.getId() == R.id.btnRegist) {
            if (!validateInput())
                return;
            submitRegistration();
        } else if (v.getId() == R.id.btnHelp)
            showRegistHelp();
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
