package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import java.util.Date;

import app.forward.ForwardHelper;
import app.remote.CardClient;
import app.remote.LicenseInfo;
import app.remote.SaleService;

/**
 * 描述：用一张充值卡给自己或其他会员充值。会员的授权期限延长了才算成功。
 */
public class UseCard extends AppCompatActivity implements View.OnClickListener {
    private EditText codeField;
    private Handler handler = new Handler();

    private void showMessage(final String msg, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) setResult(RESULT_OK);
                ForwardHelper.showTitledAlert(UseCard.this, "提示", msg);
            }
        });
    }

    private void use() {
        final String me = ForwardHelper.getTaskSettings().appId;
        final String code = codeField.getText().toString().trim();
        final int type = SaleCard.cardType(this);
        if (TextUtils.isEmpty(code)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入要充值的会员账号");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseInfo target = SaleService.getSaleById(code);
                if (target == null || !code.equals(target.appId)) {
                    showMessage("会员账号不存在！", false);
                    return;
                }
                Date before = target.expireDate;
                CardClient.useCard(me, type, code, ForwardHelper.getAppTag());
                LicenseInfo after = SaleService.getSaleById(code);
                if (after == null || after.expireDate == null || before != null && !after.expireDate.after(before)) {
                    showMessage("充值失败！", false);
                    return;
                }
                if (code.equals(me)) ForwardHelper.saveAppConfig(after);
                showMessage("充值成功！", true);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUse)
            use();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_card);
        codeField = (EditText) findViewById(R.id.txtCode);
        codeField.setText(ForwardHelper.getTaskSettings().appId);
        findViewById(R.id.btnUse).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
