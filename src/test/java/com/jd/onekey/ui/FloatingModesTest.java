package com.jd.onekey.ui;

import static com.jd.onekey.ui.ScreenTestSupport.licensed;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.google.android.accessibility.selecttospeak.SelectToSpeakServiceTest.node;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.RadioButton;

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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.forward.ForwardHelper;

/** The four one-key modes chosen on OneKeyNew and run from the floating control over WeChat-shaped screens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingModesTest {
    static final String MOMENTS = "com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", FRIEND_ALBUM = "com.tencent.mm.plugin.sns.ui.SnsUserUI";
    private Context app;
    private SelectToSpeakService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ScreenTestSupport.forgetFloatingControl();
        service = Robolectric.setupService(SelectToSpeakService.class);
        ForwardHelper.accessService = service;
        ForwardHelper.expireStatus = 0;
        licensed(true);
    }

    @After
    public void tearDown() {
        ForwardHelper.updateFloatingView(false);
        ForwardHelper.accessService = null;
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OneKeyNew: the mode's radio, then the service button, which shows the floating control. */
    private OneKeyNew choose(int mode) {
        OneKeyNew screen = Robolectric.buildActivity(OneKeyNew.class).setup().get();
        tap(screen.findViewById(mode));
        tap(screen.findViewById(R.id.btnService));
        return screen;
    }

    private View floatingControl() {
        return ScreenTestSupport.floatingControl(app);
    }

    /** A post: its author, then its texts (a date such as 今天 among them), laid out from top down to bottom. */
    static AccessibilityNodeInfo post(int top, int bottom, String... texts) {
        AccessibilityNodeInfo post = node("android.widget.LinearLayout", null);
        post.setBoundsInScreen(new Rect(0, top, 300, bottom));
        for (String text : texts) shadowOf(post).addChild(node("android.widget.TextView", text));
        return post;
    }

    private void show(String activity, AccessibilityNodeInfo... posts) {
        show(service, activity, posts);
    }

    /** The WeChat screen in front: a list of posts. */
    static void show(SelectToSpeakService service, String activity, AccessibilityNodeInfo... posts) {
        AccessibilityNodeInfo list = node("android.widget.ListView", null);
        list.setScrollable(true);
        for (AccessibilityNodeInfo p : posts) shadowOf(list).addChild(p);
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        shadowOf(root).addChild(list);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(activity);
        service.onAccessibilityEvent(event);
    }

    static List<String> albumTexts(String author) {
        List<String> texts = new ArrayList<String>();
        File[] albums = new File(FileUtil.getFolder("export/" + author)).listFiles();
        if (albums != null) {
            java.util.Arrays.sort(albums);
            for (File album : albums) texts.add(AlbumUtil.getAlbumDes(album.getPath()));
        }
        return texts;
    }

    private static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("M月d日").format(calendar.getTime());
    }

    @Test
    public void singleDownloadsThePostLevelWithTheControlAndCopiesItsText() throws Exception {
        choose(R.id.rdoSingle);
        assertEquals(3, ForwardHelper.actionCode);
        int[] place = new int[2];
        floatingControl().getLocationOnScreen(place);
        int level = place[1] + floatingControl().getHeight() / 2;
        show(MOMENTS, post(level - 300, level - 10, "小张", "不是这个"), post(level - 10, level + 200, "小吴", "新到的北欧沙发"));

        tap(floatingControl());
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("单个", shadowOf(single).getTitle().toString());
        ((RadioButton) single.findViewById(R.id.rdoDown)).setChecked(true);
        single.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !albumTexts("小吴").isEmpty());
        assertEquals("[新到的北欧沙发]", albumTexts("小吴").toString());
        assertTrue(albumTexts("小张").isEmpty());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("新到的北欧沙发", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(service.isForwarding());
    }

    @Test
    public void batchOffersThePostsShownRefusesAnEmptyCountAndForwardsTheChosenOnes() throws Exception {
        choose(R.id.rdoBatch);
        show(FRIEND_ALBUM, post(0, 100, "小李", "今天", "第一条"), post(100, 200, "小李", "第二条"), post(200, 300, "小李", "昨天", "第三条"));

        tap(floatingControl());
        AlertDialog batch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("批量", shadowOf(batch).getTitle().toString());
        EditText count = batch.findViewById(R.id.txtCount);
        assertEquals("3", count.getText().toString());
        count.setText("0");
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("请输入要转发的数量"));

        // the dialog's WeChat (the current one), not the clone a screen chose before
        ForwardHelper.shareMode = 1;
        tap(floatingControl());
        batch = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) batch.findViewById(R.id.txtStart)).setText("2");
        ((EditText) batch.findViewById(R.id.txtCount)).setText("2");
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.isForwarding());
        assertEquals("[第二条, 第三条]", albumTexts("小李").toString());
        assertEquals(0, ForwardHelper.shareMode);
    }

    @Test
    public void batchWithTheStartEmptiedForwardsTheCountFromTheFirstPost() throws Exception {
        choose(R.id.rdoBatch);
        show(FRIEND_ALBUM, post(0, 100, "小王", "今天", "第一条"), post(100, 200, "小王", "第二条"), post(200, 300, "小王", "第三条"));
        tap(floatingControl());
        AlertDialog batch = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) batch.findViewById(R.id.txtStart)).setText("");
        ((EditText) batch.findViewById(R.id.txtCount)).setText("2");
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.isForwarding());
        assertEquals("[第一条, 第二条]", albumTexts("小王").toString());
    }

    @Test
    public void followForwardsTheFriendsPostsOfTodayThenOnlyTheNewOnes() throws Exception {
        choose(R.id.rdoFollow);
        AccessibilityNodeInfo yesterday = post(200, 300, "小赵", "昨天", "昨天的");
        show(FRIEND_ALBUM, post(0, 100, "小赵", "今天", "上午的"), post(100, 200, "小赵", "早上的"), yesterday);
        tap(floatingControl());
        assertTrue(service.isForwarding());
        assertEquals("[上午的, 早上的]", albumTexts("小赵").toString());

        service.cancelForward();
        show(FRIEND_ALBUM, post(0, 100, "小赵", "今天", "下午的"), post(100, 200, "小赵", "上午的"), post(200, 300, "小赵", "早上的"), yesterday);
        tap(floatingControl());
        assertEquals("[上午的, 早上的, 下午的]", albumTexts("小赵").toString());
    }

    @Test
    public void cloneDownloadsTheFriendsPostsOfTheSavedDatesDownTheAlbumAndForwardsNothing() throws Exception {
        OneKeyNew screen = choose(R.id.rdoClone);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        ((EditText) screen.findViewById(R.id.txtFrom)).setText(format.format(new Date(System.currentTimeMillis() - 3 * 86400000L)));
        ((EditText) screen.findViewById(R.id.txtTo)).setText(format.format(new Date(System.currentTimeMillis() - 86400000L)));
        tap(screen.findViewById(R.id.btnSaveTime));

        AccessibilityNodeInfo yesterday = post(100, 200, "小孙", "昨天", "昨天的");
        show(FRIEND_ALBUM, post(0, 100, "小孙", "今天", "今天的"), yesterday);
        tap(floatingControl());
        assertEquals("[昨天的]", albumTexts("小孙").toString());

        show(FRIEND_ALBUM, yesterday, post(200, 300, "小孙", day(2), "前天的"), post(300, 400, "小孙", day(10), "太早的"));
        assertEquals("[昨天的, 前天的]", albumTexts("小孙").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已下载2个朋友圈", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isForwarding());
    }
}
