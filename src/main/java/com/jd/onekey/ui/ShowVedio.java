/*
 * Shows the activity_show_vedio layout; the class has no logic or state of its own.
 */
package com.jd.onekey.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

public class ShowVedio
        extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_vedio);
    }
}
