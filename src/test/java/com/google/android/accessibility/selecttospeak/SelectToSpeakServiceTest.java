package com.google.android.accessibility.selecttospeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.forward.ForwardHelper;

@RunWith(RobolectricTestRunner.class)
public class SelectToSpeakServiceTest {
    private SelectToSpeakService service;

    @Before
    public void setUp() {
        ForwardHelper.appContext = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(SelectToSpeakService.class);
    }

    public static AccessibilityNodeInfo node(String className, String text, String description) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setContentDescription(description);
        node.setClickable(true);
        return node;
    }

    /** A clickable view without a description. */
    public static AccessibilityNodeInfo node(String className, String text) {
        return node(className, text, null);
    }

    public static AccessibilityNodeInfo screen(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setClassName("android.widget.FrameLayout");
        for (AccessibilityNodeInfo child : children) shadowOf(root).addChild(child);
        return root;
    }

    private void show(String activity, AccessibilityNodeInfo root) {
        show(service, activity, root);
    }

    /** The WeChat screen in front of the service. */
    public static void show(SelectToSpeakService service, String activity, AccessibilityNodeInfo root) {
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(activity);
        service.onAccessibilityEvent(event);
    }

    private String album(String text, int pictures) throws Exception {
        File dir = new File(FileUtil.getFolder("albums/家居"), String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        AlbumUtil.writeDis(dir.getPath(), false, text);
        String[] paths = new String[pictures];
        for (int i = 0; i < pictures; i++) {
            paths[i] = new File(dir, "pic" + i + ".jpg").getPath();
            new File(paths[i]).createNewFile();
        }
        AlbumUtil.writePics(dir.getPath(), Arrays.asList(paths));
        return dir.getPath();
    }

    @Test
    public void forwardsAnAlbumThroughWeChatsPublishScreens() throws Exception {
        String album = album("北欧沙发", 2);
        service.setForwarding(true);
        service.forwardAlbums(Collections.singletonList(album));

        AccessibilityNodeInfo discover = node("android.widget.TextView", "发现", null);
        show("com.tencent.mm.ui.LauncherUI", screen(discover));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(discover).getPerformedActions());

        AccessibilityNodeInfo camera = node("android.widget.ImageButton", null, "拍照分享");
        show("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", screen(camera));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(camera).getPerformedActions());

        AccessibilityNodeInfo fromAlbum = node("android.widget.TextView", "从相册选择", null);
        show("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", screen(node("android.widget.TextView", "拍摄", null), fromAlbum));
        assertEquals(1, shadowOf(fromAlbum).getPerformedActions().size());

        AccessibilityNodeInfo[] boxes = {node("android.widget.CheckBox", null, null), node("android.widget.CheckBox", null, null), node("android.widget.CheckBox", null, null)};
        AccessibilityNodeInfo done = node("android.widget.Button", "完成(2/9)", null);
        show("com.tencent.mm.plugin.gallery.ui.AlbumPreviewUI", screen(boxes[0], boxes[1], boxes[2], done));
        assertEquals(1, shadowOf(boxes[0]).getPerformedActions().size());
        assertEquals(1, shadowOf(boxes[1]).getPerformedActions().size());
        assertTrue(shadowOf(boxes[2]).getPerformedActions().isEmpty());
        assertEquals(1, shadowOf(done).getPerformedActions().size());

        AccessibilityNodeInfo text = node("android.widget.EditText", null, null);
        AccessibilityNodeInfo publish = node("android.widget.Button", "发表", null);
        show("com.tencent.mm.plugin.sns.ui.SnsUploadUI", screen(text, publish));
        assertEquals("北欧沙发", shadowOf(text).getPerformedActionsWithArgs().get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(1, shadowOf(publish).getPerformedActions().size());
        assertTrue(AlbumUtil.getAlbum(new File(album)).isTransed());
        assertFalse(service.isForwarding());
    }

    @Test
    public void aTextAlbumInEditModeStopsAtThePostForTheUser() throws Exception {
        ForwardHelper.setTranMode(2);
        String album = album("只有文字", 0);
        service.setForwarding(true);
        service.forwardAlbums(Collections.singletonList(album));

        AccessibilityNodeInfo camera = node("android.widget.ImageButton", null, "拍照分享");
        show("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", screen(camera));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_LONG_CLICK), shadowOf(camera).getPerformedActions());

        AccessibilityNodeInfo text = node("android.widget.EditText", null, null);
        AccessibilityNodeInfo publish = node("android.widget.Button", "发表", null);
        show("com.tencent.mm.plugin.sns.ui.SnsUploadUI", screen(text, publish));
        assertEquals(1, shadowOf(text).getPerformedActions().size());
        assertTrue(shadowOf(publish).getPerformedActions().isEmpty());
        assertFalse(service.isForwarding());
        assertFalse(AlbumUtil.getAlbum(new File(album)).isTransed());
    }

    @Test
    public void postsAnAlbumOnDouyinWithItsSuggestedMusic() throws Exception {
        String album = album("抖音的", 1);
        service.sendToDouyin(Collections.singletonList(album), true);

        AccessibilityNodeInfo plus = node("android.widget.ImageView", null, "拍摄");
        show("com.ss.android.ugc.aweme.main.MainActivity", screen(plus));
        AccessibilityNodeInfo gallery = node("android.widget.TextView", "相册", null);
        show("com.ss.android.ugc.aweme.shortvideo.ui.VideoRecordNewActivity", screen(gallery));
        AccessibilityNodeInfo box = node("android.widget.CheckBox", null, null);
        AccessibilityNodeInfo next = node("android.widget.Button", "下一步", null);
        show("com.ss.android.ugc.aweme.mediachoose.MediaChooseActivity", screen(box, next));
        AccessibilityNodeInfo music = node("android.widget.TextView", "选择音乐", null);
        AccessibilityNodeInfo editNext = node("android.widget.Button", "下一步", null);
        AccessibilityNodeInfo editScreen = screen(music, editNext);
        show("com.ss.android.ugc.aweme.shortvideo.edit.VEVideoPublishEditActivity", editScreen);
        show("com.ss.android.ugc.aweme.shortvideo.edit.VEVideoPublishEditActivity", editScreen);
        assertEquals(1, shadowOf(music).getPerformedActions().size());
        assertEquals(1, shadowOf(editNext).getPerformedActions().size());

        AccessibilityNodeInfo text = node("android.widget.EditText", null, null);
        AccessibilityNodeInfo publish = node("android.widget.Button", "发布", null);
        show("com.ss.android.ugc.aweme.shortvideo.ui.VideoPublishActivity", screen(text, publish));
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(shadowOf(plus).getPerformedActions().size(),
                shadowOf(gallery).getPerformedActions().size(), shadowOf(box).getPerformedActions().size(), shadowOf(publish).getPerformedActions().size()));
        assertTrue(AlbumUtil.getAlbum(new File(album)).isTransed());
    }

    @Test
    public void copiesTheChosenPostsOfTheTimelineWithTheirPicturesInDownloadOnlyMode() throws Exception {
        ForwardHelper.setTranMode(3);
        AccessibilityNodeInfo picture = node("android.widget.ImageView", null, "图片");
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        AccessibilityNodeInfo first = screen(node("android.widget.TextView", "小王", null), node("android.widget.TextView", "新到的北欧沙发", null), picture);
        AccessibilityNodeInfo second = screen(node("android.widget.TextView", "小李", null), node("android.widget.TextView", "只有文字的朋友圈", null));
        AccessibilityNodeInfo skipped = screen(node("android.widget.TextView", "小张", null), node("android.widget.TextView", "不转发这个", null));
        shadowOf(list).addChild(skipped);
        shadowOf(list).addChild(first);
        shadowOf(list).addChild(second);
        AccessibilityNodeInfo timeline = screen(list);
        shadowOf(service).setRootInActiveWindow(timeline);
        service.forwardRange(1, 2);
        assertEquals(1, shadowOf(picture).getPerformedActions().size());

        AccessibilityNodeInfo image = node("android.widget.ImageView", null, null);
        show("com.tencent.mm.plugin.sns.ui.SnsGalleryUI", screen(image));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_LONG_CLICK), shadowOf(image).getPerformedActions());
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "WeiXin/mmexport1.jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        AccessibilityNodeInfo save = node("android.widget.TextView", "保存图片", null);
        show("com.tencent.mm.plugin.sns.ui.SnsGalleryUI", screen(save));
        assertEquals(1, shadowOf(save).getPerformedActions().size());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        show("com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", timeline);
        File[] wang = new File(FileUtil.getFolder("export/小王")).listFiles();
        assertEquals(1, wang.length);
        assertEquals("新到的北欧沙发", AlbumUtil.getAlbumDes(wang[0].getPath()));
        assertEquals(1, AlbumUtil.getAlbumItemPics(wang[0].getPath()).size());
        File[] li = new File(FileUtil.getFolder("export/小李")).listFiles();
        assertEquals("只有文字的朋友圈", AlbumUtil.getAlbumDes(li[0].getPath()));
        assertFalse(new File(FileUtil.getConfigFolder(), "export/小张").exists());
        assertFalse(service.isForwarding());
    }

    /** A screen with a list whose items show the names. */
    private static AccessibilityNodeInfo listing(String... names) {
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        for (String name : names) shadowOf(list).addChild(screen(node("android.widget.TextView", name, null)));
        return screen(list);
    }

    @Test
    public void readsTheLabelsOfTheCurrentAccountAndTheirMembersOnlyFromTheLabelScreens() {
        ForwardHelper.currentAccount = "主号";
        service.startReading(true);
        AccessibilityNodeInfo contacts = node("android.widget.TextView", "通讯录", null);
        show("com.tencent.mm.ui.LauncherUI", screen(contacts));
        assertEquals(1, shadowOf(contacts).getPerformedActions().size());
        AccessibilityNodeInfo labels = node("android.widget.TextView", "标签", null);
        show("com.tencent.mm.ui.LauncherUI", screen(node("android.widget.TextView", "群聊", null), labels));
        assertEquals(1, shadowOf(labels).getPerformedActions().size());
        // the contacts list still in front is no list of labels
        show("com.tencent.mm.ui.LauncherUI", listing("新的朋友", "张三", "李四"));
        assertTrue(app.forward.LimitStore.loadList("Labels.txt").isEmpty());

        AccessibilityNodeInfo labelList = listing("客户", "同事");
        show("com.tencent.mm.plugin.label.ui.ContactLabelManagerUI", labelList);
        assertEquals(Arrays.asList("客户", "同事"), app.forward.LimitStore.loadList("Labels.txt"));
        show("com.tencent.mm.plugin.label.ui.ContactLabelEditUI", listing("张三", "李四"));
        show("com.tencent.mm.plugin.label.ui.ContactLabelManagerUI", labelList);
        show("com.tencent.mm.plugin.label.ui.ContactLabelEditUI", listing("王五"));
        show("com.tencent.mm.plugin.label.ui.ContactLabelManagerUI", labelList);
        assertEquals(2, shadowOf(service).getGlobalActionsPerformed().size());
        assertEquals(Arrays.asList("王五"), ForwardHelper.loadLabelMembers().get("同事"));
        assertTrue(ForwardHelper.getGroups("主号", false).isEmpty());

        // another account's labels keep 主号's members
        ForwardHelper.currentAccount = "副号";
        service.startReading(true);
        show("com.tencent.mm.ui.LauncherUI", screen(node("android.widget.TextView", "标签", null)));
        AccessibilityNodeInfo otherLabels = listing("家人");
        show("com.tencent.mm.plugin.label.ui.ContactLabelManagerUI", otherLabels);
        show("com.tencent.mm.plugin.label.ui.ContactLabelEditUI", listing("妈妈"));
        show("com.tencent.mm.plugin.label.ui.ContactLabelManagerUI", otherLabels);
        assertEquals(Arrays.asList("妈妈"), ForwardHelper.loadLabelMembers().get("家人"));
        ForwardHelper.currentAccount = "主号";
        assertEquals(Arrays.asList("王五"), ForwardHelper.loadLabelMembers().get("同事"));

        android.widget.ListView members = org.robolectric.Robolectric.buildActivity(com.jd.onekey.ui.SelGrpMem.class,
                new android.content.Intent().putExtra("SelType", "Members")).setup().get().findViewById(com.jd.onekey.R.id.lst);
        assertEquals(3, members.getAdapter().getCount());
    }

    @Test
    public void followsEachFriendsPostsOfTodayIntoAlbumsWhenOnlyDownloading() {
        com.jd.cls.FollowFriend friend = new com.jd.cls.FollowFriend(), next = new com.jd.cls.FollowFriend();
        friend.WxId = "wang123";
        friend.Nick = "小王";
        next.WxId = "li456";
        next.Nick = "小李";
        service.startFollow(Arrays.asList(friend, next), true);
        AccessibilityNodeInfo search = node("android.widget.ImageView", null, "搜索");
        show("com.tencent.mm.ui.LauncherUI", screen(search));
        assertEquals(1, shadowOf(search).getPerformedActions().size());
        AccessibilityNodeInfo input = node("android.widget.EditText", null, null);
        show("com.tencent.mm.plugin.fts.ui.FTSMainUI", screen(input));
        assertEquals("wang123", shadowOf(input).getPerformedActionsWithArgs().get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        AccessibilityNodeInfo result = node("android.widget.TextView", "小王", null);
        show("com.tencent.mm.plugin.fts.ui.FTSMainUI", screen(result));
        AccessibilityNodeInfo moments = node("android.widget.TextView", "朋友圈", null);
        show("com.tencent.mm.plugin.profile.ui.ContactInfoUI", screen(moments));
        assertEquals(1, shadowOf(moments).getPerformedActions().size());

        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        shadowOf(list).addChild(screen(node("android.widget.TextView", "小王", null), node("android.widget.TextView", "今天", null), node("android.widget.TextView", "今天上新", null)));
        shadowOf(list).addChild(screen(node("android.widget.TextView", "小王", null), node("android.widget.TextView", "昨天", null), node("android.widget.TextView", "昨天的", null)));
        show("com.tencent.mm.plugin.sns.ui.SnsUserUI", screen(list));
        File[] albums = new File(FileUtil.getFolder("export/小王")).listFiles();
        assertEquals(1, albums.length);
        assertEquals("今天上新", AlbumUtil.getAlbumDes(albums[0].getPath()));

        // the next friend: back from the first one's album to WeChat's search
        show("com.tencent.mm.plugin.sns.ui.SnsUserUI", screen(list));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        AccessibilityNodeInfo searchAgain = node("android.widget.ImageView", null, "搜索");
        show("com.tencent.mm.ui.LauncherUI", screen(searchAgain));
        assertEquals(1, shadowOf(searchAgain).getPerformedActions().size());
        assertFalse(service.isForwarding());
    }

    @Test
    public void autoChatGreetsTheListedConversationsButTheExcludedOnes() {
        ForwardHelper.setTalkExclude("客户, 工作群");
        service.grow();
        AccessibilityNodeInfo chats = node("android.widget.TextView", "微信", null);
        show("com.tencent.mm.ui.LauncherUI", screen(chats));
        assertEquals(1, shadowOf(chats).getPerformedActions().size());

        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        AccessibilityNodeInfo excluded = node("android.widget.TextView", "客户老李", null);
        AccessibilityNodeInfo wang = node("android.widget.TextView", "小王", null);
        shadowOf(list).addChild(screen(excluded, node("android.widget.TextView", "在吗", null)));
        shadowOf(list).addChild(screen(wang));
        AccessibilityNodeInfo chatList = screen(list, node("android.widget.TextView", "通讯录", null));
        show("com.tencent.mm.ui.LauncherUI", chatList);
        AccessibilityNodeInfo input = node("android.widget.EditText", null, null);
        AccessibilityNodeInfo send = node("android.widget.Button", "发送", null);
        show("com.tencent.mm.ui.chatting.ChattingUI", screen(input, send));
        assertEquals("你好！", shadowOf(input).getPerformedActionsWithArgs().get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(1, shadowOf(send).getPerformedActions().size());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        show("com.tencent.mm.ui.LauncherUI", chatList);
        assertTrue(shadowOf(excluded).getPerformedActions().isEmpty());
        assertEquals(1, shadowOf(wang).getPerformedActions().size());
    }
}
