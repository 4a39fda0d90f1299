package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;

/**
 * 用户协议和隐私政策：同意返回 RESULT_OK
 */
public class Agree extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        ((TextView) findViewById(R.id.lblAgree)).setText(ForwardHelper.fromHtml(ForwardHelper.buildAgreementText() + "<br/><br/>" + ForwardHelper.getPrivacyPolicy()));
        findViewById(R.id.btnAgree).setOnClickListener(this);
        findViewById(R.id.btnRefuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.btnAgree ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
