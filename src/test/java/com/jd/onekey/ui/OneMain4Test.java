package com.jd.onekey.ui;

import static com.jd.onekey.ui.ScreenTestSupport.alertText;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;
import com.jd.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssService;
import stub.oss.OssStoreStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class OneMain4Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStub webService;
    private OssStoreStub ossStore;
    private File bucket;

    @Before
    public void startServer() throws Exception {
        ForwardHelper.appType = 1;
        ForwardHelper.largeFont = false;
        ForwardHelper.sysInited = false;
        ForwardHelper.expireStatus = 0;
        ForwardHelper.appContext = RuntimeEnvironment.getApplication();
        webService = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.newFolder("ws"));
        bucket = tmp.newFolder("oss");
        ossStore = OssStoreStub.start(new URL(OssService.getOssById(1).server).getPort(), bucket);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        // startup threads of an earlier test may still read the cached product
        com.jd.cls.Product product = new com.jd.cls.Product();
        product.NewVer = ForwardHelper.getAppVer();
        ForwardHelper.writeLocalProduct(product);
    }

    @After
    public void stopServer() throws Exception {
        // the start's worker writes the member records through the shared app context: let it get past them
        waitFor(() -> ForwardHelper.sysInited);
        ForwardHelper.updateFloatingView(false);
        ForwardHelper.accessService = null;
        webService.stop();
        ossStore.stop();
    }

    private static OneMain4 start() {
        OneMain4 screen = Robolectric.buildActivity(OneMain4.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    /** A registered member's start: the stand-in's licence has run out, and the start's refusal is shown before the test goes on. */
    private static OneMain4 startRefused() throws Exception {
        ShadowAlertDialog.reset();
        OneMain4 screen = start();
        waitFor(() -> ForwardHelper.expireStatus == 3 && String.valueOf(alertText()).contains("授权已到期"));
        return screen;
    }

    @Test
    public void firstStartShowsTheAgreementThenCreatesTheMemberByDeviceId() throws Exception {
        OneMain4 screen = start();
        ShadowActivity.IntentForResult agree = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Agree.class.getName(), agree.intent.getComponent().getClassName());
        assertEquals(35, agree.requestCode);

        Agree agreeScreen = Robolectric.buildActivity(Agree.class, agree.intent).setup().get();
        assertTrue(((TextView) agreeScreen.findViewById(R.id.lblAgree)).getText().toString().contains("无障碍服务"));
        agreeScreen.findViewById(R.id.btnAgree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreeScreen).getResultCode());
        assertTrue(agreeScreen.isFinishing());

        shadowOf(screen).receiveResult(agree.intent, Activity.RESULT_OK, null);
        assertTrue(ForwardHelper.isAgree());
        waitFor(() -> ForwardHelper.getTaskSettings().appId != null);
        assertEquals("device11", ForwardHelper.getLocalSale().Code);
        assertEquals("device1", ForwardHelper.getLocalSale().Imei);
        assertTrue(ForwardHelper.isAnonymous());
        assertEquals("转发朋友圈", ((TextView) screen.findViewById(R.id.lblTitle)).getText().toString());
    }

    @Test
    public void laterStartReadsTheMemberAndItsLicenceFromTheWebService() throws Exception {
        registeredMember();

        OneMain4 screen = start();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next == null || !Agree.class.getName().equals(next.getComponent().getClassName()));
        waitFor(() -> ForwardHelper.getTaskSettings().appId != null && ForwardHelper.sysInited);
        assertEquals("m1", ForwardHelper.getLocalSale().Code);
        assertNotNull(ForwardHelper.getLocalProduct());
        assertEquals(false, ForwardHelper.isAnonymous());
        // the licence record comes with the member: the stand-in's licence has run out, and the start says so
        assertEquals("m1", ForwardHelper.getTaskSettings().appId);
        assertTrue(ForwardHelper.isExpired());
        waitFor(() -> ForwardHelper.expireStatus == 3 && String.valueOf(alertText()).contains("授权已到期"));
    }

    /** Once the start has refused the stand-in's expired licence, the member renews it. */
    private static void licensedAfterStart() {
        LicenseInfo member = ForwardHelper.getTaskSettings();
        member.expireDate = new Date(System.currentTimeMillis() + 86400000L * 30);
        ForwardHelper.saveAppConfig(member);
    }

    @Test
    public void theForwardTabRefusesAnExpiredMemberAndALicensedOneForwardsABatchFromTheFloatingControl() throws Exception {
        registeredMember();
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionName = "8.0.50";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        SelectToSpeakService service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        OneMain4 screen = startRefused();
        screen.findViewById(R.id.rdoBatch).performClick();
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btnService).performClick();
        assertTrue(alertText().contains("授权已到期"));
        FloatingModesTest.show(service, FloatingModesTest.FRIEND_ALBUM, FloatingModesTest.post(0, 100, "小周", "今天", "新款"), FloatingModesTest.post(100, 200, "小周", "旧款"));
        ShadowAlertDialog.reset();
        ScreenTestSupport.floatingControl(RuntimeEnvironment.getApplication()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alertText().contains("授权已到期"));
        assertTrue(FloatingModesTest.albumTexts("小周").isEmpty());

        licensedAfterStart();
        screen.findViewById(R.id.btnService).performClick();
        ScreenTestSupport.floatingControl(RuntimeEnvironment.getApplication()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog batch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("批量", shadowOf(batch).getTitle().toString());
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.isForwarding());
        assertEquals("[新款, 旧款]", FloatingModesTest.albumTexts("小周").toString());
    }

    private void registeredMember() {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("Code", "m1");
        row.put("Imei", "device1");
        row.put("OssId", "1");
        webService.store().insert("Sale", row);
        ForwardHelper.setAgree(true);
    }

    @Test
    public void forwardAndChatTabsStoreTheirSettingsAndStartTheService() throws Exception {
        registeredMember();
        ShadowSettings.setCanDrawOverlays(true);
        OneMain4 screen = startRefused();
        screen.findViewById(R.id.rdoBatch).performClick();
        assertEquals(2, ForwardHelper.actionCode);
        assertEquals("批量", ForwardHelper.floatingLabel);
        screen.findViewById(R.id.rdoDownMode2).performClick();
        screen.findViewById(R.id.rdoPicSel2).performClick();
        screen.findViewById(R.id.rdoFromAlbum2).performClick();
        ((EditText) screen.findViewById(R.id.txtInterval)).setText("7");
        assertEquals(2, ForwardHelper.getDownMode());
        assertEquals(2, ForwardHelper.getPicSelMode());
        assertEquals(false, ForwardHelper.isFromAlbumMode());
        assertEquals(7, ForwardHelper.getBatchInterval());

        screen.findViewById(R.id.btnService).performClick();
        assertEquals("没能检测到您手机上的微信，请确认是否安装了微信！", alertText());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionName = "8.0.50";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        OneMain4 again = startRefused();
        assertTrue(((RadioButton) again.findViewById(R.id.rdoBatch)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdoDownMode2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdoPicSel2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdoFromAlbum2)).isChecked());
        assertEquals("7", ((EditText) again.findViewById(R.id.txtInterval)).getText().toString());
        licensedAfterStart();
        again.findViewById(R.id.btnService).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(6, settings.requestCode);
        assertEquals(3, ForwardHelper.actionCode);

        ForwardHelper.accessService = Robolectric.setupService(SelectToSpeakService.class);
        again.findViewById(R.id.lblGrow).performClick();
        ((EditText) again.findViewById(R.id.txtExclude)).setText("客户");
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        again.findViewById(R.id.btnGrow).performClick();
        assertEquals("客户", ForwardHelper.getTalkExclude());
        assertEquals(48, ForwardHelper.actionCode);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void albumTabListsOpensAddsAndDeletesFolders() throws Exception {
        registeredMember();
        File friend = new File(FileUtil.getFolder("albums"), "friendA");
        new File(friend, "1").mkdirs();
        OneMain4 screen = startRefused();
        screen.findViewById(R.id.lblAlbum).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.csAlbum).getVisibility());
        assertEquals("本地相册", ((TextView) screen.findViewById(R.id.lblTitle)).getText().toString());
        ListView list = screen.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        screen.click(R.id.lblAlbums, friend.getPath());
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(friend.getPath(), album.getStringExtra("Path"));

        screen.findViewById(R.id.lblAdd).performClick();
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CreateFolder.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(100, create.requestCode);

        screen.findViewById(R.id.lblHelpAlbum).performClick();
        assertTrue(alertText().startsWith("本地相册"));

        screen.click(R.id.lblDel, friend.getPath());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !friend.exists() && "好友已删除！".equals(alertText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void theStartNotesACloneWeChatSoSysSetTurnsDualWeChatOnWithoutAsking() throws Exception {
        registeredMember();
        shadowOf((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE)).addProfile(0, 999, "双开", 0);
        shadowOf((LauncherApps) RuntimeEnvironment.getApplication().getSystemService(Context.LAUNCHER_APPS_SERVICE))
                .addEnabledPackage(UserHandle.getUserHandleForUid(999 * 100000), SelectToSpeakService.WECHAT);
        try {
            startRefused();
            waitFor(() -> ForwardHelper.dualWeChatFound);
            SysSet set = Robolectric.buildActivity(SysSet.class).setup().get();
            ShadowAlertDialog.reset();
            set.findViewById(R.id.chkWx).performClick();
            assertTrue(ForwardHelper.isDoubleWxEnabled());
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ForwardHelper.dualWeChatFound = false;
        }
    }

    @Test
    public void meTabOpensTheMemberCentreTextsAndHelp() throws Exception {
        registeredMember();
        OneMain4 screen = startRefused();
        screen.findViewById(R.id.lblMe).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.csMe).getVisibility());
        screen.findViewById(R.id.csUserCenter).performClick();
        assertEquals(UserCenter5.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.csProtecol).performClick();
        assertEquals(ForwardHelper.fromHtml(ForwardHelper.buildAgreementText()).toString(), alertText());
        screen.findViewById(R.id.csPrivate).performClick();
        assertEquals(ForwardHelper.fromHtml(ForwardHelper.getPrivacyPolicy()).toString(), alertText());
        screen.findViewById(R.id.btnHelp1).performClick();
        assertEquals(Help.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.csRecommend).performClick();
        for (int i = 0; i < 2; i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, new File(FileUtil.getFolder("recommend")).list().length);
        assertTrue(((TextView) screen.findViewById(R.id.lblVer)).getText().toString().startsWith("版本：1.0\n"));
    }

    @Test
    public void newVersionRowDownloadsTheApkFromTheStandInAndStartsTheInstaller() throws Exception {
        registeredMember();
        webService.store().update("Product", "Code", "OneKey", Map.of("NewVer", "9.9"));
        Map<String, String> version = new LinkedHashMap<>();
        version.put("ProductCode", "OneKey");
        version.put("Ver", "9.9");
        version.put("Reason", "fixes");
        version.put("Path", ForwardHelper.getWebServicePath() + "download/onekey9.9.apk");
        webService.store().insert("Version", version);
        File served = new File(tmp.getRoot(), "ws/download/onekey9.9.apk");
        served.getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots statically: drop those an earlier test's storage folder left
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        OneMain4 screen = startRefused();
        waitFor(() -> ForwardHelper.getTaskSettings().appId != null && ForwardHelper.sysInited);
        // the check is for licensed members: the test begins behind the gate
        LicenseInfo member = ForwardHelper.getTaskSettings();
        member.expireDate = new Date(System.currentTimeMillis() + 86400000L);
        ForwardHelper.saveAppConfig(member);
        screen.findViewById(R.id.lblMe).performClick();
        screen.findViewById(R.id.csNewVersion).performClick();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // not on the server yet: the answer is a 404, not an APK to install
        waitFor(() -> "下载失败".equals(alertText()));
        assertFalse(new File(FileUtil.getFolder("download"), "onekey9.9.apk").exists());
        Files.write(served.toPath(), new byte[] {'P', 'K', 3, 4});
        screen.findViewById(R.id.csNewVersion).performClick();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.jd.onekey.provider", install[0].getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(FileUtil.getFolder("download"), "onekey9.9.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath())));
    }

    /** The new-version dialog now showing; the start may show its new-version hint over it. */
    private static AlertDialog updateDialog() throws Exception {
        AlertDialog[] update = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof AlertDialog && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) update[0] = (AlertDialog) d;
            return update[0] != null;
        });
        return update[0];
    }

    @Test
    public void clearDeletesTheDownloadedMedia() throws Exception {
        registeredMember();
        File picture = new File(FileUtil.getFolder("send"), "down1.jpg");
        picture.createNewFile();
        OneMain4 screen = startRefused();
        waitFor(() -> ForwardHelper.sysInited);
        File later = new File(FileUtil.getFolder("send"), "down2.jpg");
        later.createNewFile();
        ForwardHelper.saveDownedPics(new ArrayList<>(Arrays.asList(later.getPath())));
        screen.findViewById(R.id.btnClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "清理完成！".equals(alertText()));
        assertTrue(!later.exists());
        waitFor(() -> !picture.exists());
        assertTrue(ForwardHelper.loadDownedPics().isEmpty());
    }

    @Test
    public void contactsTabAddsAndEditsWeChatIdsUploadsAGroupQrAndGetsOthersResources() throws Exception {
        registeredMember();
        Map<String, String> row = new LinkedHashMap<>();
        row.put("Sale", "m1");
        row.put("WxId", "wx1");
        row.put("Des", "first");
        webService.store().insert("WxUser", row);
        OneMain4 screen = startRefused();
        waitFor(() -> ForwardHelper.getLocalSale() != null && ForwardHelper.sysInited);
        screen.findViewById(R.id.lblRes).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.csRes).getVisibility());
        ListView list = screen.findViewById(R.id.lstRes);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        screen.findViewById(R.id.btnSupply).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddWxUser.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(5, add.requestCode);
        AddWxUser addScreen = Robolectric.buildActivity(AddWxUser.class, add.intent).setup().get();
        ((EditText) addScreen.findViewById(R.id.txtWxId)).setText("wx2");
        ((EditText) addScreen.findViewById(R.id.txtDes)).setText("second");
        addScreen.findViewById(R.id.btnOk).performClick();
        waitFor(addScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addScreen).getResultCode());
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, webService.store().rows("WxUser").size());
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgEdit).performClick();
        AddWxUser editScreen = Robolectric.buildActivity(AddWxUser.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("wx1", ((EditText) editScreen.findViewById(R.id.txtWxId)).getText().toString());
        ((EditText) editScreen.findViewById(R.id.txtDes)).setText("edited");
        editScreen.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "edited".equals(webService.store().rows("WxUser").get(0).get("Des")));

        screen.findViewById(R.id.rdoGroup).performClick();
        screen.findViewById(R.id.btnSupply).performClick();
        ShadowActivity.IntentForResult addGroup = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(16, addGroup.requestCode);
        AddWxGroup groupScreen = Robolectric.buildActivity(AddWxGroup.class, addGroup.intent).setup().get();
        groupScreen.findViewById(R.id.txtWxId).performClick();
        File qr = tmp.newFile("qr.jpg");
        Files.write(qr.toPath(), "qr".getBytes());
        Intent picked = new Intent().setData(Uri.fromFile(qr));
        shadowOf(groupScreen).receiveResult(shadowOf(groupScreen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        groupScreen.findViewById(R.id.btnOk).performClick();
        waitFor(groupScreen::isFinishing);
        assertTrue(new File(bucket, "JdOneKeyErWei/" + webService.store().rows("WxGroup").get(0).get("Path")).isFile());
        insert("WxGroup", "Sale", "m2", "Des", "group9", "Path", "g9.jpg");
        screen.findViewById(R.id.rdoGet).performClick();
        screen.findViewById(R.id.btnGet).performClick();
        ShadowActivity.IntentForResult get = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(false, get.intent.getBooleanExtra("ResType", true));
        assertEquals(16, get.requestCode);
        GetRes getScreen = Robolectric.buildActivity(GetRes.class, get.intent).create().get();
        // 确定 while 正在获取数据... still shows
        getScreen.findViewById(R.id.btnOk).performClick();
        int result = shadowOf(getScreen).getResultCode();
        assertEquals(Activity.RESULT_OK, result);
        waitFor(() -> ((TextView) getScreen.findViewById(R.id.lblRes)).getText().toString().equals("group9\n"));
        shadowOf(screen).receiveResult(get.intent, result, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void resourceHelpWithoutAProductSaysTheProductCouldNotBeHad() throws Exception {
        registeredMember();
        webService.store().delete("Product", "Code", "OneKey");
        ForwardHelper.writeLocalProduct(null);
        OneMain4 screen = start();
        waitFor(() -> ForwardHelper.sysInited);
        screen.findViewById(R.id.lblRes).performClick();
        screen.findViewById(R.id.btnResHelp).performClick();
        assertEquals("获取产品信息错误！", alertText());
    }

    @Test
    public void aMemberOnAnotherMembersStorageDownloadsFromThatMembersOss() throws Exception {
        registeredMember();
        insert("Oss", "Id", "2", "Server", OssService.getOssById(1).server, "OssId", "id2", "OssKey", "key2", "Bucket", "owner");
        insert("Sale", "Code", "m2", "OssId", "2");
        webService.store().update("Sale", "Code", "m1", Map.of("OssOwner", "m2"));
        start();
        waitFor(() -> ForwardHelper.getDownOss() != null);
        assertEquals("owner", ForwardHelper.getDownOss().Bucket);
    }

    /** A row in the web service's store: field/value pairs; returns its Id. */
    private String insert(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return webService.store().insert(table, row).get("Id");
    }

    /** The contacts tab of a licensed member, its list loaded. */
    private OneMain4 openContacts() throws Exception {
        OneMain4 screen = startRefused();
        waitFor(() -> ForwardHelper.getLocalSale() != null && ForwardHelper.sysInited);
        screen.findViewById(R.id.lblRes).performClick();
        ListView list = screen.findViewById(R.id.lstRes);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    @Test
    public void contactsTabRefusesToDeleteAGroupInUseElseDeletesItAndItsQr() throws Exception {
        registeredMember();
        File qr = new File(bucket, "JdOneKeyErWei/g1.jpg");
        qr.getParentFile().mkdirs();
        qr.createNewFile();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        String id = insert("WxGroup", "Sale", "m1", "Des", "group1", "Path", "g1.jpg",
                "SupplyDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(monthAgo.getTime()));
        insert("ResRec", "Member", "m2", "ResId", id);
        OneMain4 screen = openContacts();
        screen.findViewById(R.id.rdoGroup).performClick();
        ListView list = screen.findViewById(R.id.lstRes);
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) item.findViewById(R.id.lblWx)).getText().toString().contains("（二维码失效）"));
        item.findViewById(R.id.imgDel).performClick();
        waitFor(() -> "该微信群已被其他人使用，不能删除！".equals(alertText()));
        webService.store().delete("ResRec", "ResId", id);
        item.findViewById(R.id.imgDel).performClick();
        waitFor(() -> webService.store().rows("WxGroup").isEmpty() && list.getAdapter().getCount() == 0);
        assertTrue(!qr.exists());
    }

    @Test
    public void contactsTabCopiesAGotWeChatIdAndSavesAGotGroupQrInTheGallery() throws Exception {
        registeredMember();
        File qr = new File(bucket, "JdOneKeyErWei/g2.jpg");
        qr.getParentFile().mkdirs();
        Files.write(qr.toPath(), "qr".getBytes());
        insert("ResRec", "Member", "m1", "ResId", insert("WxUser", "Sale", "m2", "WxId", "wx9", "Des", "user9"));
        insert("ResRec", "Member", "m1", "ResId", insert("WxGroup", "Sale", "m2", "Des", "group2", "Path", "g2.jpg"));
        OneMain4 screen = openContacts();
        screen.findViewById(R.id.rdoGet).performClick();
        ListView list = screen.findViewById(R.id.lstRes);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.rdoGroup).performClick();
        View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.imgDown).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        File saved = new File(FileUtil.getFolder("GroupErWei"), "g2.jpg");
        assertEquals("qr", new String(Files.readAllBytes(saved.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // a saved QR is not fetched again
        Files.write(qr.toPath(), "changed".getBytes());
        item.findViewById(R.id.imgDown).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("qr", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void teamTabShowsMyTeamsAndMembersAndOpensTheirScreens() throws Exception {
        registeredMember();
        Map<String, String> team = new LinkedHashMap<>();
        team.put("Title", "teamA");
        team.put("Master", "m1");
        team.put("AllowUp", "true");
        String teamId = webService.store().insert("Team", team).get("Id");
        Map<String, String> member = new LinkedHashMap<>();
        member.put("TeamId", teamId);
        member.put("Member", "m2");
        member.put("Nick", "bob");
        webService.store().insert("TeamMember", member);
        OneMain4 screen = startRefused();
        screen.findViewById(R.id.lblTeam).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.csTeam).getVisibility());
        ViewGroup teams = screen.findViewById(R.id.cs1);
        waitFor(() -> teams.getChildCount() == 1);
        RadioButton teamA = (RadioButton) teams.getChildAt(0);
        assertEquals("teamA", teamA.getText().toString());

        screen.findViewById(R.id.btnPyq).performClick();
        assertEquals("请选择一个团队！", alertText());
        teamA.performClick();
        ViewGroup members = screen.findViewById(R.id.cs2);
        waitFor(() -> members.getChildCount() == 1);
        assertEquals("bob", ((RadioButton) members.getChildAt(0)).getText().toString());
        assertEquals("允许团员上传相册", ((TextView) screen.findViewById(R.id.lblMemberInfo)).getText().toString());

        screen.findViewById(R.id.btnPyq).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(teamId, album.getStringExtra("TeamId"));
        assertEquals(FileUtil.getFolder("cloud/" + teamId), album.getStringExtra("Path"));

        screen.findViewById(R.id.btnAddTeam).performClick();
        ShadowActivity.IntentForResult addTeam = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddTeam.class.getName(), addTeam.intent.getComponent().getClassName());
        assertEquals(3, addTeam.requestCode);
        screen.findViewById(R.id.btnAddMember).performClick();
        ShadowActivity.IntentForResult addMember = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddTeamMember.class.getName(), addMember.intent.getComponent().getClassName());
        assertEquals(teamId, addMember.intent.getStringExtra("TeamId"));
        assertEquals(4, addMember.requestCode);

        // editing the team and its member finds them in the teams the tab keeps
        screen.findViewById(R.id.btnEditTeam).performClick();
        AddTeam editTeam = Robolectric.buildActivity(AddTeam.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("teamA", ((EditText) editTeam.findViewById(R.id.txtTitle)).getText().toString());
        ((EditText) editTeam.findViewById(R.id.txtTitle)).setText("teamB");
        editTeam.findViewById(R.id.btnOk).performClick();
        waitFor(editTeam::isFinishing);
        assertEquals(1, webService.store().rows("Team").size());
        assertEquals("teamB", webService.store().rows("Team").get(0).get("Title"));
        ((RadioButton) members.getChildAt(0)).performClick();
        screen.findViewById(R.id.btnEditMember).performClick();
        AddTeamMember editMember = Robolectric.buildActivity(AddTeamMember.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("m2", ((EditText) editMember.findViewById(R.id.txtId)).getText().toString());

        screen.findViewById(R.id.btnDelTeam).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> webService.store().rows("Team").isEmpty());
        waitFor(() -> teams.getChildCount() == 0);
    }
}
