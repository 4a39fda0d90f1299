/*
 * Base activity that registers each instance with the application singleton on creation, turns the
 * back key into a two-press exit, and keeps the font scale at the default. The first back press
 * only shows a prompt and records the time; a second press within two seconds finishes every
 * registered activity, stops the static service held by ForwardHelper if one is set, and ends the
 * process.
 */
package com.jd.pub;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Time in milliseconds of the last back press that showed the prompt; starting at 0 makes the
     * first press always show the prompt, since the current time minus 0 is far above 2000.
     */
    private long time = 0L;
    public MyApplication mApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton is fetched only when the field is still null, so a value assigned before
        // onCreate is kept.
        if(mApplication==null)
            mApplication = MyApplication.getInstance();
        // Registering here is what lets finishAllActivity in exit reach this activity later.
        mApplication.addActivity(this);
     }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // The back key is consumed and never passed to super, so back alone does not finish
            // the activity.
            exit();
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void exit()
    {
        // Example: with time 0, a press at 10000 ms shows the prompt and sets time to 10000; a
        // press at 11500 (gap 1500) exits; a press at 12500 instead (gap 2500) only prompts again.
        // A gap of exactly 2000 also exits.
        if(System.currentTimeMillis()-time>2000)
        {
            time = System.currentTimeMillis();
            Toast.makeText(this, "再点击一次退出应用程序", Toast.LENGTH_SHORT).show();
        }
        else
        {
            mApplication.finishAllActivity();
            // disableSelf exists only from API level 24 (N), so older devices fall back to
            // stopSelf.
            if(ForwardHelper.accessService!=null)
            {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    ForwardHelper.accessService.disableSelf();
                else
                    ForwardHelper.accessService.stopSelf();
           }
             // The process is ended only after the activities are finished and the service is
             // asked to stop.
             System.exit(0);
        }
    }

    //配置变化时保持默认字体缩放
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here runs the reset below before super handles the new
        // configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }
    //平替系统配置
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than exactly 1 triggers the reset, and setToDefaults resets every field
        // of the new Configuration, not only fontScale, before it is applied to these resources.
        if (resources.getConfiguration().fontScale!=1){//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

}
