package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.licensed;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.cls.PlanDef;
import com.jd.onekey.R;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.forward.ForwardHelper;
import app.remote.DatedItem;

@RunWith(RobolectricTestRunner.class)
public class PlanTimerTest {
    private String folder;
    private String a, b, c;

    private String album(String name, String text) {
        File dir = new File(folder, name);
        dir.mkdirs();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        return dir.getPath();
    }

    @Before
    public void albums() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = FileUtil.getFolder("albums/家居");
        a = album("1700000000000", "沙发");
        b = album("1700000100000", "餐桌");
        c = album("1700000200000", "衣柜");
    }

    @Test
    public void planAlbumShowsItsSettingsAndAlbumsInOrderRemovesAndAdds() throws Exception {
        File planDir = new File(FileUtil.getFolder("plans"), "周末");
        planDir.mkdirs();
        PlanDef plan = new PlanDef();
        plan.Path = new File(planDir, "plan.dat").getPath();
        plan.Mark = "周末计划";
        plan.Begin = new Date();
        plan.End = new Date();
        plan.BeginTime = new Date();
        plan.Interval = 30;
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(plan.Path))) {
            os.writeObject(plan);
        }
        FileUtil.writeLines(Arrays.asList(b, a), planDir + "/albums.txt");

        PlanAlbum screen = Robolectric.buildActivity(PlanAlbum.class, new Intent().putExtra("Path", plan.Path)).setup().get();
        ListView list = screen.findViewById(R.id.lst);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String info = ((TextView) screen.findViewById(R.id.lblInfo)).getText().toString();
        assertTrue(info, info.contains("周末计划") && info.contains("30分钟"));
        assertEquals(b, ((album.AlbumItem) list.getAdapter().getItem(0)).getPath());

        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chk)).performClick();
        assertEquals("已选：1/2", ((TextView) screen.findViewById(R.id.lblCnt)).getText().toString());
        screen.findViewById(R.id.lblDel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList(b), FileUtil.readLines(planDir + "/albums.txt"));

        screen.findViewById(R.id.lblAdd).performClick();
        Intent chooseFolder = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelFolder.class.getName(), chooseFolder.getComponent().getClassName());
        shadowOf(screen).receiveResult(chooseFolder, Activity.RESULT_OK, new Intent().putExtra("Folder", folder));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PickAlbum picker = Robolectric.buildActivity(PickAlbum.class, pick).setup().get();
        ListView albums = picker.findViewById(R.id.lstAlbum);
        waitFor(() -> albums.getAdapter() != null);
        ((CheckBox) albums.getAdapter().getView(0, null, albums).findViewById(R.id.chk)).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(b, c), FileUtil.readLines(planDir + "/albums.txt"));

        com.google.android.accessibility.selecttospeak.SelectToSpeakService service = Robolectric.setupService(com.google.android.accessibility.selecttospeak.SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        android.provider.Settings.Secure.putString(screen.getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                screen.getPackageName() + "/" + service.getClass().getName());
        licensed(true);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chk)).performClick();
        screen.findViewById(R.id.lblPyq).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择", shadowOf(choice).getTitle().toString());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.isForwarding());
    }

    @Test
    public void addTimerValidatesAndSavesANewTimerThenLoadsItForEditing() throws Exception {
        AddTimer screen = Robolectric.buildActivity(AddTimer.class, new Intent()).setup().get();
        screen.findViewById(R.id.lblAlbum).performClick();
        screen.findViewById(R.id.btnAddAlbum).performClick();
        Intent chooseFolder = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooseFolder, Activity.RESULT_OK, new Intent().putExtra("Folder", folder));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(3, pick.getIntExtra("OpType", 0));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Albums", new ArrayList<>(Arrays.asList(a, c))));
        waitFor(() -> ((ListView) screen.findViewById(R.id.lstAlbum)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.lstAlbum)).getAdapter().getCount() == 2);

        ForwardHelper.saveGroups(ForwardHelper.currentAccount, new ArrayList<>(Arrays.asList("家人", "同事")), true);
        screen.findViewById(R.id.lblTo).performClick();
        screen.findViewById(R.id.btnAddGrp).performClick();
        Intent groups = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelGrpMem chooser = Robolectric.buildActivity(SelGrpMem.class, groups).setup().get();
        ListView names = chooser.findViewById(R.id.lst);
        names.getAdapter().getView(1, null, names).performClick();
        chooser.findViewById(R.id.btnOk).performClick();
        shadowOf(screen).receiveResult(groups, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        ((EditText) screen.findViewById(R.id.txtFrom)).setText("2026/12/20");
        ((EditText) screen.findViewById(R.id.txtTo)).setText("2026/12/01");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("开始日期不能大于结束日期！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String end = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        ((EditText) screen.findViewById(R.id.txtTo)).setText(end);
        screen.findViewById(R.id.rdoOne).performClick();
        ((EditText) screen.findViewById(R.id.txtInterval)).setText("0");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("定时间隔应该是大于0的整数！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) screen.findViewById(R.id.txtInterval)).setText("60");
        screen.findViewById(R.id.btnSave).performClick();

        List<DatedItem> timers = ForwardHelper.loadTimers();
        assertEquals(1, timers.size());
        assertEquals(Arrays.asList("同事"), timers.get(0).tags);
        assertEquals(Arrays.asList(a, c), timers.get(0).items);
        assertEquals(60, timers.get(0).count);
        // the saved timer is set to run
        Intent alarm = shadowOf(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(timers.get(0).sortDate.getTime(), alarm.getLongExtra("TimerId", 0));

        AddTimer edit = Robolectric.buildActivity(AddTimer.class, new Intent().putExtra("TimerId", timers.get(0).sortDate.getTime())).setup().get();
        assertEquals(end, ((EditText) edit.findViewById(R.id.txtTo)).getText().toString());
        assertEquals("60", ((EditText) edit.findViewById(R.id.txtInterval)).getText().toString());
    }

    @Test
    public void addTimerAsksForASelectionWhenSelectAllAndDeleteComeBeforeAnyAlbum() {
        AddTimer screen = Robolectric.buildActivity(AddTimer.class, new Intent()).setup().get();
        screen.findViewById(R.id.lblAlbum).performClick();
        screen.findViewById(R.id.lblSelAll).performClick();
        screen.findViewById(R.id.btnDelAlbum).performClick();
        assertEquals("请选择要删除的素材", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
