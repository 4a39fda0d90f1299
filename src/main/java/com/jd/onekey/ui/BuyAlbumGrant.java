package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.Product;
import com.jd.onekey.R;
import com.jd.pay.OrderUtil;

import app.forward.ForwardHelper;

/**
 * 描述：购买团队相册授权（1、3、12个月）：服务器建立订单，再用支付宝支付。
 */
public class BuyAlbumGrant extends AppCompatActivity implements View.OnClickListener {
    private int monthFee;
    private Handler handler = new Handler();

    private void showMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ForwardHelper.showTitledAlert(BuyAlbumGrant.this, "提示", msg);
            }
        });
    }

    private void buy() {
        final int months = ((RadioButton) findViewById(R.id.rdo1)).isChecked() ? 1 : ((RadioButton) findViewById(R.id.rdo3)).isChecked() ? 3 : 12;
        if (monthFee <= 0) {
            ForwardHelper.showTitledAlert(this, "提示", "连接服务器失败！<br/>请稍后重试！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = OrderUtil.createAndPay(BuyAlbumGrant.this, months * monthFee, "团队相册授权" + months + "个月", 0, 0, 0);
                showMessage(status == null ? "创建订单失败！<br/>请稍后重试。" : "9000".equals(status) ? "支付成功，团队相册授权稍后生效！" : "支付未完成！");
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBuy)
            buy();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_album_grant);
        Product product = ForwardHelper.getLocalProduct();
        monthFee = product == null ? 0 : product.OssFee;
        ((TextView) findViewById(R.id.lblInfo)).setText("团队相册授权：" + monthFee + "元/月");
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
