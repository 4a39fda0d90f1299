package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.tap;
import static com.jd.onekey.ui.ScreenTestSupport.type;
import static com.jd.onekey.ui.ScreenTestSupport.text;
import static com.jd.onekey.ui.ScreenTestSupport.alertShown;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.jd.onekey.R;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;
import com.jd.util.ZipHelper;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.forward.AlbumSync;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;
import app.remote.TeamClient;
import app.remote.TeamMemberClient;
import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import stub.oss.OssStoreStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class TeamAlbumTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStub webService;
    private OssStoreStub ossStore;
    private OssInfo oss;
    private OSS client;
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void startServers() throws Exception {
        ForwardHelper.appType = 1;
        ForwardHelper.largeFont = false;
        ForwardHelper.expireStatus = 0;
        webService = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.newFolder("ws"));
        oss = OssService.getOssById(1);
        ossStore = OssStoreStub.start(new URL(oss.server).getPort(), tmp.newFolder("oss"));
        client = AlbumSync.createClient(oss.server, oss.ossId, oss.ossKey);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
    }

    @After
    public void stopServers() {
        ossStore.stop();
        webService.stop();
    }

    /** A member in the web service's store: code, coins, then more field/value pairs. */
    private void member(String code, int coins, String... fields) {
        List<String> kv = new ArrayList<>(Arrays.asList("Code", code, "CloudCnt", String.valueOf(coins), "OssId", "1"));
        kv.addAll(Arrays.asList(fields));
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.size(); i += 2) row.put(kv.get(i), kv.get(i + 1));
        webService.store().insert("Sale", row);
    }

    /** The member's own start saved their record on this phone. */
    private void login(String code) {
        ForwardHelper.saveAppConfig(SaleService.getSaleById(code));
    }

    private String teamId(String title) {
        for (Map<String, String> t : webService.store().rows("Team")) {
            if (t.get("Title").equals(title)) return t.get("Id");
        }
        return null;
    }

    private String album(String folder, String name, String text) throws Exception {
        File dir = new File(FileUtil.getFolder(folder), name);
        dir.mkdirs();
        File picture = new File(dir, "1.jpg");
        picture.createNewFile();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        AlbumUtil.writePics(dir.getPath(), Arrays.asList(picture.getPath()));
        return dir.getPath();
    }

    private void put(String key, String albumPath) throws Exception {
        client.putObject(new PutObjectRequest(oss.bucket, key + "/" + new File(albumPath).getName() + ".zip", ZipHelper.zipAlbum(albumPath)));
    }

    private List<String> keys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (OSSObjectSummary s : client.listObjects(new ListObjectsRequest(oss.bucket)).getObjectSummaries()) keys.add(s.getKey());
        return keys;
    }

    /** The open message box shown last (progress dialogs left out). */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        }
        return null;
    }

    private static void waitForAlert(String text) throws Exception {
        waitFor(() -> alert() != null && String.valueOf(shadowOf(alert()).getMessage()).equals(text));
        alert().dismiss();
    }

    private static List<String> radios(Activity screen, int layoutId) {
        List<String> texts = new ArrayList<>();
        ViewGroup layout = screen.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) texts.add(((RadioButton) layout.getChildAt(i)).getText().toString());
        return texts;
    }

    private static RadioButton radio(Activity screen, int layoutId, String text) {
        ViewGroup layout = screen.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            RadioButton rb = (RadioButton) layout.getChildAt(i);
            if (rb.getText().toString().startsWith(text)) return rb;
        }
        return null;
    }

    private static void choose(Activity screen, int layoutId, String text) {
        radio(screen, layoutId, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent startedForResult(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static <T extends Activity> T open(Intent started, Class<T> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Presses OK on the started screen and hands its result back to the screen that started it. */
    private static void save(Activity from, Intent started, Activity screen) throws Exception {
        screen.findViewById(R.id.btnOk).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    private static void confirm() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsMyTeamsWithTodaysNewAlbumsAndTheTappedTeamsMembers() throws Exception {
        member("m1", 0);
        TeamClient.addTeam("家居团队", "m1", true);
        TeamClient.addTeam("朋友团队", "m9", false);
        String mine = teamId("家居团队");
        TeamMemberClient.addMember(mine, "m2", "张三丰收大师傅");
        TeamMemberClient.addMember(mine, "m3", "李四");
        TeamMemberClient.addMember(teamId("朋友团队"), "m1", "小一");
        put(mine + "/" + today, album("albums/家居", "1700000000000", "北欧沙发"));
        login("m1");

        TeamAlbum screen = Robolectric.buildActivity(TeamAlbum.class).setup().get();
        waitFor(() -> radios(screen, R.id.cs1).equals(Arrays.asList("家居团队 (1)", "朋友团队")));
        assertEquals(Color.RED, radio(screen, R.id.cs1, "家居团队").getCurrentTextColor());
        assertNotEquals(Color.RED, radio(screen, R.id.cs1, "朋友团队").getCurrentTextColor());

        choose(screen, R.id.cs1, "家居团队");
        waitFor(() -> radios(screen, R.id.cs2).equals(Arrays.asList("张三丰收大.", "李四")));
        assertEquals("允许团员上传相册", ((TextView) screen.findViewById(R.id.lblMemberInfo)).getText().toString());
        choose(screen, R.id.cs1, "朋友团队");
        waitFor(() -> radios(screen, R.id.cs2).equals(Arrays.asList("小一")));
        assertFalse(radio(screen, R.id.cs1, "家居团队").isChecked());
        assertEquals("只有团队创建者能上传相册", ((TextView) screen.findViewById(R.id.lblMemberInfo)).getText().toString());
    }

    @Test
    public void onlyTheRegisteredOwnerAddsEditsAndDeletesTeamsAndMembers() throws Exception {
        member("device1", 0, "Imei", "device1");
        member("m1", 0);
        TeamClient.addTeam("朋友团队", "m9", false);
        TeamMemberClient.addMember(teamId("朋友团队"), "m1", "小一");
        login("device1");
        TeamAlbum screen = Robolectric.buildActivity(TeamAlbum.class).setup().get();
        tap(screen, R.id.btnAddTeam);
        waitForAlert("匿名用户不能创建团队，请在【我的>会员中心】注册会员！");

        login("m1");
        tap(screen, R.id.btnAddTeam);
        Intent started = startedForResult(screen);
        AddTeam addTeam = open(started, AddTeam.class);
        tap(addTeam, R.id.btnOk);
        waitForAlert("请输入团队名称！");
        type(addTeam, R.id.txtTitle, "家居团队");
        ((CheckBox) addTeam.findViewById(R.id.chkAllowUp)).setChecked(true);
        save(screen, started, addTeam);
        waitFor(() -> radios(screen, R.id.cs1).equals(Arrays.asList("朋友团队", "家居团队")));
        String id = teamId("家居团队");
        assertEquals("true", webService.store().rows("Team").get(1).get("AllowUp"));

        choose(screen, R.id.cs1, "朋友团队");
        tap(screen, R.id.btnEditTeam);
        waitForAlert("该团队不是您创建的，不能编辑！");
        tap(screen, R.id.btnAddMember);
        waitForAlert("该团队不是您创建的，不能添加团员！");

        choose(screen, R.id.cs1, "家居团队");
        tap(screen, R.id.btnEditTeam);
        started = startedForResult(screen);
        assertEquals(id, started.getStringExtra("TeamId"));
        AddTeam editTeam = open(started, AddTeam.class);
        assertEquals("家居团队", text(editTeam, R.id.txtTitle));
        type(editTeam, R.id.txtTitle, "家纺团队");
        ((CheckBox) editTeam.findViewById(R.id.chkAllowUp)).setChecked(false);
        save(screen, started, editTeam);
        waitFor(() -> radios(screen, R.id.cs1).equals(Arrays.asList("朋友团队", "家纺团队")));
        assertEquals("false", webService.store().rows("Team").get(1).get("AllowUp"));

        choose(screen, R.id.cs1, "家纺团队");
        tap(screen, R.id.btnAddMember);
        started = startedForResult(screen);
        AddTeamMember addMember = open(started, AddTeamMember.class);
        type(addMember, R.id.txtId, "m2");
        type(addMember, R.id.txtNick, "小二");
        save(screen, started, addMember);
        waitFor(() -> radios(screen, R.id.cs2).equals(Arrays.asList("小二")));

        choose(screen, R.id.cs2, "小二");
        tap(screen, R.id.btnEditMember);
        started = startedForResult(screen);
        AddTeamMember editMember = open(started, AddTeamMember.class);
        assertEquals("m2", text(editMember, R.id.txtId));
        assertFalse(editMember.findViewById(R.id.txtId).isEnabled());
        type(editMember, R.id.txtNick, "二哥");
        save(screen, started, editMember);
        waitFor(() -> radios(screen, R.id.cs2).equals(Arrays.asList("二哥")));

        choose(screen, R.id.cs2, "二哥");
        tap(screen, R.id.btnDelMember);
        confirm();
        waitFor(() -> radios(screen, R.id.cs2).isEmpty());
        tap(screen, R.id.btnDelTeam);
        confirm();
        waitFor(() -> radios(screen, R.id.cs1).equals(Arrays.asList("朋友团队")));
        assertEquals(1, webService.store().rows("TeamMember").size());
    }

    /** TeamAlbum of the member now on the phone, with the team ticked and its cloud folder opened. */
    private FriendAlbum openTeamFolder(String title, String label, int albums) throws Exception {
        TeamAlbum teams = Robolectric.buildActivity(TeamAlbum.class).setup().get();
        waitFor(() -> radios(teams, R.id.cs1).equals(Arrays.asList(label)));
        choose(teams, R.id.cs1, title);
        tap(teams, R.id.btnPyq);
        Intent started = shadowOf(teams).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("AlbumType", 0));
        assertEquals(teamId(title), started.getStringExtra("TeamId"));
        assertEquals(FileUtil.getFolder("cloud/" + teamId(title)), started.getStringExtra("Path"));
        FriendAlbum album = open(started, FriendAlbum.class);
        ListView list = album.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == albums);
        return album;
    }

    private static void upload(FriendAlbum screen, String folder, String... albums) {
        tap(screen, R.id.lblUpload);
        Intent started = startedForResult(screen);
        assertEquals(SelFolder.class.getName(), started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("Folder", folder));
        started = startedForResult(screen);
        assertEquals(PickAlbum.class.getName(), started.getComponent().getClassName());
        assertEquals(folder, started.getStringExtra("FolderPath"));
        assertEquals(2, started.getIntExtra("OpType", 0));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Albums", new ArrayList<>(Arrays.asList(albums))));
    }

    @Test
    public void anAlbumUploadedByOneMemberIsDownloadedByAnother() throws Exception {
        member("m1", 3);
        member("m2", 5);
        TeamClient.addTeam("家居团队", "m1", false);
        String id = teamId("家居团队");
        TeamMemberClient.addMember(id, "m2", "小二");
        String folder = FileUtil.getFolder("albums/家居");
        String sofa = album("albums/家居", "1700000000000", "北欧沙发");
        String coat = album("albums/家居", "1700000100000", "冬季外套");

        login("m1");
        FriendAlbum upper = openTeamFolder("家居团队", "家居团队", 0);
        upload(upper, folder, sofa, coat);
        waitForAlert("您当前的简币只能上传1个相册，请在【会员中心】充值！");
        upload(upper, folder, sofa);
        waitForAlert("本次上传：1个相册！");
        assertEquals(1, keys().size());
        String key = keys().get(0);
        assertTrue(key.startsWith(id + "/" + today + "/") && key.endsWith(".zip"));
        assertEquals(1, ForwardHelper.getTaskSettings().maxCount);
        assertEquals(1, SaleService.getSaleById("m1").maxCount);

        login("m2");
        FriendAlbum downer = openTeamFolder("家居团队", "家居团队 (1)", 0);
        tap(downer, R.id.lblDownload);
        waitForAlert("本次下载/解压：1个朋友圈！");
        assertEquals("正在解压：1/1", text(downer, R.id.lblUpInfo));
        ListView list = downer.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("北欧沙发", AlbumUtil.getAlbumDes(FileUtil.getFolder("cloud/" + id) + "/" + new File(key).getName().replace(".zip", "")));
        assertEquals(4, SaleService.getSaleById("m2").maxCount);
        tap(downer, R.id.lblDownload);
        waitForAlert("没有待下载的相册！");
    }

    @Test
    public void afterTheServiceSettingsTheReceiveFolderGetsTheFriendsAlbumsOfToday() throws Exception {
        member("m1", 0);
        member("m2", 0, "OssOwner", "m1", "OssStatus", "true");
        put("m1/" + today, album("albums/家居", "1700000000000", "北欧沙发"));
        put("m1/20000101", album("albums/家居", "1700000100000", "旧的"));
        login("m2");
        ForwardHelper.setTranMode(3);
        ShadowSettings.setCanDrawOverlays(true);
        String receive = FileUtil.getFolder("receive");
        FriendAlbum screen = Robolectric.buildActivity(FriendAlbum.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendAlbum.class).putExtra("Path", receive)).setup().get();
        ListView list = screen.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

        tap(screen, R.id.lblSend);
        confirm();
        Intent started = startedForResult(screen);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.getAction());
        ForwardHelper.accessService = Robolectric.setupService(SelectToSpeakService.class);
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitForAlert("本次下载/解压：1个相册！");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("北欧沙发", AlbumUtil.getAlbumDes(receive + "/1700000000000"));
        ForwardHelper.accessService = null;
    }

    @Test
    public void shareSetChecksTheRequestThenAsksTheFriendToShare() throws Exception {
        member("device1", 0, "Imei", "device1");
        member("m1", 0);
        member("m2", 0);
        member("m3", 0, "OssCheck", "true");
        login("device1");
        ShareSet screen = Robolectric.buildActivity(ShareSet.class).setup().get();
        assertEquals("device1", text(screen, R.id.txtMark));
        tap(screen, R.id.btnHide);
        waitForAlert("匿名用户不能进行此操作！");

        login("m2");
        tap(screen, R.id.btnHide);
        waitForAlert("请输入对方会员账号！");
        type(screen, R.id.txtId, "m1");
        type(screen, R.id.txtMark, "");
        tap(screen, R.id.btnHide);
        waitForAlert("请输入您的姓名以让对方识别您！");
        type(screen, R.id.txtMark, "小二");
        type(screen, R.id.txtId, "nobody");
        tap(screen, R.id.btnHide);
        waitForAlert("好友账号不存在！");

        type(screen, R.id.txtId, "m1");
        tap(screen, R.id.btnHide);
        waitForAlert("已加好友，您可在发圈素材中下载并转发！");
        LicenseInfo saved = ForwardHelper.getTaskSettings();
        assertEquals("m1", saved.altAppId);
        assertTrue(saved.ossEnabled);
        tap(screen, R.id.btnHide);
        waitForAlert("您已经加【m1】为好友！");

        type(screen, R.id.txtId, "m3");
        tap(screen, R.id.btnHide);
        waitFor(() -> alert() != null && String.valueOf(shadowOf(alert()).getMessage()).startsWith("您已经设置下载发圈素材的好友。"));
        confirm();
        waitForAlert("已发送申请，请等待对方审核！");
        Map<String, String> request = webService.store().rows("OssCheck").get(0);
        assertEquals("m3", request.get("Owner"));
        assertEquals("m2", request.get("Sale"));
        assertEquals("小二", request.get("Reason"));
    }

    private static List<String> rows(View page) {
        ListView list = page.findViewById(R.id.lstToCheck);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtInfo)).getText().toString());
        return texts;
    }

    private static void tick(View page, int row) {
        ListView list = page.findViewById(R.id.lstToCheck);
        list.getAdapter().getView(row, null, list).findViewById(R.id.chkSel).performClick();
    }

    @Test
    public void shareCheckApprovesOrRejectsRequestsAndRevokesSharing() throws Exception {
        member("m1", 0, "OssCheck", "true");
        member("m2", 0, "OssMark", "小二");
        member("m3", 0, "OssMark", "小三");
        member("m4", 0, "OssMark", "老四", "OssOwner", "m1", "OssStatus", "true");
        assertTrue(SaleService.applyOss("m2", "m1", "我是小二"));
        assertTrue(SaleService.applyOss("m3", "m1", "我是小三"));
        login("m1");
        ShareCheck screen = Robolectric.buildActivity(ShareCheck.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("待审核", tabs.getTabAt(0).getText().toString());
        assertEquals("已共享", tabs.getTabAt(1).getText().toString());
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        View toCheck = pages.get(0).getView(), checked = pages.get(1).getView();
        waitFor(() -> rows(toCheck).equals(Arrays.asList("我是小二", "我是小三")) && rows(checked).equals(Arrays.asList("老四")));

        tick(toCheck, 0);
        toCheck.findViewById(R.id.btnYes).performClick();
        waitForAlert("审核完成，请继续操作！");
        waitFor(() -> rows(toCheck).equals(Arrays.asList("我是小三")) && rows(checked).equals(Arrays.asList("小二", "老四")));

        tick(checked, 1);
        checked.findViewById(R.id.btnForbit).performClick();
        waitForAlert("操作完成，请继续操作！");
        waitFor(() -> rows(checked).equals(Arrays.asList("小二")));
        assertFalse(SaleService.getSaleById("m4").ossEnabled);

        toCheck.findViewById(R.id.btnAllNo).performClick();
        waitForAlert("审核完成，请继续操作！");
        waitFor(() -> rows(toCheck).isEmpty());
        assertFalse(SaleService.getSaleById("m3").ossEnabled);
        assertEquals("m1", SaleService.getSaleById("m2").altAppId);
    }

    @Test
    public void shareCheckAllButtonsTappedBeforeTheListsLoadEndWithTheirCompletionAlerts() throws Exception {
        member("m1", 0);
        login("m1");
        ShareCheck screen = Robolectric.buildActivity(ShareCheck.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        View toCheck = pages.get(0).getView(), checked = pages.get(1).getView();
        assertNull(((ListView) toCheck.findViewById(R.id.lstToCheck)).getAdapter());
        assertNull(((ListView) checked.findViewById(R.id.lstToCheck)).getAdapter());
        toCheck.findViewById(R.id.btnForbit).performClick();
        checked.findViewById(R.id.btnForbitAll).performClick();
        waitFor(() -> alertShown("审核完成，请继续操作！") && alertShown("操作完成，请继续操作！"));
    }

    @Test
    public void clearBucketsKeepsOnlyTodaysFolderOfEachTeamInOneBucket() throws Exception {
        TeamClient.addTeam("家居团队", "m1", false);
        String id = teamId("家居团队");
        put(id + "/" + today, album("albums/家居", "1700000000000", "北欧沙发"));
        put(id + "/20000101", album("albums/家居", "1700000100000", "旧的"));
        // a second team in the same bucket keeps its own uploads of today
        TeamClient.addTeam("服装团队", "m1", false);
        String other = teamId("服装团队");
        put(other + "/" + today, album("albums/服装", "1700000200000", "新款"));
        member("m1", 0);
        login("m1");
        // the system parameters as MassMain reads them at its start
        ForwardHelper.writeSysParm(com.jd.cls.MmVerSvr.getSysParm1(RuntimeEnvironment.getApplication(), null));
        ForwardHelper.debugBuild = true;
        try {
            UserCenter5 center = Robolectric.buildActivity(UserCenter5.class).setup().get();
            assertEquals(View.VISIBLE, center.findViewById(R.id.btnClearBuckets).getVisibility());
            center.findViewById(R.id.btnClearBuckets).performClick();
        } finally {
            ForwardHelper.debugBuild = false;
        }
        waitFor(() -> !keys().contains(id + "/20000101/1700000100000.zip"));
        Thread.sleep(1000);
        assertEquals(2, keys().size());
        assertTrue(keys().contains(id + "/" + today + "/1700000000000.zip"));
        assertTrue(keys().contains(other + "/" + today + "/1700000200000.zip"));
    }
}
