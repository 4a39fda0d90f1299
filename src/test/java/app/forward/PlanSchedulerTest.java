package app.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import app.remote.DatedItem;

@RunWith(RobolectricTestRunner.class)
public class PlanSchedulerTest {
    @Test
    public void aRepeatingTimerHandsItsAlbumsToTheServiceOneByOneAtItsTimes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SelectToSpeakService service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        String[] albums = new String[2];
        for (int i = 0; i < 2; i++) {
            File dir = new File(FileUtil.getFolder("albums/定时"), String.valueOf(1700000000000L + i));
            dir.mkdirs();
            AlbumUtil.writeDis(dir.getPath(), false, "第" + i + "个");
            albums[i] = dir.getPath();
        }
        DatedItem timer = new DatedItem();
        timer.sortDate = new Date(1700000000000L);
        timer.items = new ArrayList<>(Arrays.asList(albums));
        timer.startDate = new Date();
        timer.endDate = new Date(System.currentTimeMillis() + 86400000L * 3);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        timer.lastUpdate = at.getTime();
        timer.rank = 1;
        timer.count = 20;
        ForwardHelper.saveTimers(Collections.singletonList(timer));

        PlanScheduler.startAlarms();
        assertTrue(PlanScheduler.receiverActive);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertEquals(at.get(Calendar.MINUTE), dateOf(first.triggerAtTime).get(Calendar.MINUTE));

        Intent fired = shadowOf(first.operation).getSavedIntent();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(first.operation);
        // WeChat is there, and a FriendAlbum send chose the clone before
        ComponentName launcher = new ComponentName(SelectToSpeakService.WECHAT, "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ForwardHelper.shareMode = 1;
        new PlanScheduler().onReceive(app, fired);
        assertTrue(service.isForwarding());
        assertEquals(launcher, shadowOf((android.app.Application) app).getNextStartedActivity().getComponent());
        ShadowAlarmManager.ScheduledAlarm second = alarms.getNextScheduledAlarm();
        assertEquals(1, shadowOf(second.operation).getSavedIntent().getIntExtra("Index", -1));
        long minutes = (second.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue(minutes >= 19 && minutes <= 20);
    }

    private static Calendar dateOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
