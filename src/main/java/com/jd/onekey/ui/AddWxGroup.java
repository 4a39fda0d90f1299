package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.WxGroupSvr;
import com.jd.onekey.R;

import app.forward.ForwardHelper;

/**
 * 添加或编辑（extra Id）提供的微信群
 */
public class AddWxGroup extends AppCompatActivity implements View.OnClickListener {
    EditText txtWxId, txtDes;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wx_res);
        txtWxId = (EditText) findViewById(R.id.txtWxId);
        txtDes = (EditText) findViewById(R.id.txtDes);
        id = getIntent().getStringExtra("Id");
        txtWxId.setHint("群二维码文件名");
        if (id != null) {
            txtWxId.setText(getIntent().getStringExtra("Path"));
            txtDes.setText(getIntent().getStringExtra("Des"));
        }
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            finish();
            return;
        }
        final String wxId = txtWxId.getText().toString().trim();
        final String des = txtDes.getText().toString().trim();
        if (wxId.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请输入群二维码文件名！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = id == null ? WxGroupSvr.addWxGroup(ForwardHelper.getLocalSale().Code, des, wxId) : WxGroupSvr.modifyWxGroup(id, des, wxId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            ForwardHelper.showTitledAlert(AddWxGroup.this, "提示", "保存失败！");
                            return;
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }
}
