/*
 * Sets the referrer for this install: submit checks both text boxes on the main thread, then a
 * background thread looks the referrer up through SaleService. It rejects a referrer that is
 * missing, lacks the isSmaller flag or already has this app's id as its own referrer, and
 * otherwise records it with the note. Every message back to the user goes through handler, so
 * dialogs are built on the main thread. onCreate shows how many bonus days setting a referrer
 * earns, chosen by how long the current licence has left.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.SaleService;

import java.util.Date;

public class SetSuper extends AppCompatActivity {
    TextView infoView;
    EditText superInput;
    EditText noteInput;
    Button setButton;
    Button cancelButton;
    /**
     * Created with the activity, so it posts to the main thread's looper; the worker thread uses
     * it for all UI work.
     */
    Handler handler = new Handler();

    /**
     * Can be called from any thread; the alert is shown later on the main thread.
     */
    private void showMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ForwardHelper.showTitledAlert(SetSuper.this, "提示", msg);
            }
        });
    }

    /**
     * Both inputs are checked before any network call; an empty field shows an alert and nothing
     * else happens.
     */
    private void submit() {
        if (TextUtils.isEmpty(superInput.getText())) {
            ForwardHelper.showTitledAlert(this, "提示", "请填写推荐人！");
            return;
        }

        if (TextUtils.isEmpty(noteInput.getText())) {
            ForwardHelper.showTitledAlert(this, "提示", ForwardHelper.colorRed("请填写备注！<br/><br/>备注可以让对方识别您"));
            return;
        }

        // The lookups below are network calls made off the main thread, and each failing check
        // ends the thread after posting one message.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseInfo lc = SaleService.getSaleById(superInput.getText().toString());
                if (lc == null) {
                    showMessage("推荐人不存在！");
                    return;
                }
                if (!lc.isSmaller) {
                    showMessage("您输入的不是推荐人<br/><br/>请联系给您推荐一键转发的朋友，获取其会员账号！");
                    return;
                }
                // Rejects a referrer whose own referrer is this app, so two accounts cannot point
                // at each other.
                if (lc.superId.equals(ForwardHelper.getTaskSettings().appId)) {
                    showMessage("不能互相设置为推荐人！");
                    return;
                }
                // A return of 1 means success; any other value takes the failure branch.
                if (SaleService.setSuper(superInput.getText().toString(), ForwardHelper.getTaskSettings().appId, noteInput.getText().toString()) == 1) {
                    // Refetches this app's own record after the change and stores it as the local
                    // config.
                    ForwardHelper.saveAppConfig(SaleService.getSaleById(ForwardHelper.getTaskSettings().appId));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SetSuper.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            builder.setIcon(R.drawable.jd);
                            builder.setTitle("提示");
                            builder.setMessage("推荐人设置成功！");
                            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The activity finishes with OK only after the user closes the
                                    // dialog.
                                    setResult(AppCompatActivity.RESULT_OK);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
                else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SetSuper.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
                            builder.setIcon(R.drawable.jd);
                            builder.setTitle("提示");
                            builder.setMessage("设置推荐人失败！");
                            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(AppCompatActivity.RESULT_CANCELED);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
            }
        });
        t.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_super);

        infoView = (TextView)findViewById(R.id.lblInfo);
        noteInput = (EditText)findViewById(R.id.txtSub);
        superInput = (EditText)findViewById(R.id.txtSuper);
        setButton = (Button)findViewById(R.id.btnSet);
        cancelButton = (Button)findViewById(R.id.btnCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(AppCompatActivity.RESULT_CANCELED);
                finish();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        LicenseInfo lc = ForwardHelper.getTaskSettings();
        String str = "将推荐一键转发给您的朋友设置为推荐人，";
        // Remaining licence time thresholds: 31 days and 92 days, in seconds
        if (ForwardHelper.truncateToDay(lc.expireDate).getTime() / 1000 - ForwardHelper.truncateToDay(new Date()).getTime() / 1000 <= 2678400L) {
            str += ForwardHelper.colorRed("您可获得" + ForwardHelper.getLocalProduct().Add1 + "天额外的授权！");
        }
        else if (ForwardHelper.truncateToDay(lc.expireDate).getTime() / 1000 - ForwardHelper.truncateToDay(new Date()).getTime() / 1000 <= 7948800L) {
            str += ForwardHelper.colorRed("您可获得" + ForwardHelper.getLocalProduct().Add3 + "天额外的授权！");
        }
        else {
            str += ForwardHelper.colorRed("您可获得" + ForwardHelper.getLocalProduct().Add12 + "天额外的授权！");
        }
        infoView.setText(ForwardHelper.fromHtml(str));
    }
}
