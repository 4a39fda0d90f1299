package com.jd.onekey.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.licensed;
import static com.jd.onekey.ui.ScreenTestSupport.alertShown;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;
import static com.jd.onekey.ui.ScreenTestSupport.png;
import static com.jd.onekey.ui.ScreenTestSupport.file;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import album.AlbumItem;
import app.forward.AlbumSync;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;
import app.remote.SoapService;
import stub.oss.OssStoreStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class FriendAlbumNewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private String folder;
    private FriendAlbumNew screen;
    private ListView list;
    private WebServiceStub webService;
    private OssStoreStub ossStore;
    private File bucket;
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ForwardHelper.accessService = null;
        ForwardHelper.actionCode = 0;
        ForwardHelper.expireStatus = 0;
        ForwardHelper.appType = 1;
        ForwardHelper.debugBuild = false;
        ForwardHelper.halfAutoAlbums.clear();
        folder = FileUtil.getFolder("albums/家居");
    }

    @After
    public void tearDown() {
        ForwardHelper.updateFloatingView(false);
        if (ossStore != null) ossStore.stop();
        if (webService != null) webService.stop();
    }

    private String album(String name, String text, String label, String... pictures) throws Exception {
        File dir = new File(folder, name);
        dir.mkdirs();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        if (label != null) AlbumUtil.writeLbl(dir.getPath(), label);
        List<String> pics = new ArrayList<>();
        for (String p : pictures) pics.add(p.endsWith(".png") ? png(new File(dir, p), 300) : file(new File(dir, p)));
        AlbumUtil.writePics(dir.getPath(), pics);
        return dir.getPath();
    }

    private void runMode(int mode) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("RunMode", mode).commit();
    }

    private void open(String path, int count) throws Exception {
        screen = Robolectric.buildActivity(FriendAlbumNew.class, new Intent(app, FriendAlbumNew.class).putExtra("Path", path)).setup().get();
        list = screen.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private void check(int i) {
        row(i).findViewById(R.id.chk).performClick();
    }

    private String text(int i) {
        return ((TextView) row(i).findViewById(R.id.lblDescription)).getText().toString();
    }

    private String counter() {
        return ((TextView) screen.findViewById(R.id.lblCnt)).getText().toString();
    }

    private Intent tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void returned(Intent started, Intent data) throws Exception {
        Object before = list.getAdapter();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        waitFor(() -> list.getAdapter() != before);
    }

    private static AlbumItem stored(String path) {
        return ExportUtils.loadRecord(new File(path));
    }

    private void waitForAlert(String part) throws Exception {
        waitFor(() -> alertShown(part));
    }

    private static Intent groups(String... names) {
        Bundle ret = new Bundle();
        ret.putStringArrayList("Groups", new ArrayList<>(Arrays.asList(names)));
        return new Intent().putExtra("ret", ret);
    }

    /** A drop of the dragged view, as the framework hands it to onDrag. */
    private static DragEvent drop(View dragged) throws Exception {
        for (Method m : DragEvent.class.getMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() == 12)
                return (DragEvent) m.invoke(null, DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, dragged, null, null, null, null, false);
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    private static void picked(AddAlbumNew add, Intent picker, String... paths) {
        ArrayList<Media> media = new ArrayList<>();
        for (String p : paths) media.add(new Media(p, new File(p).getName(), FileUtil.isImage(p) ? 1 : 3, 100, 0));
        shadowOf(add).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", media));
    }

    private static Intent picker(AddAlbumNew add) {
        add.findViewById(R.id.imgPic).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void selectionToolsKeepTheCounterAndTheListFiltersByDayKeywordAndLabel() throws Exception {
        album("1700000000000", "北欧沙发", "家具");
        album("1700000100000", "冬季外套", "服装");
        album(String.valueOf(System.currentTimeMillis()), "今天的沙发", "家具");
        open(folder, 3);
        assertEquals("(3)", screen.getTitle().toString());

        check(1);
        assertEquals("已选：1/3", counter());
        tap(R.id.lblToTop);
        assertEquals("已选：2/3", counter());
        tap(R.id.lblSelRev);
        assertEquals("已选：1/3", counter());
        tap(R.id.lblSelAll);
        assertEquals("已选：3/3", counter());
        tap(R.id.lblSelCancel);
        assertEquals("已选：0/3", counter());
        check(1);
        tap(R.id.lblToBottom);
        assertEquals("已选：2/3", counter());

        tap(R.id.rdoDateToday);
        assertEquals(1, list.getAdapter().getCount());
        tap(R.id.rdoDateAll);
        ((EditText) screen.findViewById(R.id.txtKey)).setText("外套，北欧");
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.txtKey)).setText("");
        Intent started = tap(R.id.btnType);
        assertEquals(SetLookRange.class.getName(), started.getComponent().getClassName());
        assertEquals("LabelFilter", started.getStringExtra("Type"));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Types", new ArrayList<>(Arrays.asList("服装"))));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("(1)", screen.getTitle().toString());
    }

    @Test
    public void createKeepsTheTextAndThePicturesInTheOrderLeftAfterDraggingAndTheListShowsIt() throws Exception {
        album("1700000000000", "旧沙发", null);
        open(folder, 1);
        Intent started = tap(R.id.lblCreate);
        assertEquals(AddAlbumNew.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("Path");
        assertEquals(folder, new File(path).getParent());

        AddAlbumNew add = Robolectric.buildActivity(AddAlbumNew.class, started).setup().get();
        ((EditText) add.findViewById(R.id.txtDescription)).setText("新到的布艺沙发");
        String pics = FileUtil.getFolder("pics");
        String a = png(new File(pics, "a.png"), 300), b = png(new File(pics, "b.png"), 200), c = png(new File(pics, "c.png"), 100);
        Intent picker = picker(add);
        assertEquals(101, picker.getIntExtra("select_mode", 0));
        picked(add, picker, a, b);
        ViewGroup row1 = add.findViewById(R.id.ll1);
        add.onDrag(row1.getChildAt(0), drop(row1.getChildAt(1)));
        picker = picker(add);
        assertEquals(100, picker.getIntExtra("select_mode", 0));
        assertEquals(28, picker.getIntExtra("max_select_count", 0));
        picked(add, picker, c);
        add.onDrag(add.findViewById(R.id.lblDel), drop(row1.getChildAt(2)));
        add.findViewById(R.id.lblSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        AlbumItem saved = stored(path);
        assertEquals("新到的布艺沙发", saved.getContent());
        assertFalse(saved.isPublished());
        assertEquals(2, saved.getImages().size());
        assertTrue(saved.getImages().get(0).startsWith(path + "/"));
        assertArrayEquals(Files.readAllBytes(new File(b).toPath()), Files.readAllBytes(new File(saved.getImages().get(0)).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(a).toPath()), Files.readAllBytes(new File(saved.getImages().get(1)).toPath()));

        returned(started, null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(0).contains("新到的布艺沙发"));
    }

    @Test
    public void editReplacesTheVideoKeepsThePublishFlagAndInsertPutsTheNewAlbumAfterTheSelected() throws Exception {
        String sofa = album("1700000000000", "沙发视频", null, "old.mp4");
        AlbumUtil.writeDis(sofa, true, "沙发视频");
        String table = album("1700000100000", "餐桌", null);
        open(folder, 2);
        check(1);
        Intent started = tap(R.id.lblEdit);
        assertEquals(sofa, started.getStringExtra("Path"));

        AddAlbumNew add = Robolectric.buildActivity(AddAlbumNew.class, started).setup().get();
        assertEquals("沙发视频", ((EditText) add.findViewById(R.id.txtDescription)).getText().toString());
        Intent picker = picker(add);
        assertEquals(102, picker.getIntExtra("select_mode", 0));
        assertEquals(1, picker.getIntExtra("max_select_count", 0));
        picked(add, picker, file(new File(FileUtil.getFolder("pics"), "new.mp4")));
        assertTrue(new File(sofa, "old.mp4").exists());
        ((EditText) add.findViewById(R.id.txtDescription)).setText("沙发新视频");
        add.findViewById(R.id.lblPublish).performClick();
        assertFalse(new File(sofa, "old.mp4").exists());
        assertEquals("请开启辅助功能（或者无障碍）【朋友圈转发器】！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlbumItem saved = stored(sofa);
        assertEquals("沙发新视频", saved.getContent());
        assertTrue(saved.isPublished());
        assertEquals(1, saved.getImages().size());
        assertTrue(saved.getImages().get(0).startsWith(sofa + "/") && saved.getImages().get(0).endsWith(".mp4"));
        add.findViewById(R.id.lblSave).performClick();
        returned(started, null);
        assertTrue(text(1).contains("沙发新视频"));

        check(0);
        Intent insert = tap(R.id.lblInsert);
        assertEquals(table + "-1", insert.getStringExtra("Path"));
        add = Robolectric.buildActivity(AddAlbumNew.class, insert).setup().get();
        ((EditText) add.findViewById(R.id.txtDescription)).setText("餐桌配椅");
        add.findViewById(R.id.lblSave).performClick();
        returned(insert, null);
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(text(0).contains("餐桌配椅"));
        assertTrue(text(1).contains("餐桌配椅"));
        assertTrue(text(2).contains("沙发新视频"));
    }

    @Test
    public void reorderingRenamesTheFoldersAndDeleteAndArchiveTakeTheSelected() throws Exception {
        String older = album("1700000000000", "北欧沙发", null);
        String old = album("1700000100000", "冬季外套", null);
        String latest = album("1700000200000", "实木餐桌", null);
        open(folder, 3);
        check(2);
        Object before = list.getAdapter();
        tap(R.id.lblTop);
        assertFalse(new File(older).exists());
        assertEquals("北欧沙发", AlbumUtil.getAlbumDes(folder + "/1700000200100"));

        waitFor(() -> list.getAdapter() != before && text(0).contains("北欧沙发"));
        check(0);
        tap(R.id.lblDown);
        assertEquals("北欧沙发", AlbumUtil.getAlbumDes(latest));
        assertEquals("实木餐桌", AlbumUtil.getAlbumDes(folder + "/1700000200100"));
        waitFor(() -> counter().equals("已选：1/3") && text(1).contains("北欧沙发"));

        tap(R.id.lblSelCancel);
        check(2);
        tap(R.id.lblHouse);
        String archived = FileUtil.getFolder("archive") + "/" + new File(old).getName();
        waitForAlert("已收藏到“收藏的素材”中");
        assertEquals("冬季外套", AlbumUtil.getAlbumDes(archived));

        check(0);
        tap(R.id.lblDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !new File(folder, "1700000200100").exists() && list.getAdapter().getCount() == 1);
        assertTrue(new File(latest).exists());
    }

    @Test
    public void copyMoveReplaceAndCategoryWorkOnTheSelectedAlbums() throws Exception {
        String chair = album("1700000000000", "红色椅子", null);
        String sofa = album("1700000100000", "红色沙发", null);
        String other = FileUtil.getFolder("albums/服装");
        open(folder, 2);
        check(0);
        Intent copy = tap(R.id.lblCopy);
        assertEquals(SelFolder.class.getName(), copy.getComponent().getClassName());
        returned(copy, new Intent().putExtra("Folder", other));
        waitFor(() -> new File(other, new File(sofa).getName()).isDirectory() && new File(sofa).exists());

        check(1);
        returned(tap(R.id.lblMove), new Intent().putExtra("Folder", other));
        waitFor(() -> !new File(chair).exists() && new File(other, new File(chair).getName()).isDirectory());
        waitFor(() -> list.getAdapter().getCount() == 1);

        check(0);
        Intent replaceIntent = tap(R.id.lblReplace);
        assertEquals(Arrays.asList(sofa), replaceIntent.getStringArrayListExtra("Paths"));
        Replace replace = Robolectric.buildActivity(Replace.class, replaceIntent).setup().get();
        ((EditText) replace.findViewById(R.id.txtOri)).setText("红色");
        ((EditText) replace.findViewById(R.id.txtRep)).setText("蓝色");
        replace.findViewById(R.id.lblReplace).performClick();
        returned(replaceIntent, null);
        assertTrue(text(0).contains("蓝色沙发"));

        check(0);
        Intent label = tap(R.id.lblSetTitle);
        assertEquals("Label", label.getStringExtra("Type"));
        assertEquals(Arrays.asList(sofa), label.getStringArrayListExtra("Path"));
        SetLookRange range = Robolectric.buildActivity(SetLookRange.class, label).setup().get();
        ((EditText) range.findViewById(R.id.txtLabel)).setText("客厅");
        range.findViewById(R.id.btnSet).performClick();
        returned(label, null);
        assertEquals("客厅", stored(sofa).getCategory());
        assertTrue(text(0).contains("分类:客厅"));
    }

    @Test
    public void groupListResultsSetWhoSeesWhoNotAndWhoIsRemindedAndAnEmptyChoiceClearsIt() throws Exception {
        String sofa = album("1700000000000", "沙发", null);
        open(folder, 1);
        check(0);
        Intent see = tap(R.id.lblSeeRange);
        assertEquals(GroupList.class.getName(), see.getComponent().getClassName());
        assertEquals("Label", see.getStringExtra("SelType"));
        returned(see, groups("同事", "客户", "同事"));
        assertEquals(Arrays.asList("See", "同事", "客户"), FileUtil.readLines(sofa + "/JdWhoSee.txt"));
        assertTrue(text(0).contains("谁可以看:同事,客户"));

        check(0);
        returned(tap(R.id.lblNotSee), groups("家人"));
        assertEquals(Arrays.asList("NotSee", "家人"), FileUtil.readLines(sofa + "/JdWhoSee.txt"));

        check(0);
        returned(tap(R.id.lblPrompt), groups("客户"));
        assertEquals(Arrays.asList("客户"), FileUtil.readLines(sofa + "/JdPrompt.txt"));
        assertTrue(text(0).contains("提醒谁看:客户"));

        check(0);
        returned(tap(R.id.lblSeeRange), groups());
        assertFalse(new File(sofa, "JdWhoSee.txt").exists());
    }

    @Test
    public void nineGridSplitsTheOnePictureAndShowExportsToTheGalleryFolder() throws Exception {
        String sofa = album("1700000000000", "沙发", null, "sofa.png");
        album("1700000100000", "沙发视频", null, "sofa.mp4");
        open(folder, 2);
        check(1);
        tap(R.id.lbl9);
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < 9; i++) pieces.add(sofa + "/pic" + i + ".jpg");
        assertEquals(pieces, stored(sofa).getImages());
        assertEquals(100, BitmapFactory.decodeFile(pieces.get(0)).getWidth());
        waitFor(() -> counter().equals("已选：1/2") && text(1).contains("图片：9"));

        tap(R.id.lblSelCancel);
        check(0);
        tap(R.id.lblShow);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 15 && !alertShown("导出已完成"); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(alertShown("导出已完成"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JdOneKeyExport/sofa.mp4").exists());
    }

    @Test
    public void showKeepsPicturesOfTheSameNameFromTwoAlbums() throws Exception {
        album("1700000000000", "沙发", null, "a.png");
        album("1700000100000", "餐桌", null, "a.png");
        open(folder, 2);
        tap(R.id.lblSelAll);
        tap(R.id.lblShow);
        for (int i = 0; i < 25 && !alertShown("导出已完成"); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(alertShown("导出已完成"));
        File export = new File(Environment.getExternalStorageDirectory(), "JdOneKeyExport");
        assertTrue(new File(export, "a.png").exists());
        assertTrue(new File(export, "1700000000000_a.png").exists());
    }

    private SelectToSpeakService service() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + SelectToSpeakService.class.getName());
        SelectToSpeakService service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        return service;
    }

    @Test
    public void momentsNeedALicenceAndDouyinAsksForMusicThenTheServiceHasTheAlbums() throws Exception {
        SelectToSpeakService service = service();
        album("1700000000000", "北欧沙发", null, "pic0.png");
        album("1700000100000", "实木餐桌", null, "pic0.png");
        licensed(false);
        open(folder, 2);
        check(0);
        check(1);
        tap(R.id.lblSend);
        assertTrue(alertShown("授权已到期"));
        assertFalse(service.isForwarding());

        licensed(true);
        tap(R.id.lblSend);
        assertTrue(service.isForwarding());
        assertEquals(1, ForwardHelper.getTransDestination());
        waitFor(() -> new File(FileUtil.getFolder("send")).list().length > 0);
        assertEquals(4, ForwardHelper.actionCode);

        service.stopForward();
        tap(R.id.lblSelAll);
        tap(R.id.lblSendDy);
        assertEquals(55, ForwardHelper.actionCode);
        AlertDialog music = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(music).getTitle().toString());
        music.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isForwarding());
    }

    @Test
    public void halfAutomaticPostingSwitchesTheServiceOffAndQueuesTheSelectedAlbums() throws Exception {
        service();
        String older = album("1700000000000", "北欧沙发", null);
        album("1700000100000", "实木餐桌", null);
        licensed(true);
        open(folder, 2);
        check(1);
        tap(R.id.lblHalfAuto);
        assertNull(ForwardHelper.accessService);
        assertEquals(56, ForwardHelper.actionCode);
        assertEquals("剩余1", ForwardHelper.floatingLabel);
        assertEquals(Arrays.asList(older), ForwardHelper.halfAutoAlbums);
    }

    @SafeVarargs
    private final OSS startCloud(Map<String, String>... members) throws Exception {
        webService = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.newFolder("ws"));
        OssInfo oss = OssService.getOssById(1);
        bucket = tmp.newFolder("oss");
        ossStore = OssStoreStub.start(new URL(oss.server).getPort(), bucket);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        for (Map<String, String> m : members) webService.store().insert("Sale", m);
        return AlbumSync.createClient(oss.server, oss.ossId, oss.ossKey);
    }

    private static Map<String, String> member(String code, String... fields) {
        Map<String, String> m = new HashMap<>();
        m.put("Code", code);
        m.put("OssId", "1");
        for (int i = 0; i < fields.length; i += 2) m.put(fields[i], fields[i + 1]);
        return m;
    }

    /** The member saved on this phone with its start-up parameters, as the start would leave them. */
    private static void signIn(String code) {
        LicenseInfo me = new LicenseInfo();
        me.appId = code;
        ForwardHelper.saveAppConfig(me);
        ForwardHelper.saveSysParm(SoapService.getSysParm3(null, null));
    }

    private static List<String> keys(OSS client) throws Exception {
        List<String> keys = new ArrayList<>();
        ListObjectsRequest request = new ListObjectsRequest("onekey");
        request.setMaxKeys(1000);
        for (OSSObjectSummary summary : client.listObjects(request).getObjectSummaries()) keys.add(summary.getKey());
        return keys;
    }

    @Test
    public void shareSendsToTheFolderTheMembersOfThisPhoneDownloadFrom() throws Exception {
        OSS client = startCloud(member("m1"), member("m2", "OssOwner", "m1", "OssStatus", "true"),
                member("m3", "OssOwner", "m1", "OssStatus", "true"), member("m4", "OssOwner", "m9"));
        signIn("m1");
        runMode(2);
        String sofa = album("1700000000000", "北欧沙发", null, "pic0.png");
        open(folder, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblShare).getVisibility());
        check(0);
        tap(R.id.lblShare);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendTo.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(sofa), started.getStringArrayListExtra("Paths"));

        SendTo sendTo = Robolectric.buildActivity(SendTo.class, started).setup().get();
        ListView members = sendTo.findViewById(R.id.lst);
        waitFor(() -> members.getAdapter().getCount() == 2);
        members.getAdapter().getView(0, null, members).findViewById(R.id.chkIp).performClick();
        sendTo.findViewById(R.id.btnSend).performClick();
        waitForAlert("共发送：1个素材给1个会员");
        List<String> sent = keys(client);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("m1/" + today + "/"));

        signIn("m2");
        List<String> done = new ArrayList<>();
        AlbumSync.syncReceiveFolder(false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done.add(msg.arg1 + ":" + msg.obj);
            }
        });
        waitFor(() -> done.contains("29:本次下载/解压：1个相册！"));
        List<AlbumItem> received = ExportUtils.getAllRecords(FileUtil.getFolder("receive"));
        assertEquals(1, received.size());
        assertEquals("北欧沙发", received.get(0).getContent());
    }

    @Test
    public void uploadKeepsTheCoinAndDailyLimitsThenPutsTodaysZipsAndChargesTwoEach() throws Exception {
        OSS client = startCloud(member("m1", "CloudCnt", "4"));
        signIn("m1");
        runMode(2);
        album("1700000000000", "北欧沙发", null, "pic0.png");
        album("1700000100000", "实木餐桌", null, "pic0.png");
        album("1700000200000", "冬季外套", null, "pic0.png");
        open(folder, 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblUpload).getVisibility());
        tap(R.id.lblSelAll);
        tap(R.id.lblUpload);
        assertTrue(alertShown("您当前的简币只能上传2个素材"));

        File day = new File(bucket, "m1/" + today);
        day.mkdirs();
        for (int i = 0; i < 999; i++) new File(day, i + ".zip").createNewFile();
        tap(R.id.lblSelCancel);
        check(0);
        check(1);
        tap(R.id.lblUpload);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForAlert("每天最多上传1000个朋友圈");
        assertFalse(progress.isShowing());

        FileUtil.deleteDir(day);
        new File(bucket, "m1/20000101").mkdirs();
        new File(bucket, "m1/20000101/old.zip").createNewFile();
        tap(R.id.lblUpload);
        waitForAlert("共上传：2");
        List<String> uploaded = keys(client);
        assertEquals(2, uploaded.size());
        for (String key : uploaded) assertTrue(key.startsWith("m1/" + today + "/") && key.endsWith(".zip"));
        waitFor(() -> ForwardHelper.getTaskSettings().maxCount == 0);
        waitFor(() -> SaleService.getSaleById("m1").maxCount == 0);
    }

    @Test
    public void downloadFillsTheReceiveFolderWithProgress() throws Exception {
        OSS client = startCloud(member("m1"));
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("ShareServer", "m1").commit();
        for (String name : new String[]{"1700000000000", "1700000100000"}) {
            File dir = new File(tmp.newFolder(), name);
            dir.mkdirs();
            File picture = new File(dir, "1.jpg");
            picture.createNewFile();
            AlbumUtil.writeDis(dir.getPath(), false, "收到的" + name);
            AlbumUtil.writePics(dir.getPath(), Arrays.asList(picture.getPath()));
            client.putObject(new PutObjectRequest("onekey", "m1/" + today + "/" + name + ".zip", ZipHelper.zipAlbum(dir.getPath())));
        }
        open(FileUtil.getFolder("receive"), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblDownload).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lblUpload).getVisibility());
        tap(R.id.lblDownload);
        waitForAlert("本次下载/解压：2个相册！");
        ProgressDialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 2) progress = (ProgressDialog) d;
        }
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(text(0).contains("收到的1700000100000"));
    }
}
