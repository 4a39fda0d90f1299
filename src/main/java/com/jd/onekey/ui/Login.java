package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.SaleService;

/**
 * 描述：会员登录界面。账号和密码在服务器上核对，服务器把会员转到本机后才保存会员记录。
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    private EditText loginIdField;
    private EditText passwordField;
    private CheckBox rememberBox;
    private Handler handler = new Handler();

    private void showMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ForwardHelper.showTitledAlert(Login.this, "提示", msg);
            }
        });
    }

    private void login() {
        final String loginId = loginIdField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入密码");
            return;
        }
        final boolean remember = rememberBox.isChecked();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseInfo info = SaleService.getSaleById(loginId);
                if (info == null || !loginId.equals(info.appId)) {
                    showMessage("会员账号不存在！");
                    return;
                }
                if (!password.equals(info.privateKey)) {
                    showMessage("密码错误！");
                    return;
                }
                SaleService.login(loginId, ForwardHelper.getTaskSettings().appId, ForwardHelper.getDeviceId());
                info = SaleService.getSaleById(loginId);
                // the login counts once the server's record names this device
                if (info == null || !loginId.equals(info.appId) || !ForwardHelper.getDeviceId().equals(info.deviceId)) {
                    showMessage("登录失败！<br/><br/>会员登录一台手机后，必须3天以后才能登录其它的手机。<br/>如有疑问请联系客服" + ForwardHelper.getKefu());
                    return;
                }
                ForwardHelper.saveAppConfig(info);
                ForwardHelper.updateExpireStatus();
                ForwardHelper.setGrantCheckTime();
                ForwardHelper.setRememberPwd(remember);
                ForwardHelper.setPassword(remember ? password : "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        builder.setIcon(R.drawable.jd);
                        builder.setTitle("提示");
                        builder.setMessage("登录成功！");
                        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a registered member is the member of this device now
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin)
            login();
        else if (v.getId() == R.id.btnRegist)
            startActivityForResult(new Intent(this, Regist.class), 1);
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginIdField = (EditText) findViewById(R.id.txtLoginId);
        passwordField = (EditText) findViewById(R.id.txtPassword);
        rememberBox = (CheckBox) findViewById(R.id.chkRemember);
        rememberBox.setChecked(ForwardHelper.isRememberPwd());
        if (rememberBox.isChecked())
            passwordField.setText(ForwardHelper.getPassword());
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegist).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
