/*
 * Launcher screen that starts background setup, caches display values in static ForwardHelper
 * fields and routes taps to other screens. onCreate stores the application context in
 * ForwardHelper and starts a worker thread. That thread checks the version and fetches a SysParm,
 * and only a non-null result is written to ForwardHelper and sets sysInited. onStart posts a
 * delayed task on the shared handler that records screen metrics. onClick and OnClick1 route taps
 * the same way: container1 and container2 open MassGroup with a MassType extra of "Group" or
 * "Person", and imgMember opens UserCenter5.
 */
package com.jd.onekey.mass;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.cls.MmVerSvr;
import com.jd.cls.SysParm;
import com.jd.onekey.R;
import com.jd.onekey.ui.UserCenter5;

import app.forward.ForwardHelper;

/**
 * Entry screen. It routes to MassGroup in "Group" or "Person" mode, or to UserCenter5.
 */
public class MassMain extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created while the activity is being built on the main thread, so it posts to the main
     * looper. The worker thread hands it to MmVerSvr.getSysParm1, and onStart uses it for its
     * delayed task.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏布局，浅色状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let content extend under the system bars, and the light flags ask
            // for dark icons on those bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        setContentView(R.layout.activity_mass_main);

        // The application context is kept in a static field so ForwardHelper holds a context that
        // outlives this activity.
        ForwardHelper.appContext=this.getApplicationContext();

        // The activity neither waits for nor joins this thread. sysInited stays false until the
        // thread finishes with a non-null parm, and stays false for good if getSysParm1 returns
        // null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //检查微信版本信息
                ForwardHelper.checkMmVersion();
                SysParm parm = MmVerSvr.getSysParm1(MassMain.this, handler);
                if (parm != null) {
                    // The parameters are written first, so once sysInited reads true they are
                    // already in ForwardHelper.
                    ForwardHelper.writeSysParm(parm);
                    ForwardHelper.sysInited = true;
                }
            }
        });
        thread.start();

        View imgMember = findViewById(R.id.imgMember);
        // imgMember is the only view given a listener in this class.
        imgMember.setOnClickListener(this);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs one second after every onStart, on the main thread. It caches screen size, status
        // bar height and text scale in ForwardHelper for other screens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The window service is taken from the application context, which stays valid even
                // if the activity is gone when the task runs.
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm;
                ForwardHelper.appContext=getApplicationContext();
                // Inflates activity_mass_main again. The views found in onCreate are replaced by
                // new instances.
                MassMain.this.setContentView(R.layout.activity_mass_main);
                dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Pixel sizes of the default display as WindowManager reports them.
                ForwardHelper.screenWidth = dm.widthPixels;
                ForwardHelper.screenHeight = dm.heightPixels;

                ForwardHelper.statusBarHeight = ForwardHelper.getStatusBarHeight(MassMain.this);
                ForwardHelper.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            }
        }, 1000);
    }

    @Override
    public void onClick(View view){
        // Both container views open the same screen and differ only in the MassType extra, which
        // MassGroup reads to pick its mode.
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
     * Same routing as onClick, with the public void (View) signature that a layout's
     * android:onClick attribute requires.
     */
    public void OnClick1(View view) {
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

}
