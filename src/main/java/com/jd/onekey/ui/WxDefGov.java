/*
 * Static screen that only inflates its layout; all content and behaviour come from that layout.
 */
package com.jd.onekey.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

public class WxDefGov extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_def_gov);
    }
}
