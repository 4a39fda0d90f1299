package com.jd.onekey.friend;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;
import com.jd.pub.Constant;

import app.forward.ForwardHelper;

/**
 * Starts adding friends for the WeChat account chosen in SelWx: "AddType" 1..4 is the way of
 * adding (Constant.OpType.OPADDFRIEND1..4), "Wx" the account. Start makes the account the current
 * one, sets the operation and has the service add the friends in WeChat (the phone contacts WeChat
 * offers, or the new friends' requests); the floating control stops it. Ways 3 and 4 have no input.
 */
public class AddSet extends AppCompatActivity implements View.OnClickListener {
    int addType;
    String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_set);
        addType = getIntent().getIntExtra("AddType", 1);
        // Types outside 1..4 count as 1.
        if (addType < 1 || addType > 4)
            addType = 1;
        account = getIntent().getStringExtra("Wx");
        if (account == null)
            account = ForwardHelper.currentAccount;
        ((TextView) findViewById(R.id.lblWx)).setText("微信：" + account);
        ((TextView) findViewById(R.id.lblType)).setText("加好友方式" + addType);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            start();
        } else {
            finish();
        }
    }

    private void start() {
        if (account == null || account.isEmpty()) {
            ForwardHelper.showAlert(this, "请先选择微信！");
            return;
        }
        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return;
        }
        if (!ForwardHelper.isServiceRunning()) {
            ForwardHelper.showOpenServiceDialog(this);
            return;
        }
        // Only the ways WeChat itself lists the friends for have what the service needs: its phone contacts (1) and
        // the new friends' requests (2).
        if (addType > 2) {
            ForwardHelper.showAlert(this, "这种加好友方式没有要添加的好友资料，不能自动加好友！");
            return;
        }
        ForwardHelper.currentAccount = account;
        ForwardHelper.actionCode = Constant.OpType.OPADDFRIEND1 + addType - 1;
        ForwardHelper.floatingLabel = "加好友";
        ForwardHelper.updateFloatingView(true);
        ForwardHelper.accessService.startMass(ForwardHelper.actionCode);
        finish();
    }
}
