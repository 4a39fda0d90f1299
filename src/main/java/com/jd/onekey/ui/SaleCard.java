package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;
import app.remote.CardClient;
import app.remote.CardStats;
import app.remote.LicenseInfo;
import app.remote.SaleService;

/**
 * 描述：把充值卡转让给其他会员。转让后可用的卡数减少才算成功。
 */
public class SaleCard extends AppCompatActivity implements View.OnClickListener {
    private EditText toField, numField;
    private Handler handler = new Handler();

    static int cardType(AppCompatActivity screen) {
        return ((RadioButton) screen.findViewById(R.id.rdoMonth)).isChecked() ? 1 : ((RadioButton) screen.findViewById(R.id.rdoQuarter)).isChecked() ? 3 : 12;
    }

    /** The number typed; 0 when there is none or it is no int. */
    static int count(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int available(CardStats stats, int type) {
        return type == 1 ? stats.sum10 : type == 3 ? stats.sum30 : stats.sum120;
    }

    private void showMessage(final String msg, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) setResult(RESULT_OK);
                ForwardHelper.showTitledAlert(SaleCard.this, "提示", msg);
            }
        });
    }

    private void sale() {
        final String me = ForwardHelper.getTaskSettings().appId;
        final String to = toField.getText().toString().trim();
        final int num = count(numField);
        final int type = cardType(this);
        if (TextUtils.isEmpty(to)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入对方的会员账号");
            return;
        }
        if (to.equals(me)) {
            ForwardHelper.showTitledAlert(this, "提示", "不能转让给自己！");
            return;
        }
        if (num <= 0) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入转让数量");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LicenseInfo target = SaleService.getSaleById(to);
                if (target == null || !to.equals(target.appId)) {
                    showMessage("会员账号不存在！", false);
                    return;
                }
                CardStats before = CardClient.getCardStats(me);
                CardClient.changeSale(me, to, type, num, 0);
                CardStats after = CardClient.getCardStats(me);
                if (before == null || after == null || available(after, type) >= available(before, type))
                    showMessage("转让失败！", false);
                else
                    showMessage("转让成功！", true);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSale)
            sale();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_card);
        toField = (EditText) findViewById(R.id.txtTo);
        numField = (EditText) findViewById(R.id.txtNum);
        findViewById(R.id.btnSale).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
