package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;
import app.remote.CustomerClient;

import com.jd.onekey.R;

/**
 * 描述：授权迁移，把原手机的授权迁移到本机。
 */
public class MoveGrant extends AppCompatActivity implements View.OnClickListener {
    private EditText oldIdField;
    private Handler handler = new Handler();

    private void move() {
        final String oldId = oldIdField.getText().toString().trim();
        if (TextUtils.isEmpty(oldId)) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入原手机的设备号");
            return;
        }
        if (oldId.equals(ForwardHelper.getDeviceId())) {
            ForwardHelper.showTitledAlert(this, "提示", "原手机不能是本机！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean moved = CustomerClient.changeTel(oldId, ForwardHelper.getDeviceId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moved) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ForwardHelper.showTitledAlert(MoveGrant.this, "提示", "迁移失败！<br/>请联系客服" + ForwardHelper.getKefu());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMove)
            move();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_grant);
        oldIdField = (EditText) findViewById(R.id.txtOldId);
        ((TextView) findViewById(R.id.lblInfo)).setText("本机设备号：" + ForwardHelper.getDeviceId());
        findViewById(R.id.btnMove).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }
}
