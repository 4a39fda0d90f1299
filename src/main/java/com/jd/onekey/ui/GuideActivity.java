package com.jd.onekey.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.onekey.R;
import androidx.viewpager.widget.ViewPager;

import app.forward.ForwardHelper;
import com.jd.onekey.adapter.GuidePagerAdapter;
import com.jd.pub.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ImageView[] pageIndicators;
    private List<View> guidePages;
    private GuidePagerAdapter pagerAdapter;
    private int currentPage;

    private void selectPage(int index){
        if (index < 0 || index > guidePages.size()-1 || currentPage == index) {
            Intent intent = new Intent(GuideActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            pageIndicators[index].setEnabled(false);
            pageIndicators[currentPage].setEnabled(true);
            currentPage = index;
        }
    }

    private void requestOverlayPermission(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent,0);
    }

    private void requestStoragePermissions(){
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},2);
    }

    private void requestRequiredPermissions(){
        final int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion >= Build.VERSION_CODES.N){ // permissions are only checked from Nougat on
            if(!Settings.canDrawOverlays(this)){
                requestOverlayPermission();
                return;
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                requestStoragePermissions();
            }
        }
    }

    private void enterIfReady(){
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || !Settings.canDrawOverlays(this)){
            requestRequiredPermissions();
        } else {
            SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
            Boolean first = tmpPref.getBoolean("First",true);
            if (first == false) {
                Intent intent = new Intent(GuideActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void checkStartup(){
        SharedPreferences tmpPref = this.getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
        boolean first = tmpPref.getBoolean("First",true);
        if(first){
            try {
                Thread.sleep(1500);
            } catch (Exception e) {

            }
        }
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || !Settings.canDrawOverlays(this)){
            AlertDialog dialog= new AlertDialog.Builder(this,5).setTitle("请允许本软件...")
                    .setMessage("在其他应用上层显示\n或显示悬浮窗\n或可出现在顶部的应用程序\n\n以及所有后续权限请求").setPositiveButton("去设置->", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enterIfReady();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
            ForwardHelper.applyDialogTextStyle(dialog);
            return;
        }
        if(!first){
            Intent intent = new Intent(GuideActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initGuidePages() {

        LayoutInflater inflater = LayoutInflater.from(this);
        this.guidePages = new ArrayList<View>();

        View guideFirst = inflater.inflate(R.layout.guide_one, null);
        final CheckBox chkAgree = (CheckBox)guideFirst.findViewById(R.id.chkAgree);
        final Button btnBegin = (Button)guideFirst.findViewById(R.id.btnBegin);
        TextView lblAgree = (TextView)guideFirst.findViewById(R.id.lblAgree);
        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences tmpPref = getSharedPreferences("com.jd.onekey",MODE_PRIVATE);
                Boolean first = tmpPref.getBoolean("First",true);
                if (first == true) {
                    SharedPreferences.Editor edit= tmpPref.edit();
                    edit.putBoolean("First",false);
                    edit.commit();
                }
                Intent intent = new Intent(GuideActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
        }
    });
        chkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnBegin.setEnabled(isChecked);
            }
        });
        lblAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dlg = new AlertDialog.Builder(GuideActivity.this).setIcon(R.drawable.jd).setTitle("简道软件工作室").setMessage(
                                "免责声明：\n本软件遵守国家相关的法律法规，不蓄意破坏使用者手机中的任何资料，不私自获取和上传使用者的隐私信息。\n" +
                                        "软件作者不对您因为使用本软件而可能导致的任何意外的、可能的和潜在的损失承担任何责任！本软件及其免责声明如有与国家的相关法律法规相抵触之处，以国家的法律法规为准。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dlg.show();
                ForwardHelper.applyDialogTextStyle(dlg);
            }
        });
        // add to list
        guidePages.add(guideFirst);

        this.pagerAdapter = new GuidePagerAdapter(guidePages, this);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode){
            case 0:
                requestStoragePermissions();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_layout);

        initGuidePages();
        if(!ForwardHelper.isNetworkAvailable(this)) {
            AlertDialog dialog = new AlertDialog.Builder(this,5).setTitle("提示...").setMessage(
                    "请打开网络连接（wifi或者数据连接）！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mApplication.finishAllActivity();
                }
            }).create();
            dialog.setCancelable(false);
            dialog.show();
            ForwardHelper.applyDialogTextStyle(dialog);
            return;
        }
        checkStartup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || !Settings.canDrawOverlays(this)){
            AlertDialog dialog = new AlertDialog.Builder(this,5).setTitle("请重新设置权限...").setMessage("检测到您没有赋予本应用全部必要的权限，请重新设置！").setPositiveButton("去设置->", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    enterIfReady();
                }
            }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
