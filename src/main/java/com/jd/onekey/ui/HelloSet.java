package com.jd.onekey.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;

public class HelloSet extends AppCompatActivity implements View.OnClickListener {

    EditText helloEdit;
    EditText amountEdit;
    EditText intervalEdit;
    Button helpButton;
    Button setButton;

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btnHelp){
            ForwardHelper.showTitledAlert(this,"帮助","招呼间隔：给两个附近的人打招呼之间的间隔，以秒为单位。\n最多招呼人数：每次自动打招呼的人数，推荐50个左右。\n\n【注】您可以借助“虚拟定位精灵”等类似软件改变您的地理位置以给更多的人打招呼");
        }
        else{
            try {
                String hello = helloEdit.getText().toString();
                if(TextUtils.isEmpty(hello)){
                    ForwardHelper.showTitledAlert(this, "提示", "招呼语不能为空！");
                    return;
                }
                // check amount
                int amount = Integer.parseInt(amountEdit.getText().toString());
                if(amount <= 0){
                    ForwardHelper.showTitledAlert(this, "提示", "打招呼人数应该大于0，推荐每次50左右！");
                    return;
                }
                if (! ForwardHelper.isLicensed() && com.jd.util.LicenseInfo.mode.equals("FREE")) {
                    // free version:
                    if (amount > 15) {
                        ForwardHelper.showTitledAlert(this, "提示", "您当前为免费使用模式，每次最多只能给15个人打招呼！\n通过购买软件授权许可，您可以给任意数量的人打招呼！");
                        return;
                    }
                }
                // interval (sec):
                int interval = Integer.parseInt(intervalEdit.getText().toString());
                if(interval <= 0){
                    ForwardHelper.showTitledAlert(this, "提示", "打招呼间隔以秒为单位并且应该大于零！");
                    return;
                }

                SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
                SharedPreferences.Editor edit= tmpPref.edit();
                edit.putString("HelloText",hello);
                edit.putInt("HelloAmount",amount);
                edit.putInt("HelloInterval",interval);
                edit.commit();
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                ForwardHelper.showTitledAlert(this, "提示", "打招呼人数和间隔必须为有效的数字！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello_set);
        amountEdit = (EditText) this.findViewById(R.id.txtAmount);
        intervalEdit = (EditText) this.findViewById(R.id.txtInterval);
        helloEdit = (EditText)this.findViewById(R.id.txtHello);
        helpButton = (Button)this.findViewById(R.id.btnHelp);
        setButton = (Button)this.findViewById(R.id.btnSet);
        helpButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
        String helloText = tmpPref.getString("HelloText", "你好！");
        int helloAmount;
        if (! ForwardHelper.isLicensed() && com.jd.util.LicenseInfo.mode.equals("FREE")) {
            helloAmount = tmpPref.getInt("HelloAmount", 15);
            if (helloAmount > 15) {
                helloAmount = 15;
            }
        } else {
            helloAmount = tmpPref.getInt("HelloAmount", 50);
        }
        int helloInterval = tmpPref.getInt("HelloInterval", 3);
        helloEdit.setText(helloText);
        amountEdit.setText("" + helloAmount);
        intervalEdit.setText("" + helloInterval);
    }
}
