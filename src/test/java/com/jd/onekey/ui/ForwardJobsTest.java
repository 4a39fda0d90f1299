package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.licensed;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;
import static com.google.android.accessibility.selecttospeak.SelectToSpeakServiceTest.node;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.onekey.R;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class ForwardJobsTest {
    private Context app;
    private String first, second;
    private FriendAlbum screen;
    private ListView list;
    private SelectToSpeakService service;

    private String album(String folder, String name, String text) throws Exception {
        File dir = new File(folder, name);
        dir.mkdirs();
        File picture = new File(dir, "pic0.jpg");
        picture.createNewFile();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        AlbumUtil.writePics(dir.getPath(), Arrays.asList(picture.getPath()));
        return dir.getPath();
    }

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + SelectToSpeakService.class.getName());
        service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        String folder = FileUtil.getFolder("albums/家居");
        first = album(folder, "1700000000000", "北欧沙发");
        second = album(folder, "1700000100000", "实木餐桌");
        screen = Robolectric.buildActivity(FriendAlbum.class, new Intent(app, FriendAlbum.class).putExtra("AlbumType", 1).putExtra("Path", folder)).setup().get();
        list = screen.findViewById(R.id.lstAlbum);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chk)).performClick();
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chk)).performClick();
    }

    @After
    public void hideFloatingControl() {
        ForwardHelper.updateFloatingView(false);
    }

    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendHandsTheSelectedAlbumsOldestFirstToTheServiceOnlyWithALicence() throws Exception {
        licensed(false);
        tap(R.id.lblSend);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("授权已到期"));
        assertFalse(service.isForwarding());

        licensed(true);
        tap(R.id.lblSend);
        waitFor(() -> service.isForwarding());
        assertEquals(1, ForwardHelper.getTransDestination());

        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo camera = AccessibilityNodeInfo.obtain();
        camera.setContentDescription("拍照分享");
        camera.setClickable(true);
        shadowOf(root).addChild(camera);
        shadowOf(service).setRootInActiveWindow(root);
        waitFor(() -> {
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
            return !shadowOf(camera).getPerformedActions().isEmpty();
        });
    }

    @Test
    public void douyinAsksForMusicThenHandsTheAlbumsToTheService() throws Exception {
        licensed(true);
        tap(R.id.lblSendDy);
        AlertDialog music = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(music).getTitle().toString());
        music.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isForwarding());
    }

    @Test
    public void halfAutomaticPostingReadiesOneAlbumPerPress() throws Exception {
        licensed(true);
        tap(R.id.lblHalfAuto);
        assertEquals("剩余2", ForwardHelper.floatingLabel);
        assertEquals(56, ForwardHelper.actionCode);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View floating = ScreenTestSupport.floatingControl(app);
        floating.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("剩余1", ForwardHelper.floatingLabel);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("实木餐桌", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(new File(FileUtil.getFolder("send")).list().length > 0);
        floating.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("剩余0", ForwardHelper.floatingLabel);
        floating.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相册已全部发完！", ShadowToast.getTextOfLatestToast());
    }

    private android.view.View floatingControl() {
        ForwardHelper.updateFloatingView(true);
        shadowOf(Looper.getMainLooper()).idle();
        return ScreenTestSupport.floatingControl(app);
    }

    @Test
    public void afterTheAlbumsForwardTheFloatingControlOffersTheSinglePostDialogAndCancelStopsIt() throws Exception {
        licensed(true);
        AccessibilityNodeInfo picture = AccessibilityNodeInfo.obtain();
        picture.setContentDescription("图片");
        picture.setClickable(true);
        AccessibilityNodeInfo post = AccessibilityNodeInfo.obtain();
        post.setBoundsInScreen(new android.graphics.Rect(0, 0, 1000, 10000));
        shadowOf(post).addChild(picture);
        AccessibilityNodeInfo listNode = AccessibilityNodeInfo.obtain();
        listNode.setClassName("android.widget.ListView");
        shadowOf(listNode).addChild(post);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(listNode);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("com.tencent.mm.plugin.sns.ui.SnsUserUI");
        service.onAccessibilityEvent(event);

        ForwardHelper.actionCode = 4;
        ForwardHelper.floatingLabel = "单个转发";
        floatingControl().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("单个", shadowOf(single).getTitle().toString());
        single.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertTrue(shadowOf(picture).getPerformedActions().isEmpty());
        assertFalse(service.isForwarding());
    }

    /** The WeChat screen in front, with these views. */
    private void show(AccessibilityNodeInfo... views) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo view : views) shadowOf(root).addChild(view);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
    }

    /** One album through Moments' publish screens; the 发表 button pressed. */
    private AccessibilityNodeInfo publishOnMoments() {
        show(node("android.widget.ImageButton", null, "拍照分享"));
        show(node("android.widget.TextView", "从相册选择", null));
        show(node("android.widget.CheckBox", null, null), node("android.widget.Button", "完成", null));
        AccessibilityNodeInfo publish = node("android.widget.Button", "发表", null);
        show(node("android.widget.EditText", null, null), publish);
        return publish;
    }

    /** Only the first album of the list stays ticked, and FriendAlbum's 转发 of it is chosen. */
    private void sendTheFirstAlbum(int button) {
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chk)).performClick();
        tap(button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toBothWeChatsTheAlbumGoesToWeChatThenToTheClone() throws Exception {
        licensed(true);
        ForwardHelper.setDoubleWx(true);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = SelectToSpeakService.WECHAT;
        shadowOf(app.getPackageManager()).installPackage(weChat);
        android.content.ComponentName launcher = new android.content.ComponentName(SelectToSpeakService.WECHAT, "com.tencent.mm.ui.LauncherUI");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf((android.os.UserManager) app.getSystemService(Context.USER_SERVICE)).addProfile(0, 999, "双开", 0);
        shadowOf((android.content.pm.LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addEnabledPackage(android.os.UserHandle.getUserHandleForUid(999 * 100000), SelectToSpeakService.WECHAT);

        sendTheFirstAlbum(R.id.lblSend);
        AlertDialog target = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择转发到微信还是分身", String.valueOf(shadowOf(target).getMessage()));
        target.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> service.isForwarding());
        assertEquals(2, ForwardHelper.shareMode);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(1, shadowOf(publishOnMoments()).getPerformedActions().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ForwardHelper.getBatchInterval()));
        assertTrue(service.isForwarding());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, shadowOf(publishOnMoments()).getPerformedActions().size());
        assertFalse(service.isForwarding());
    }

    @Test
    public void anAlbumSentToChannelsIsPostedThereWithChannelsOwnMusic() throws Exception {
        licensed(true);
        sendTheFirstAlbum(R.id.lblSendVedio);
        AlertDialog music = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择配乐模式", shadowOf(music).getTitle().toString());
        music.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.isForwarding());

        show(node("android.widget.TextView", "发现", null));
        AccessibilityNodeInfo channels = node("android.widget.TextView", "视频号", null);
        show(channels);
        assertEquals(1, shadowOf(channels).getPerformedActions().size());
        show(node("android.widget.TextView", "发表视频", null));
        show(node("android.widget.TextView", "从相册选择", null));
        show(node("android.widget.CheckBox", null, null), node("android.widget.Button", "下一步", null));
        AccessibilityNodeInfo tune = node("android.widget.TextView", "音乐", null);
        AccessibilityNodeInfo done = node("android.widget.Button", "完成", null);
        show(tune, done);
        show(tune, done);
        assertEquals(1, shadowOf(tune).getPerformedActions().size());
        assertEquals(1, shadowOf(done).getPerformedActions().size());
        AccessibilityNodeInfo text = node("android.widget.EditText", null, null);
        AccessibilityNodeInfo publish = node("android.widget.Button", "发表", null);
        show(text, publish);
        assertEquals("实木餐桌", shadowOf(text).getPerformedActionsWithArgs().get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(1, shadowOf(publish).getPerformedActions().size());
        assertTrue(AlbumUtil.getAlbum(new File(second)).isTransed());
    }

    @Test
    @SuppressWarnings("removal")
    public void aSecondBackWithinTwoSecondsClosesEveryScreenAndExits() {
        DlgPublish dialogScreen = Robolectric.buildActivity(DlgPublish.class).setup().get();
        dialogScreen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("再点击一次退出应用程序", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            dialogScreen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            org.junit.Assert.fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(screen.isFinishing());
        assertTrue(dialogScreen.isFinishing());
    }
}
