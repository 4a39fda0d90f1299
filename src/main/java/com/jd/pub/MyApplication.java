package com.jd.pub;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.forward.ForwardHelper;

/**
 * The application: keeps the open screens so that they can all be closed at once.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ForwardHelper.appContext = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
