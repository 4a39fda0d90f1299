package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.Product;
import com.jd.onekey.R;
import com.jd.pay.OrderUtil;

import app.forward.ForwardHelper;

/**
 * 描述：购买充值卡（月卡、季卡、年卡）：服务器建立订单，再用支付宝支付。
 */
public class BuyCard extends AppCompatActivity implements View.OnClickListener {
    private EditText num1Field, num3Field, num12Field;
    private double monthFee;
    private Handler handler = new Handler();

    private void showMessage(final String msg, final boolean paid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) setResult(RESULT_OK);
                ForwardHelper.showTitledAlert(BuyCard.this, "提示", msg);
            }
        });
    }

    private void buy() {
        final int num1 = SaleCard.count(num1Field), num3 = SaleCard.count(num3Field), num12 = SaleCard.count(num12Field);
        final double money = (num1 + num3 * 3 + num12 * 12) * monthFee;
        if (num1 + num3 + num12 == 0 || money <= 0) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入购买数量");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = OrderUtil.createAndPay(BuyCard.this, money, "充值卡", num1, num3, num12);
                if (status == null)
                    showMessage("创建订单失败！<br/>请稍后重试。", false);
                else if ("9000".equals(status))
                    showMessage("支付成功，充值卡已到账！", true);
                else
                    showMessage("支付未完成！", false);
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
        setContentView(R.layout.activity_buy_card);
        Product product = ForwardHelper.getLocalProduct();
        monthFee = product == null ? 0 : product.MonthFee;
        ((TextView) findViewById(R.id.lblInfo)).setText("月卡：" + monthFee + "元/张\n季卡：" + monthFee * 3 + "元/张\n年卡：" + monthFee * 12 + "元/张");
        num1Field = (EditText) findViewById(R.id.txtNum1);
        num3Field = (EditText) findViewById(R.id.txtNum3);
        num12Field = (EditText) findViewById(R.id.txtNum12);
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
