package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.tap;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
import com.jd.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class OneKeyScreensTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ForwardHelper.actionCode = -1;
        ForwardHelper.accessService = null;
        ForwardHelper.currentVersion = null;
        ScreenTestSupport.forgetFloatingControl();
    }

    @After
    public void tearDown() {
        ForwardHelper.updateFloatingView(false);
        ForwardHelper.accessService = null;
    }

    private void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean checked(Activity screen, int id) {
        return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
    }

    private boolean floatingShows(String label) {
        return label.equals(ForwardHelper.floatingLabel) && ScreenTestSupport.floatingControl(app) != null;
    }

    private static Intent groups(String... names) {
        Bundle ret = new Bundle();
        ret.putStringArrayList("Groups", new ArrayList<String>(Arrays.asList(names)));
        return new Intent().putExtra("ret", ret);
    }

    @Test
    public void aFreshStartOpensOneKeyNewInSingle() throws Exception {
        // ForwardHelper as the app's start first sets it up, apart from what the other tests left in it
        final ClassLoader loader = ForwardHelper.class.getClassLoader();
        Class<?> fresh = new ClassLoader(loader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(ForwardHelper.class.getName())) return super.loadClass(name, resolve);
                try (java.io.InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass(ForwardHelper.class.getName());
        ForwardHelper.actionCode = fresh.getField("actionCode").getInt(null);
        OneKeyNew screen = open(OneKeyNew.class);
        assertTrue(checked(screen, R.id.rdoSingle));
        assertEquals(3, ForwardHelper.actionCode);
    }

    @Test
    public void oneKeyNewModesSetTheOperationAndShowTheirSections() {
        grantAll();
        OneKeyNew screen = open(OneKeyNew.class);
        assertTrue(checked(screen, R.id.rdoSingle));

        screen.findViewById(R.id.rdoBatch).performClick();
        assertEquals(2, ForwardHelper.actionCode);
        assertEquals("批量", ForwardHelper.floatingLabel);
        assertTrue(floatingShows("批量"));
        assertTrue(shown(screen, R.id.txtInterval));
        assertFalse(shown(screen, R.id.rdoEdit));
        assertFalse(shown(screen, R.id.grpRange));

        screen.findViewById(R.id.rdoFollow).performClick();
        assertEquals(1, ForwardHelper.actionCode);
        assertTrue(shown(screen, R.id.grpRange));

        screen.findViewById(R.id.rdoClone).performClick();
        assertEquals(0, ForwardHelper.actionCode);
        assertTrue(shown(screen, R.id.txtFrom));
        assertFalse(shown(screen, R.id.grpTranMode));
        assertFalse(shown(screen, R.id.btnSee));

        screen.findViewById(R.id.rdoSingle).performClick();
        assertEquals(3, ForwardHelper.actionCode);
        assertTrue(shown(screen, R.id.rdoEdit));
        assertFalse(shown(screen, R.id.txtInterval));
        assertFalse(shown(screen, R.id.txtFrom));
    }

    @Test
    public void oneKeyNewTransferOptionsAreStoredAndShownAgain() {
        ForwardHelper.currentVersion = "8.0.30";
        ForwardHelper.actionCode = 1;
        OneKeyNew screen = open(OneKeyNew.class);
        screen.findViewById(R.id.rdoDown).performClick();
        assertEquals(3, ForwardHelper.getTranMode());
        assertFalse(shown(screen, R.id.grpTo));
        screen.findViewById(R.id.rdoTran).performClick();
        screen.findViewById(R.id.rdoVedio).performClick();
        assertEquals(2, ForwardHelper.getTransDestination());
        assertTrue(shown(screen, R.id.grpMusic));
        screen.findViewById(R.id.rdoManualMusic).performClick();
        assertTrue(message().contains("手动选择音乐"));
        screen.findViewById(R.id.rdoWxFs).performClick();
        screen.findViewById(R.id.rdoToday).performClick();
        EditText interval = screen.findViewById(R.id.txtInterval);
        interval.setText("0");
        assertEquals("请输入大于0的整数！", message());
        interval.setText("8");
        screen.findViewById(R.id.chkAllInDown).performClick();
        screen.findViewById(R.id.chkShow).performClick();
        assertFalse(shown(screen, R.id.container3));
        screen.finish();

        OneKeyNew again = open(OneKeyNew.class);
        assertTrue(checked(again, R.id.rdoTran));
        assertTrue(checked(again, R.id.rdoVedio));
        assertTrue(checked(again, R.id.rdoManualMusic));
        assertEquals(3, ForwardHelper.getSavedIndex());
        assertTrue(checked(again, R.id.rdoWxFs));
        assertTrue(checked(again, R.id.rdoToday));
        assertEquals(8, ForwardHelper.getBatchInterval());
        assertEquals("8", ((EditText) again.findViewById(R.id.txtInterval)).getText().toString());
        assertTrue(checked(again, R.id.chkAllInDown));
        assertTrue(checked(again, R.id.chkShow));
        assertFalse(shown(again, R.id.container3));
    }

    @Test
    public void oneKeyNewSavesTheCloneDatesOnlyWhenTheStartIsNotAfterTheEnd() throws Exception {
        ForwardHelper.actionCode = 0;
        OneKeyNew screen = open(OneKeyNew.class);
        EditText from = screen.findViewById(R.id.txtFrom);
        EditText to = screen.findViewById(R.id.txtTo);
        from.setText("2022/01/13");
        to.setText("2022/01/10");
        tap(screen, R.id.btnSaveTime);
        assertEquals("开始日期不能大于截止日期！", message());
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        assertFalse(ForwardHelper.getFromDate() == day.parse("2022/01/13").getTime());

        to.setText("2022/01/13");
        tap(screen, R.id.btnSaveTime);
        assertEquals("时间设置已保存", message());
        assertEquals(day.parse("2022/01/13").getTime(), ForwardHelper.getFromDate());
        assertEquals(day.parse("2022/01/14").getTime() - 1000, ForwardHelper.getToDate());
    }

    @Test
    public void oneKeyNewDualWeChatIsSetThroughItsDialog() {
        OneKeyNew screen = open(OneKeyNew.class);
        screen.findViewById(R.id.chkDoubleWx).performClick();
        assertEquals("微信双开设置", title());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(ForwardHelper.isDoubleWxEnabled());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("DoubleWxSeted", false));
        assertTrue(shown(screen, R.id.grpDoubleWx));

        screen.findViewById(R.id.chkDoubleWx).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(checked(screen, R.id.chkDoubleWx));
        assertTrue(ForwardHelper.isDoubleWxEnabled());
    }

    @Test
    public void oneKeyNewWhoMaySeeAndRemindListsComeFromGroupList() {
        OneKeyNew screen = open(OneKeyNew.class);
        tap(screen, R.id.btnSee);
        ShadowActivity.IntentForResult see = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupList.class.getName(), see.intent.getComponent().getClassName());
        assertEquals("Label", see.intent.getStringExtra("SelType"));
        assertEquals(2, see.requestCode);
        shadowOf(screen).receiveResult(see.intent, Activity.RESULT_OK, groups("客户", "同事", "客户"));
        assertEquals(Arrays.asList("See", "客户", "同事"), ForwardHelper.loadWhoSeeList());

        tap(screen, R.id.btnPrompt);
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, prompt.requestCode);
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, groups("家人"));
        assertEquals(Arrays.asList("家人"), ForwardHelper.loadPromptList());
        assertEquals("提醒谁看：家人\n\n谁可以看：客户，同事", ((TextView) screen.findViewById(R.id.lblInfo)).getText().toString());

        tap(screen, R.id.chkReuse);
        assertTrue(ForwardHelper.isReUse());
        assertFalse(shown(screen, R.id.btnSee));
        assertFalse(shown(screen, R.id.btnNotSee));
    }

    @Test
    public void oneKeyNewClearsTheDownloadedPictures() throws Exception {
        File sent = new File(FileUtil.getFolder("send"), "1.jpg");
        sent.createNewFile();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeiXin/2.jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        ForwardHelper.saveDownedPics(Arrays.asList(saved.getPath()));
        OneKeyNew screen = open(OneKeyNew.class);
        screen.findViewById(R.id.btnClearPic).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "清理完成！".equals(message()));
        assertFalse(sent.exists());
        assertFalse(saved.exists());
        assertTrue(ForwardHelper.loadDownedPics().isEmpty());
    }

    @Test
    public void oneKeyNewHelpTextsHelpScreenAndSettings() {
        ForwardHelper.actionCode = 2;
        OneKeyNew screen = open(OneKeyNew.class);
        tap(screen, R.id.btnHelp);
        assertEquals("批量转发", title());
        tap(screen, R.id.btnXxSm);
        assertEquals("选项说明", title());
        screen.findViewById(R.id.lblHelp02).performClick();
        assertEquals("服务总是自动关闭", title());
        screen.findViewById(R.id.lblHelp1).performClick();
        assertEquals("手机清理方法", title());
        assertTrue(message().contains("清理缓存"));
        screen.findViewById(R.id.lblHelp0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("怎么转发", title());

        screen.findViewById(R.id.btnHelp1).performClick();
        assertEquals("com.jd.onekey.ui.Help", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(screen, R.id.btnSet);
        assertEquals(OneKeySet.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyNewServiceButtonChecksThePermissionsThenStartsTheService() {
        OneKeyNew screen = open(OneKeyNew.class);
        tap(screen, R.id.btnService);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen, R.id.btnService);
        assertTrue(message().contains("显示在其他应用的上层"));

        ShadowSettings.setCanDrawOverlays(true);
        tap(screen, R.id.btnService);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(6, settings.requestCode);

        ForwardHelper.accessService = Robolectric.setupService(SelectToSpeakService.class);
        tap(screen, R.id.btnService);
        assertEquals("请开始转发", title());
        assertTrue(floatingShows("单个"));
    }

    @Test
    public void oneKeyModesAndItsHelp() {
        OneKey screen = open(OneKey.class);
        assertTrue(checked(screen, R.id.rdoSingle));
        tap(screen, R.id.rdoClone);
        assertEquals(0, ForwardHelper.actionCode);
        assertEquals("克隆", ForwardHelper.floatingLabel);
        tap(screen, R.id.btnHelp);
        assertEquals("克隆", title());
        screen.findViewById(R.id.lblHelp04).performClick();
        assertEquals("总是转发到同一个微信", title());

        screen.findViewById(R.id.btnHelp1).performClick();
        assertEquals("com.jd.onekey.ui.Help", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(screen, R.id.btnSet);
        assertEquals(OneKeySet.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyServiceButtonOpensTheSettingsOrShowsTheFloatingControl() {
        grantAll();
        OneKey screen = open(OneKey.class);
        tap(screen, R.id.rdoBatch);
        tap(screen, R.id.btnService);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        ForwardHelper.accessService = Robolectric.setupService(SelectToSpeakService.class);
        tap(screen, R.id.btnService);
        assertEquals("请开始转发", title());
        assertEquals(2, ForwardHelper.actionCode);
        assertTrue(floatingShows("批量"));
    }

    @Test
    public void oneKeyClearsTheDownloadedPictures() throws Exception {
        File sent = new File(FileUtil.getFolder("send"), "3.jpg");
        sent.createNewFile();
        OneKey screen = open(OneKey.class);
        screen.findViewById(R.id.btnClearPic).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "清理完成！".equals(message()));
        assertFalse(sent.exists());
    }

    @Test
    public void oneKeySetStoresEachSettingAndReadsItBack() throws Exception {
        ForwardHelper.setShowMode(true);
        OneKeySet screen = open(OneKeySet.class);
        screen.findViewById(R.id.chkDoubleWx).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shown(screen, R.id.chkMSel));
        screen.findViewById(R.id.chkMSel).performClick();
        screen.findViewById(R.id.chkUseLastTitle).performClick();
        screen.findViewById(R.id.rdoDownMode2).performClick();
        screen.findViewById(R.id.rdoPicSel2).performClick();
        screen.findViewById(R.id.chkShowRetBtn).performClick();
        screen.findViewById(R.id.rdoFromAlbum2).performClick();
        EditText interval = screen.findViewById(R.id.txtInterval);
        interval.setText("-1");
        assertEquals("请输入大于0的整数！", message());
        interval.setText("12");

        File music = new File(FileUtil.getFolder("music"), "ding.mp3");
        music.createNewFile();
        screen.findViewById(R.id.chkSetMusic).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        assertEquals(music.getPath(), app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("MUSICPACH", ""));
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());

        OneKeySet again = open(OneKeySet.class);
        assertTrue(checked(again, R.id.chkDoubleWx));
        assertTrue(checked(again, R.id.chkMSel));
        assertTrue(checked(again, R.id.chkUseLastTitle));
        assertTrue(checked(again, R.id.rdoDownMode2));
        assertTrue(checked(again, R.id.rdoPicSel2));
        assertTrue(checked(again, R.id.chkShowRetBtn));
        assertTrue(checked(again, R.id.rdoFromAlbum2));
        assertTrue(checked(again, R.id.chkSetMusic));
        assertEquals("12", ((EditText) again.findViewById(R.id.txtInterval)).getText().toString());
    }

    @Test
    public void sysSetStoresEachSettingAndReadsItBack() throws Exception {
        File marker = new File(FileUtil.getNoMediaPath());
        marker.createNewFile();
        SysSet screen = open(SysSet.class);
        ((EditText) screen.findViewById(R.id.txtInterval)).setText("7");
        screen.findViewById(R.id.chkUpdate).performClick();
        assertTrue(message().contains("新版本检查"));
        screen.findViewById(R.id.chkWx).performClick();
        assertEquals("请确认", title());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shown(screen, R.id.chkWxRun));
        screen.findViewById(R.id.chkWxRun).performClick();
        assertFalse(checked(screen, R.id.chkWxAuto));
        screen.findViewById(R.id.chkNotZd).performClick();
        screen.findViewById(R.id.chkSavePic).performClick();
        screen.findViewById(R.id.chkShowInLib).performClick();
        screen.findViewById(R.id.lblOk).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(marker.exists());

        SysSet again = open(SysSet.class);
        assertEquals("7", ((EditText) again.findViewById(R.id.txtInterval)).getText().toString());
        assertFalse(checked(again, R.id.chkUpdate));
        assertTrue(checked(again, R.id.chkWx));
        assertTrue(checked(again, R.id.chkWxRun));
        assertTrue(checked(again, R.id.chkNotZd));
        assertTrue(checked(again, R.id.chkSavePic));
        assertTrue(checked(again, R.id.chkShowInLib));
        again.findViewById(R.id.chkShowInLib).performClick();
        again.findViewById(R.id.lblOk).performClick();
        assertTrue(marker.exists());
    }
}
