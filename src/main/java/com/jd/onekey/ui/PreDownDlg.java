package com.jd.onekey.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.c;
import android.view.View;
import android.widget.Button;

import com.jd.onekey.R;

public class PreDownDlg extends c implements View.OnClickListener{

    Button moveButton;
    Button noShowButton;
    Button continueButton;

    @Override
    public void onClick(View v) {
        // save parameters:
        if(v.getId() == R.id.btnMove){
            com.jd.util.AppUtils.preDownContinue = false;
        }
        else if(v.getId() == R.id.btnNoShow){
            SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
            SharedPreferences.Editor edit = tmpPref.edit();
            edit.putBoolean("ShowPreDownDlg", false);
            edit.commit();
            com.jd.util.AppUtils.preDownContinue = true;
        }
        else{
            com.jd.util.AppUtils.preDownContinue = true;
        }
        com.jd.util.AppUtils.preDownDlgClosed = true;
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_down_dlg);
        moveButton = (Button)this.findViewById(R.id.btnMove);
        noShowButton = (Button)this.findViewById(R.id.btnNoShow);
        continueButton = (Button)this.findViewById(R.id.btnContinue);

        moveButton.setOnClickListener(this);
        noShowButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }
}
