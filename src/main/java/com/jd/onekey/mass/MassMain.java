package com.jd.onekey.mass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.MmVerSvr;
import com.jd.cls.SysParm;
import com.jd.onekey.R;
import com.jd.onekey.ui.UserCenter5;

import app.forward.ForwardHelper;

/**
 * Entry screen. It routes to MassGroup in "Group" or "Person" mode, or to the user centre.
 */
public class MassMain extends AppCompatActivity implements View.OnClickListener {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏布局，浅色状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        setContentView(R.layout.activity_mass_main);

        ForwardHelper.appContext = this.getApplicationContext();

        // The version check and parameter fetch run off the main thread. If getSysParm1 returns
        // null, sysInited stays unchanged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //检查微信版本信息
                ForwardHelper.checkMmVersion();
                SysParm parm = MmVerSvr.getSysParm1(MassMain.this, handler);
                if (parm != null) {
                    ForwardHelper.writeSysParm(parm);
                    ForwardHelper.sysInited = true;
                }
            }
        });
        thread.start();

        findViewById(R.id.container1).setOnClickListener(this);
        findViewById(R.id.container2).setOnClickListener(this);
        findViewById(R.id.imgMember).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Caches the screen size for the dialogs of other screens.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ForwardHelper.screenWidth2 = dm.widthPixels;
        ForwardHelper.screenHeight = dm.heightPixels;
    }

    @Override
    public void onClick(View view) {
        // The "MassType" extra picks the MassGroup mode: "Group" for container1, "Person" for
        // container2.
        if (view.getId() == R.id.container1) {
            Intent intent = new Intent(MassMain.this, MassGroup.class);
            intent.putExtra("MassType", "Group");
            startActivity(intent);
        } else if (view.getId() == R.id.container2) {
            Intent intent = new Intent(MassMain.this, MassGroup.class);
            intent.putExtra("MassType", "Person");
            startActivity(intent);
        } else if (view.getId() == R.id.imgMember) {
            Intent intent = new Intent(MassMain.this, UserCenter5.class);
            startActivity(intent);
        }
    }

    /**
     * Same routing as onClick (for android:onClick in a layout).
     */
    public void OnClick1(View view) {
        onClick(view);
    }
}
