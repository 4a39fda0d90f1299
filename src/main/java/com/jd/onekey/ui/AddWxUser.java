package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.WxUserSvr;
import com.jd.onekey.R;

import java.util.concurrent.Callable;

import app.forward.ForwardHelper;

/**
 * 添加或编辑（extra Id）提供的微信号
 */
public class AddWxUser extends AppCompatActivity implements View.OnClickListener {
    EditText txtWxId, txtDes;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wx_res);
        txtWxId = (EditText) findViewById(R.id.txtWxId);
        txtDes = (EditText) findViewById(R.id.txtDes);
        id = getIntent().getStringExtra("Id");
        txtWxId.setHint(getWxIdName());
        if (id != null) {
            txtWxId.setText(getIntent().getStringExtra(getWxIdExtra()));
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
            ForwardHelper.showTitledAlert(this, "提示", "请输入" + getWxIdName() + "！");
            return;
        }
        ForwardHelper.saveThenFinish(this, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save(wxId, des);
            }
        }, "保存失败！");
    }

    String getWxIdName() {
        return "微信号";
    }

    String getWxIdExtra() {
        return "WxId";
    }

    boolean save(String wxId, String des) {
        return id == null ? WxUserSvr.addWxUser(ForwardHelper.getLocalSale().Code, wxId, des) : WxUserSvr.modifyWxUser(id, wxId, des);
    }
}
