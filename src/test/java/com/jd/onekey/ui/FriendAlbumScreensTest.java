package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.alertShown;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;
import static com.jd.onekey.ui.ScreenTestSupport.png;
import static com.jd.onekey.ui.ScreenTestSupport.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import album.AlbumItem;
import app.forward.ExportUtils;
import app.forward.ForwardHelper;
import app.forward.LimitStore;

@RunWith(RobolectricTestRunner.class)
public class FriendAlbumScreensTest {
    private Context app;
    private String folder;
    private FriendAlbum screen;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        folder = FileUtil.getFolder("albums/家居");
    }

    private String album(String name, String text, String... pictures) throws Exception {
        File dir = new File(folder, name);
        dir.mkdirs();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        List<String> pics = new ArrayList<>();
        for (String p : pictures) {
            pics.add(p.endsWith(".png") ? png(new File(dir, p), 300) : file(new File(dir, p)));
        }
        AlbumUtil.writePics(dir.getPath(), pics);
        return dir.getPath();
    }

    private void open(int count) throws Exception {
        screen = Robolectric.buildActivity(FriendAlbum.class,
                new Intent(app, FriendAlbum.class).putExtra("AlbumType", 1).putExtra("Path", folder)).setup().get();
        list = screen.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private void check(int i) {
        row(i).findViewById(R.id.chk).performClick();
    }

    private Intent tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void returned(Intent started, Intent data) throws Exception {
        Object before = list.getAdapter();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        waitFor(() -> list.getAdapter() != before);
    }

    private String text(int i) {
        return ((TextView) row(i).findViewById(R.id.lblDescription)).getText().toString();
    }

    private AlbumItem stored(String path) {
        return ExportUtils.loadRecord(new File(path));
    }

    @Test
    public void createSavesTextAndPickedPictureAndTheListReloads() throws Exception {
        album("1700000000000", "旧沙发");
        open(1);
        Intent started = tap(R.id.lblCreate);
        assertEquals(AddAlbum.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("Path");
        assertEquals(folder, new File(path).getParent());

        AddAlbum add = Robolectric.buildActivity(AddAlbum.class, started).setup().get();
        ((EditText) add.findViewById(R.id.txtDescription)).setText("新到的布艺沙发");
        add.findViewById(R.id.imgPic).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        String picture = png(new File(FileUtil.getFolder("pics"), "sofa.png"), 300);
        ArrayList<Media> picked = new ArrayList<>(Arrays.asList(new Media(picture, "sofa.png", 1, 100, 0)));
        shadowOf(add).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        add.findViewById(R.id.lblSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        AlbumItem saved = stored(path);
        assertEquals("新到的布艺沙发", saved.getContent());
        assertEquals(1, saved.getImages().size());
        assertTrue(saved.getImages().get(0).startsWith(path + "/") && saved.getImages().get(0).endsWith(".png"));

        returned(started, null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(0).contains("新到的布艺沙发"));
    }

    @Test
    public void replaceChangesTheTextOfTheSelectedAlbumsOnly() throws Exception {
        String chair = album("1700000000000", "红色椅子");
        String sofa = album("1700000100000", "红色沙发");
        String table = album("1700000200000", "红色桌子");
        open(3);
        check(1);
        check(2);
        Intent started = tap(R.id.lblReplace);
        assertEquals(Arrays.asList(sofa, chair), started.getStringArrayListExtra("Paths"));

        Replace replace = Robolectric.buildActivity(Replace.class, started).setup().get();
        ((EditText) replace.findViewById(R.id.txtOri)).setText("红色");
        ((EditText) replace.findViewById(R.id.txtRep)).setText("蓝色");
        replace.findViewById(R.id.lblReplace).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        assertEquals("蓝色沙发", stored(sofa).getContent());
        assertEquals("蓝色椅子", stored(chair).getContent());
        assertEquals("红色桌子", stored(table).getContent());

        returned(started, null);
        assertTrue(text(1).contains("蓝色沙发"));
    }

    @Test
    public void replaceLeavesOutTheEmptyLinesOfTheOriginalText() throws Exception {
        String sofa = album("1700000000000", "红色沙发");
        Replace replace = Robolectric.buildActivity(Replace.class,
                new Intent(app, Replace.class).putStringArrayListExtra("Paths", new ArrayList<>(Arrays.asList(sofa)))).setup().get();
        ((EditText) replace.findViewById(R.id.txtOri)).setText("\n红色");
        ((EditText) replace.findViewById(R.id.txtRep)).setText("蓝色");
        replace.findViewById(R.id.lblReplace).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        assertEquals("蓝色沙发", stored(sofa).getContent());
    }

    @Test
    public void backAfterPickingANewVideoKeepsTheOldVideoOnDiskAndInTheRecord() throws Exception {
        String sofa = album("1700000000000", "沙发视频", "old.mp4");
        AddAlbum add = Robolectric.buildActivity(AddAlbum.class, new Intent(app, AddAlbum.class).putExtra("Path", sofa)).setup().get();
        add.findViewById(R.id.imgPic).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        String video = file(new File(FileUtil.getFolder("pics"), "new.mp4"));
        ArrayList<Media> picked = new ArrayList<>(Arrays.asList(new Media(video, "new.mp4", 3, 100, 0)));
        shadowOf(add).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());
        assertTrue(new File(sofa, "old.mp4").exists());
        assertEquals(Arrays.asList(sofa + "/old.mp4"), stored(sofa).getImages());
    }

    @Test
    public void categoryFromTheMaintainedListIsWrittenToTheSelectedAlbum() throws Exception {
        String sofa = album("1700000000000", "沙发");
        open(1);
        check(0);
        Intent started = tap(R.id.lblSetTitle);
        assertEquals("Label", started.getStringExtra("Type"));

        SetLookRange range = Robolectric.buildActivity(SetLookRange.class, started).setup().get();
        range.findViewById(R.id.btnMaintain).performClick();
        Intent maintain = shadowOf(range).getNextStartedActivityForResult().intent;
        LabelMaintain labels = Robolectric.buildActivity(LabelMaintain.class, maintain).setup().get();
        ((EditText) labels.findViewById(R.id.txtLabel)).setText("客厅");
        labels.findViewById(R.id.btnAdd).performClick();
        labels.findViewById(R.id.btnClose).performClick();
        shadowOf(range).receiveResult(maintain, shadowOf(labels).getResultCode(), null);

        ListView types = range.findViewById(R.id.lst);
        assertEquals(1, types.getAdapter().getCount());
        types.getAdapter().getView(0, null, types).findViewById(R.id.chkIp).performClick();
        range.findViewById(R.id.btnSet).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        assertEquals("客厅", stored(sofa).getCategory());

        returned(started, null);
        assertTrue(text(0).contains("分类:客厅"));
    }

    @Test
    public void aCategoryThatCannotBeWrittenIsReportedAndTheScreenStaysOpen() {
        Intent started = new Intent(app, SetLookRange.class).putExtra("Type", "Label")
                .putStringArrayListExtra("Path", new ArrayList<>(Arrays.asList(folder + "/deleted")));
        SetLookRange range = Robolectric.buildActivity(SetLookRange.class, started).setup().get();
        ((EditText) range.findViewById(R.id.txtLabel)).setText("客厅");
        range.findViewById(R.id.btnSet).performClick();
        assertTrue(alertShown("保存失败！"));
        assertFalse(range.isFinishing());
    }

    @Test
    public void labelsPickedInGroupListSetWhoSeesAndWhoIsReminded() throws Exception {
        String sofa = album("1700000000000", "沙发");
        FileUtil.writeLines(Arrays.asList("微信1"), FileUtil.getConfigFolder() + "/WeiXins.txt");
        ForwardHelper.currentAccount = "微信1";
        LimitStore.saveList(new ArrayList<>(Arrays.asList("同事", "家人", "客户")), "Labels.txt");
        open(1);
        check(0);
        Intent started = tap(R.id.lblSeeRange);
        assertEquals("Label", started.getStringExtra("SelType"));

        GroupList groups = Robolectric.buildActivity(GroupList.class, started).setup().get();
        ListView labels = groups.findViewById(R.id.lst);
        waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == 3);
        labels.getAdapter().getView(0, null, labels).findViewById(R.id.container).performClick();
        labels.getAdapter().getView(2, null, labels).findViewById(R.id.container).performClick();
        groups.findViewById(R.id.btnOk).performClick();
        Intent picked = shadowOf(groups).getResultIntent();
        assertEquals(Arrays.asList("同事", "客户"), picked.getBundleExtra("ret").getStringArrayList("Groups"));

        returned(started, picked);
        assertEquals(Arrays.asList("See", "同事", "客户"), FileUtil.readLines(sofa + "/JdWhoSee.txt"));
        assertTrue(text(0).contains("谁可以看:同事,客户"));

        check(0);
        Intent prompt = tap(R.id.lblPrompt);
        assertEquals(GroupList.class.getName(), prompt.getComponent().getClassName());
        returned(prompt, picked);
        assertEquals(Arrays.asList("同事", "客户"), FileUtil.readLines(sofa + "/JdPrompt.txt"));
        assertTrue(text(0).contains("提醒谁看:同事,客户"));
    }

    @Test
    public void showExportsPicturesAndVideosToTheGalleryFolder() throws Exception {
        album("1700000000000", "沙发", "sofa.png", "sofa.mp4");
        open(1);
        check(0);
        tap(R.id.lblShow);
        File export = new File(Environment.getExternalStorageDirectory(), "JdOneKeyExport");
        for (int i = 0; i < 15 && !alertShown("导出已完成"); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(alertShown("导出已完成"));
        assertTrue(new File(export, "sofa.png").exists());
        assertTrue(new File(export, "sofa.mp4").exists());
    }

    @Test
    public void nineGridSplitsTheOnePictureIntoNinePieces() throws Exception {
        String sofa = album("1700000000000", "沙发", "sofa.png");
        open(1);
        check(0);
        tap(R.id.lbl9);
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < 9; i++) pieces.add(sofa + "/pic" + i + ".jpg");
        assertEquals(pieces, stored(sofa).getImages());
        for (String p : pieces) {
            assertEquals(100, BitmapFactory.decodeFile(p).getWidth());
        }
        waitFor(() -> text(0).contains("图片：9"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailOpensPhotoBrowserAndALeftFlingShowsTheNextPicture() throws Exception {
        String sofa = album("1700000000000", "沙发", "a.png", "b.png", "c.png");
        open(1);
        View thumb = row(0).findViewById(R.id.img1);
        waitFor(thumb::hasOnClickListeners);
        thumb.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals(sofa + "/a.png", started.getStringExtra("PhotoPath"));

        PhotoBrowser browser = Robolectric.buildActivity(PhotoBrowser.class, started).setup().get();
        int first = browser.currentIndex;
        assertEquals(sofa + "/a.png", browser.imagePaths.get(first));
        browser.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), -2000, 0);
        assertEquals((first + 1) % 3, browser.currentIndex);
        assertNotEquals(sofa + "/a.png", browser.imagePaths.get(browser.currentIndex));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailOpensTheSystemViewerWithAContentUriWhenThePhotoBrowserIsOff() throws Exception {
        album("1700000000000", "沙发", "a.png");
        app.getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE).edit().putBoolean("BrowserWay", false).commit();
        // FileProvider keeps its roots statically: drop those an earlier test's storage folder left
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        open(1);
        View thumb = row(0).findViewById(R.id.img1);
        waitFor(thumb::hasOnClickListeners);
        thumb.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.jd.onekey.provider", started.getData().getAuthority());
    }
}
