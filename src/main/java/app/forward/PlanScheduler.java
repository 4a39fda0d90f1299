package app.forward;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jd.pub.Constant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.remote.DatedItem;

/**
 * The alarms of the timed posts and of auto-follow. At a timer's start time on each day of its
 * dates its albums go to the service: all at once, or (repeating) one album every interval
 * minutes. Auto-follow follows the friends every half hour.
 */
public class PlanScheduler extends BroadcastReceiver {
    /** The alarms are set. */
    public static boolean receiverActive;
    static final String EXTRA_TIMER = "TimerId", EXTRA_INDEX = "Index", EXTRA_FOLLOW = "Follow";
    static final long FOLLOW_INTERVAL = 30 * 60 * 1000L;

    public static void startAlarms() {
        for (DatedItem timer : ForwardHelper.loadTimers()) {
            Date next = nextStart(timer, new Date());
            if (next != null) schedule(next.getTime(), timer.sortDate.getTime(), 0);
        }
        if (ForwardHelper.isAutoFollow()) scheduleFollow(System.currentTimeMillis() + FOLLOW_INTERVAL);
        receiverActive = true;
    }

    /** The first start time of the timer from now on, within its dates; null when it is over. */
    static Date nextStart(DatedItem timer, Date now) {
        Calendar time = Calendar.getInstance();
        time.setTime(timer.lastUpdate);
        Calendar day = Calendar.getInstance();
        day.setTime(timer.startDate.after(now) ? timer.startDate : now);
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (day.getTime().before(now)) day.add(Calendar.DAY_OF_MONTH, 1);
        Calendar end = Calendar.getInstance();
        end.setTime(timer.endDate);
        end.add(Calendar.DAY_OF_MONTH, 1);
        return day.getTime().before(end.getTime()) ? day.getTime() : null;
    }

    private static PendingIntent intent(Intent intent, int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(ForwardHelper.appContext, requestCode, intent, flags);
    }

    private static void set(long at, PendingIntent pending) {
        AlarmManager alarms = (AlarmManager) ForwardHelper.appContext.getSystemService(Context.ALARM_SERVICE);
        alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
    }

    static void schedule(long at, long timerId, int index) {
        Intent intent = new Intent(ForwardHelper.appContext, PlanScheduler.class).putExtra(EXTRA_TIMER, timerId).putExtra(EXTRA_INDEX, index);
        set(at, intent(intent, (int) timerId));
    }

    static void scheduleFollow(long at) {
        set(at, intent(new Intent(ForwardHelper.appContext, PlanScheduler.class).putExtra(EXTRA_FOLLOW, true), 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(EXTRA_FOLLOW, false)) {
            if (!ForwardHelper.isAutoFollow()) return;
            if (ForwardHelper.accessService != null) ForwardHelper.accessService.startFollow(ForwardHelper.loadAutoFollowList(), false);
            scheduleFollow(System.currentTimeMillis() + FOLLOW_INTERVAL);
            return;
        }
        long timerId = intent.getLongExtra(EXTRA_TIMER, 0);
        int index = intent.getIntExtra(EXTRA_INDEX, 0);
        for (DatedItem timer : ForwardHelper.loadTimers()) {
            if (timer.sortDate.getTime() != timerId) continue;
            List<String> albums = timer.rank == 0 ? new ArrayList<String>(timer.items) : Collections.singletonList(timer.items.get(index));
            if (ForwardHelper.accessService != null) {
                ForwardHelper.accessService.setForwarding(true);
                ForwardHelper.setStopState();
                ForwardHelper.shareMode = -1;
                ForwardHelper.actionCode = albums.size() == 1 ? Constant.OpType.OPJDSINGLE : Constant.OpType.OPJDBATCH;
                ForwardHelper.accessService.forwardAlbums(albums);
            }
            if (timer.rank != 0 && index + 1 < timer.items.size()) {
                schedule(System.currentTimeMillis() + timer.count * 60000L, timerId, index + 1);
            } else {
                Date next = nextStart(timer, new Date(System.currentTimeMillis() + 60000L));
                if (next != null) schedule(next.getTime(), timerId, 0);
            }
        }
    }
}
