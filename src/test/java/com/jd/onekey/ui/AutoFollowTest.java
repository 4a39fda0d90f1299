package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import app.forward.ForwardHelper;
import app.forward.PlanScheduler;

@RunWith(RobolectricTestRunner.class)
public class AutoFollowTest {
    private void add(AutoFollow screen, String id, String nick) {
        ((EditText) screen.findViewById(R.id.txtId)).setText(id);
        ((EditText) screen.findViewById(R.id.txtNick)).setText(nick);
        screen.findViewById(R.id.btnAdd).performClick();
    }

    @Test
    public void friendsAreAddedEditedDeletedAndFollowedThroughTheService() {
        SelectToSpeakService service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        AutoFollow screen = Robolectric.buildActivity(AutoFollow.class).setup().get();
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("请输入好友微信号！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        add(screen, "wang123", "小王");
        add(screen, "li456", "");
        add(screen, "wang123", "王总");
        assertEquals(2, ForwardHelper.loadAutoFollowList().size());
        assertEquals("王总", ForwardHelper.loadAutoFollowList().get(0).Nick);
        assertEquals("li456", ForwardHelper.loadAutoFollowList().get(1).Nick);

        ListView list = screen.findViewById(R.id.lst);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.imgDel).performClick();
        assertEquals(1, ForwardHelper.loadAutoFollowList().size());

        screen.findViewById(R.id.btnSelAll).performClick();
        ForwardHelper.shareMode = 1;
        screen.findViewById(R.id.btnFollow).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.accessibility.AccessibilityNodeInfo search = android.view.accessibility.AccessibilityNodeInfo.obtain();
        search.setContentDescription("搜索");
        search.setClickable(true);
        android.view.accessibility.AccessibilityNodeInfo root = android.view.accessibility.AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(search);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(android.view.accessibility.AccessibilityEvent.obtain(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertEquals(1, shadowOf(search).getPerformedActions().size());
        // the follow's forward posts to WeChat, whatever a FriendAlbum send chose before
        assertEquals(-1, ForwardHelper.shareMode);

        screen.findViewById(R.id.lblHelp).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("自动跟圈"));
    }

    @Test
    public void theAutoSwitchStartsTheFollowAlarmWhenExactAlarmsAreAllowed() {
        ForwardHelper.accessService = Robolectric.setupService(SelectToSpeakService.class);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PlanScheduler.receiverActive = false;
        AutoFollow screen = Robolectric.buildActivity(AutoFollow.class).setup().get();
        ((Switch) screen.findViewById(R.id.switchAuto)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ForwardHelper.isAutoFollow());
        assertTrue(PlanScheduler.receiverActive);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getBooleanExtra("Follow", false));
    }
}
