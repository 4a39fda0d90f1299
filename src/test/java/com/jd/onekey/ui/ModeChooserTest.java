package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class ModeChooserTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ForwardHelper.appContext = app;
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        ForwardHelper.accessService = null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void tranSetNewReturnsTheTargetAndModeOrCancelsTheRun() {
        prefs.edit().putBoolean("DoubleWx", true).commit();
        SelectToSpeakService service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        service.setForwarding(true);
        Intent intent = new Intent(app, TranSetNew.class).putExtra("OpType", 2);

        TranSetNew chooser = open(TranSetNew.class, intent);
        assertEquals(View.GONE, chooser.findViewById(R.id.lblEdit).getVisibility());
        click(chooser, R.id.rdoToFs);
        click(chooser, R.id.lblDown);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertEquals(3, ForwardHelper.getSavedIndex());
        assertEquals(3, ForwardHelper.getTranMode());
        assertTrue(ForwardHelper.paused && ForwardHelper.running);

        TranSetNew closed = open(TranSetNew.class, intent);
        assertTrue(((RadioButton) closed.findViewById(R.id.rdoToFs)).isChecked());
        click(closed, R.id.lblClose);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertFalse(ForwardHelper.paused);
        assertFalse(service.isForwarding());
    }

    @Test
    public void transSetHandsOverTheLastThreeDaysForDownload() {
        ForwardHelper.choosenResult = false;
        ForwardHelper.isChoosen = false;
        TransSet chooser = open(TransSet.class, new Intent(app, TransSet.class).putExtra("FriendId", "wxid_a"));
        assertTrue(ForwardHelper.isShowSet);

        click(chooser, R.id.rdoThree);
        click(chooser, R.id.lblDown);
        Calendar from = Calendar.getInstance();
        from.setTime(ForwardHelper.truncateToDay(new Date()));
        from.add(Calendar.DATE, -2);
        assertEquals(from.getTime(), ForwardHelper.exportFrom);
        assertTrue(new Date().getTime() - ForwardHelper.exportTo.getTime() < 60 * 1000L);
        assertEquals(3, ForwardHelper.getTranMode());
        assertTrue(ForwardHelper.choosenResult && ForwardHelper.isChoosen);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void dlgSelModeReturnsEdit() {
        ForwardHelper.resultReady = false;
        DlgSelMode chooser = open(DlgSelMode.class, new Intent(app, DlgSelMode.class));
        click(chooser, R.id.lblEdit2);
        assertEquals(2, ForwardHelper.selectedMode);
        assertTrue(ForwardHelper.resultReady);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void dlgPublishAnswersEvenOnCancel() {
        ForwardHelper.resultReady = false;
        ForwardHelper.publishEnabled = true;
        DlgPublish chooser = open(DlgPublish.class, new Intent(app, DlgPublish.class));
        click(chooser, R.id.btnCancel);
        assertTrue(ForwardHelper.resultReady);
        assertFalse(ForwardHelper.publishEnabled);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void preDownDlgContinuesAndStopsAsking() {
        ForwardHelper.preDownContinue = false;
        ForwardHelper.preDownDlgClosed = false;
        PreDownDlg chooser = open(PreDownDlg.class, new Intent(app, PreDownDlg.class));
        click(chooser, R.id.btnNoShow);
        assertTrue(ForwardHelper.preDownContinue && ForwardHelper.preDownDlgClosed);
        assertFalse(app.getSharedPreferences("com.jd.onekey", Context.MODE_PRIVATE).getBoolean("ShowPreDownDlg", true));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void helloSetKeepsTheFreeLimitWithoutLicence() {
        HelloSet screen = open(HelloSet.class, new Intent(app, HelloSet.class));
        EditText amount = screen.findViewById(R.id.txtAmount);
        assertEquals("15", amount.getText().toString());

        amount.setText("30");
        click(screen, R.id.btnSet);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());

        amount.setText("12");
        ((EditText) screen.findViewById(R.id.txtInterval)).setText("5");
        click(screen, R.id.btnSet);
        SharedPreferences saved = app.getSharedPreferences("com.jd.onekey", Context.MODE_PRIVATE);
        assertEquals(12, saved.getInt("HelloAmount", 0));
        assertEquals(5, saved.getInt("HelloInterval", 0));
        assertEquals("你好！", saved.getString("HelloText", null));
        assertTrue(screen.isFinishing());
    }
}
