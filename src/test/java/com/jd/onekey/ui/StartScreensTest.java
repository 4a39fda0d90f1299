package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private String makeAlbum(String folder, String text) throws Exception {
        File album = new File(FileUtil.getFolder("albums/" + folder), String.valueOf(System.currentTimeMillis()));
        album.mkdirs();
        AlbumUtil.writeDis(album.getPath(), false, text);
        return album.getParent();
    }

    @Test
    public void firstRunAgreementEnablesBeginAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        CheckBox agree = guide.findViewById(R.id.chkAgree);
        Button begin = guide.findViewById(R.id.btnBegin);
        assertFalse(begin.isEnabled());
        agree.setChecked(true);
        assertTrue(begin.isEnabled());

        guide.findViewById(R.id.lblAgree).performClick();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("免责声明"));

        begin.performClick();
        assertFalse(app.getSharedPreferences("com.jd.onekey", Context.MODE_PRIVATE).getBoolean("First", true));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesToMainOnlyWithThePermissions() {
        app.getSharedPreferences("com.jd.onekey", Context.MODE_PRIVATE).edit().putBoolean("First", false).commit();
        GuideActivity refused = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals("请允许本软件...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        grantAll();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDialogClosesEveryScreen() {
        Activity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开网络连接（wifi或者数据连接）！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void mainListsFoldersAndOpensOneInFriendAlbum() throws Exception {
        grantAll();
        final String folder = makeAlbum("家居", "沙发");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("家居", ((TextView) row.findViewById(R.id.lblNick)).getText().toString());

        row.findViewById(R.id.lblAlbums).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendAlbum.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("AlbumType", 0));
        assertEquals(folder, opened.getStringExtra("Path"));
    }

    @Test
    public void addFolderThroughCreateFolderAndReload() throws Exception {
        grantAll();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null);
        int before = list.getAdapter().getCount();
        main.findViewById(R.id.lblAdd).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CreateFolder.class.getName(), started.getComponent().getClassName());

        CreateFolder create = Robolectric.buildActivity(CreateFolder.class, started).setup().get();
        create.findViewById(R.id.btnOk).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请输入相册名称"));
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.txtName)).setText("服装");
        create.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(new File(FileUtil.getFolder("albums"), "服装").isDirectory());

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == before + 1);
    }

    @Test
    public void deleteOneFolderAfterConfirmingThenAllButTheArchive() throws Exception {
        grantAll();
        final String kept = makeAlbum("家居", "沙发");
        final String deleted = makeAlbum("服装", "外套");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View row = null;
        for (int i = 0; i < 5; i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (deleted.equals(r.findViewById(R.id.lblDel).getTag())) row = r;
        }
        row.findViewById(R.id.lblDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "相册已删除！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(new File(deleted).exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(new File(kept).exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.lblDelAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(kept).exists());
        assertTrue(new File(FileUtil.getFolder("archive")).exists());
    }

    @Test
    public void todaysAlbumsRowDeletesTheAlbumsExportedToday() throws Exception {
        grantAll();
        File exported = new File(FileUtil.getFolder("export/好友"), String.valueOf(System.currentTimeMillis()));
        exported.mkdirs();
        AlbumUtil.writeDis(exported.getPath(), false, "今天的");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null);
        View today = list.getAdapter().getView(1, null, list);
        assertEquals("JdTodayAlbums", today.findViewById(R.id.lblDel).getTag());
        today.findViewById(R.id.lblDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !exported.exists());
    }

    @Test
    public void latestDownloadsRowCountsOpensAndDeletesTheAlbumsOfTheLastDownload() throws Exception {
        grantAll();
        ForwardHelper.accessService = null;
        FileUtil.deleteDir(new File(FileUtil.getFolder("export")));
        long now = System.currentTimeMillis();
        File earlier = new File(FileUtil.getFolder("export/好友"), String.valueOf(now - 3600000L));
        earlier.mkdirs();
        AlbumUtil.writeDis(earlier.getPath(), false, "上次的");
        earlier.setLastModified(now - 3600000L);
        RuntimeEnvironment.getApplication().getSharedPreferences(ForwardHelper.getAppPackage(), 0).edit()
                .putLong("LastDown", now - 60000L).commit();
        File latest = new File(FileUtil.getFolder("export/好友"), String.valueOf(now));
        latest.mkdirs();
        AlbumUtil.writeDis(latest.getPath(), false, "最新的");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lstFriend);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("最新下载的相册", ((TextView) row.findViewById(R.id.lblNick)).getText().toString());
        waitFor(() -> ((TextView) row.findViewById(R.id.lblAlbums)).getText().toString().startsWith("(1"));
        row.findViewById(R.id.lblAlbums).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        FriendAlbum album = Robolectric.buildActivity(FriendAlbum.class, opened).setup().get();
        ListView albums = album.findViewById(R.id.lstAlbum);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.findViewById(R.id.lblDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !latest.exists());
        assertTrue(earlier.exists());
    }

    @Test
    public void helpOpensTheAccessibilitySettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lblHelp).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
