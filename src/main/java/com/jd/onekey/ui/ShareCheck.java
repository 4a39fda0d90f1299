/*
 * Shows a swipeable set of pages with a matching tab strip, in full screen.
 */
package com.jd.onekey.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jd.onekey.R;
import com.jd.onekey.ui.ui.main.SectionsPagerAdapter;

import app.forward.ForwardHelper;

/**
 * Tabbed screen; the tabs and pages come from SectionsPagerAdapter.
 */
public class ShareCheck extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_check);
        // Applied after setContentView, once the window has its content.
        ForwardHelper.applyFullScreen(this);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Links the tab strip to the pager, so tab titles come from the adapter and tapping or
        // swiping keeps both in step.
        tabs.setupWithViewPager(viewPager);
    }
}
