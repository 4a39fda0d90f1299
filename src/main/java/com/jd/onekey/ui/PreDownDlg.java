package com.jd.onekey.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;

public class PreDownDlg extends AppCompatActivity implements View.OnClickListener{

    Button moveButton;
    Button noShowButton;
    Button continueButton;

    @Override
    public void onClick(View v) {
        // save parameters:
        if(v.getId() == R.id.btnMove){
            ForwardHelper.preDownContinue = false;
        }
        else if(v.getId() == R.id.btnNoShow){
            SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
            SharedPreferences.Editor edit = tmpPref.edit();
            edit.putBoolean("ShowPreDownDlg", false);
            edit.commit();
            ForwardHelper.preDownContinue = true;
        }
        else{
            ForwardHelper.preDownContinue = true;
        }
        ForwardHelper.preDownDlgClosed = true;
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
