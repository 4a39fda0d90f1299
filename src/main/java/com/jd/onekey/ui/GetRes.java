package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.WxGroup;
import com.jd.cls.WxGroupSvr;
import com.jd.cls.WxUser;
import com.jd.cls.WxUserSvr;
import com.jd.onekey.R;

import app.forward.ForwardHelper;

/**
 * 获取人脉资源：extra ResType true 微信号，false 微信群
 */
public class GetRes extends AppCompatActivity {
    TextView lblRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_res);
        lblRes = (TextView) findViewById(R.id.lblRes);
        final boolean users = getIntent().getBooleanExtra("ResType", true);
        setTitle(users ? "获取微信号" : "获取微信群");
        lblRes.setText("正在获取数据...");
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fetch records the resources it gets: the list behind is read again however this screen closes.
        setResult(RESULT_OK);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder text = new StringBuilder();
                String sale = ForwardHelper.getLocalSale().Code;
                if (users) {
                    for (WxUser user : WxUserSvr.getWxUsers(sale)) text.append(user.WxId).append("  ").append(user.Des).append('\n');
                } else {
                    for (WxGroup group : WxGroupSvr.getWxGroups(sale)) text.append(group.Des).append('\n');
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblRes.setText(text.length() == 0 ? "暂无可获取的资源" : text.toString());
                    }
                });
            }
        }).start();
    }
}
