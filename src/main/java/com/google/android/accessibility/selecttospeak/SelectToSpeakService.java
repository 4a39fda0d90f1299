package com.google.android.accessibility.selecttospeak;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jd.cls.FollowFriend;
import com.jd.cls.MassSet;
import com.jd.pub.Constant;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.forward.ForwardHelper;
import app.forward.LimitStore;
import app.forward.MassSelectDialog;

/**
 * The app's accessibility service: it forwards albums by driving WeChat's screens. Each album is
 * published through WeChat's own steps: Discover → Moments → camera → "从相册选择" → tick its
 * pictures → "完成" → the text → "发表".
 */
public class SelectToSpeakService extends AccessibilityService {
    public static final String WECHAT = "com.tencent.mm";
    public static final String DOUYIN = "com.ss.android.ugc.aweme";
    /** The run forwards the albums received from the cloud. */
    public static boolean forwardingReceived;
    /** The WeChat screen in front. */
    public String activityName = "";
    private boolean forwarding;
    private final List<String> albums = new ArrayList<String>();
    private int next;
    /** Where the current album is in its publishing: open Moments, pick pictures, publish. */
    private int step;
    private static final int STEP_TIMELINE = 0, STEP_MENU = 1, STEP_PICK = 2, STEP_UPLOAD = 3, STEP_DONE = 4;
    /** Where the queued albums go: Moments, or Douyin; the clone WeChat, and after WeChat the clone too. */
    private boolean toDouyin;
    private boolean toClone, bothWeChats;
    /** The albums go to Channels (视频号) instead of Moments. */
    private boolean toChannels;
    private boolean withMusic;
    private boolean musicChosen;
    /** Reading the WeChat labels (true) or groups (false) of ForwardHelper.currentAccount into LimitStore's Labels.txt / Groups.txt. */
    private boolean readingLabels;
    private boolean reading;
    private boolean readingOpened;
    /** Reading the labels' members: the labels, the one whose members are read next, its screen is open, the members read. */
    private final List<String> labelNames = new ArrayList<String>();
    private int labelIndex;
    private boolean labelOpen;
    private final Hashtable<String, List<String>> labelMembers = new Hashtable<String, List<String>>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Kind of post in front: 0 text and pictures, 4 a Channels video, 6 a web link. */
    public int postType;
    /** Sharing the Channels video in front to Moments. */
    private boolean sharingVideo;
    /** Copying the posts of the screen in front: which, how far, and the albums made from them. */
    private boolean copying;
    private int copyPost, copyEnd, copyPicture;
    private boolean pictureOpen;
    private final List<String> copied = new ArrayList<String>();
    /** Following friends' Moments: the friends, which one, where it is, and whether to forward after. */
    private boolean following, followOnlyDownload;
    private final List<FollowFriend> followQueue = new ArrayList<FollowFriend>();
    private int followIndex, followStep;
    /** Cloning a friend's album: the dates it takes (ms), and the posts already copied. */
    private boolean cloning;
    private long cloneFrom, cloneTo;
    private final Set<String> cloneSeen = new HashSet<String>();
    /** Auto chat: the chat list's conversations greeted one by one, where it is, and the names already done. */
    private boolean talking;
    private int talkStep;
    private final List<String> talked = new ArrayList<String>();
    /**
     * Mass sending or adding friends: the operation (Constant.OpType; OPNONE when none runs), its step, the screens
     * leading to its list, the settings, the group sent next, the names done, the letter and the ticked of the list.
     */
    private int massOp = Constant.OpType.OPNONE;
    private int massStep, massGroup, massTicked;
    private String[] massPath;
    private MassSet massSet;
    private final List<String> massDone = new ArrayList<String>();
    private String massLetter, massLastNick, massLastLetter;
    private boolean massStarted, massAtEnd;
    /** Going back to the top of the list first; the screen an action was taken on, not acted on again; the automatic selection's picker. */
    private boolean massRewind;
    private String massActedOn = "", massPicker = "";

    @Override
    protected void onServiceConnected() {
        ForwardHelper.accessService = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ForwardHelper.accessService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getClassName() != null) {
            activityName = event.getClassName().toString();
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return;
        if (reading) readStep(root);
        else if (sharingVideo) videoStep(root);
        else if (talking) talkStep(root);
        else if (massOp != Constant.OpType.OPNONE) massStep(root);
        else if (copying) copyStep(root);
        else if (following) followStep(root);
        else if (cloning) cloneStep(root);
        else if (forwarding && next < albums.size()) {
            if (ForwardHelper.stopRequested) stopForward();
            else if (toDouyin) douyinStep(root);
            else if (toChannels) channelsStep(root);
            else publishStep(root);
        }
    }

    @Override
    public void onInterrupt() {
    }

    public boolean isForwarding() {
        return forwarding;
    }

    public void setForwarding(boolean on) {
        forwarding = on;
    }

    /** Queues the album folders to forward, in order, and opens WeChat for the first. */
    public void forwardAlbums(List<String> paths) {
        albums.clear();
        albums.addAll(paths);
        toDouyin = false;
        toClone = ForwardHelper.shareMode == 1;
        bothWeChats = ForwardHelper.shareMode == 2;
        toChannels = ForwardHelper.getTransDestination() == 2;
        next = 0;
        startAlbum();
    }

    /** Queues the album folders to post on Douyin, with or without music chosen by Douyin. */
    public void sendToDouyin(List<String> paths, boolean music) {
        albums.clear();
        albums.addAll(paths);
        toDouyin = true;
        toClone = false;
        bothWeChats = false;
        withMusic = music;
        next = 0;
        forwarding = true;
        startAlbum();
    }

    /** Brings WeChat to the front. */
    private void openWeChat() {
        openApp(WECHAT);
    }

    /** Brings the app to the front. */
    private void openApp(String pkg) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Auto chat (the old main screen's grow): opens WeChat and greets the conversations of its chat list. */
    public void grow() {
        ForwardHelper.setStopState();
        talked.clear();
        talkStep = STEP_TIMELINE;
        talking = true;
        openWeChat();
    }

    /**
     * One step of the auto chat: the "微信" tab, then the first conversation not yet done whose name has
     * none of the excluded words (ForwardHelper.getTalkExclude, comma separated) is opened, the greeting
     * typed and sent, and back to the list. The run ends after the last conversation listed.
     */
    void talkStep(AccessibilityNodeInfo root) {
        if (ForwardHelper.stopRequested) {
            talking = false;
        } else if (talkStep == STEP_TIMELINE) {
            if (click(findByText(root, "微信"))) talkStep = STEP_MENU;
        } else if (talkStep == STEP_PICK) {
            String greeting = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE).getString("HelloText", "你好！");
            if (setText(root, greeting) && click(findByText(root, "发送"))) {
                talkStep = STEP_MENU;
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        } else if (findByText(root, "通讯录") != null) {
            // The chat list (its tab bar shows): the chat screen left behind has none.
            for (AccessibilityNodeInfo item : posts(root)) {
                AccessibilityNodeInfo first = firstText(item);
                if (first == null) continue;
                String name = first.getText().toString();
                if (talked.contains(name)) continue;
                talked.add(name);
                boolean excluded = false;
                for (String word : ForwardHelper.getTalkExclude().split("[,，]")) {
                    if (!word.trim().isEmpty() && name.contains(word.trim())) excluded = true;
                }
                if (!excluded && click(first)) {
                    talkStep = STEP_PICK;
                    return;
                }
            }
            talking = false;
            ForwardHelper.showToast("自动聊天已完成");
        }
    }

    /**
     * Starts a mass send (OPMASSGROUP: MassGroup's message to each picked group; OPMASSPERSON: to friends through the
     * mass-send assistant) or adding friends (OPADDFRIEND1: the phone contacts WeChat offers; OPADDFRIEND2: accepting
     * the new friends' requests), and opens WeChat. The floating control stops it.
     */
    public void startMass(int op) {
        ForwardHelper.setStopState();
        massOp = op;
        massStep = 0;
        massGroup = 0;
        massTicked = 0;
        massDone.clear();
        massLetter = "";
        massLastNick = "";
        massAtEnd = false;
        massRewind = false;
        massActedOn = "";
        massSet = MassSelectDialog.loadConfig(op == Constant.OpType.OPMASSGROUP, op == Constant.OpType.OPMASSAUTOSEL);
        massStarted = massSet.lastNick.isEmpty() && massSet.lastChar == '☆';
        if (op == Constant.OpType.OPMASSPERSON) massPath = new String[]{"我", "设置", "通用", "辅助功能", "群发助手", "开始群发", "新建群发"};
        else if (op == Constant.OpType.OPADDFRIEND1) massPath = new String[]{"通讯录", "新的朋友", "添加手机联系人"};
        else massPath = new String[]{"通讯录", "新的朋友"};
        if (op != Constant.OpType.OPMASSAUTOSEL) openWeChat();
    }

    /**
     * The automatic selection (MassSelectDialog's settings, MassSet1.txt): ticks the people of the WeChat picker in
     * front (slot 1 the mass-send assistant, 2 a new group's picker, 3 the contact picker), at most its maximum.
     */
    public void autoSelect(int slot) {
        startMass(Constant.OpType.OPMASSAUTOSEL);
        massPicker = activityName;
        massSet.max = Math.min(massSet.max, ForwardHelper.maxForSlot(String.valueOf(slot)));
        handler.post(new Runnable() {
            public void run() {
                AccessibilityNodeInfo root = getRootInActiveWindow();
                if (root != null && massOp == Constant.OpType.OPMASSAUTOSEL) massStep(root);
            }
        });
    }

    public boolean isMassRunning() {
        return massOp != Constant.OpType.OPNONE;
    }

    void massStep(AccessibilityNodeInfo root) {
        String list = massOp == Constant.OpType.OPMASSPERSON ? Constant.SpCode.UI_MASSASSITANT
                : massOp == Constant.OpType.OPADDFRIEND1 ? Constant.SpCode.UI_MOBILEFRIEND1
                : massOp == Constant.OpType.OPMASSAUTOSEL ? massPicker : Constant.SpCode.UI_MOBILEFRIEND2;
        if (ForwardHelper.stopRequested) {
            massEnd("已停止");
            return;
        }
        // One action a screen: what it raises is not acted on before another screen is in front.
        if (activityName.equals(massActedOn)) return;
        massActedOn = "";
        if (massOp == Constant.OpType.OPMASSGROUP) {
            groupStep(root);
        } else if (activityName.equals(list)) {
            massStep = 0;
            if (massOp == Constant.OpType.OPMASSPERSON || massOp == Constant.OpType.OPMASSAUTOSEL) tickStep(root);
            else addStep(root);
        } else if (massStep == 1) {
            // After the list: the mass send's message, or the friend request's confirmation.
            if (massOp == Constant.OpType.OPMASSPERSON) {
                if (setText(root, massSet.des) && click(findByText(root, "发送"))) massSent("已群发");
            } else if (click(findByText(root, massOp == Constant.OpType.OPADDFRIEND1 ? "发送" : "完成"))) {
                // An accepted friend's page follows 完成: back from it to the requests.
                massStep = massOp == Constant.OpType.OPADDFRIEND1 ? 0 : 2;
                massActedOn = activityName;
            }
        } else if (massStep == 2) {
            back();
        } else if (massOp != Constant.OpType.OPMASSAUTOSEL) {
            // On the way to the list: the furthest of its screens' buttons in front.
            for (int i = massPath.length - 1; i >= 0; i--) {
                if (click(findExact(root, massPath[i]))) return;
            }
        }
    }

    /** BACK, once on the screen in front. */
    private void back() {
        performGlobalAction(GLOBAL_ACTION_BACK);
        massActedOn = activityName;
    }

    /**
     * One group after the other: 搜索 → its name → the group → the message → 发送, then back to WeChat's main screen. A
     * group the search doesn't show is left out.
     */
    private void groupStep(AccessibilityNodeInfo root) {
        String group = massSet.groups.get(massGroup);
        if (massStep == 0) {
            if (click(findByDescription(root, "搜索"))) massStep = 1;
            else back();
        } else if (massStep == 1) {
            if (!setText(root, group)) return;
            massStep = 2;
            final int searched = massGroup;
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (massOp == Constant.OpType.OPMASSGROUP && massGroup == searched && massStep == 2) nextGroup();
                }
            }, 3000);
        } else if (massStep == 2) {
            if (!click(findExact(root, group))) return;
            massStep = 3;
            massActedOn = activityName;
        } else if (setText(root, massSet.des) && click(findByText(root, "发送"))) {
            massTicked++;
            nextGroup();
        }
    }

    private void nextGroup() {
        massStep = 0;
        if (++massGroup >= massSet.groups.size()) massEnd("已群发" + massTicked + "个群");
        else back();
    }

    /**
     * Whether one of MassSelectDialog's rules leaves the name out: "排除：包含（w）的好友" (contains w), "排除：以（w）开始的好友"
     * (starts with it) or "排除：以（w）结尾的好友" (ends with it).
     */
    static boolean excluded(String name, List<String> rules) {
        for (String rule : rules) {
            String word = rule.substring(rule.indexOf('（') + 1, rule.lastIndexOf('）'));
            if (rule.startsWith("排除：包含") ? name.contains(word) : rule.endsWith("开始的好友") ? name.startsWith(word) : name.endsWith(word)) return true;
        }
        return false;
    }

    /**
     * Ticks friends on the list in front, after where the last run stopped (MassSet lastNick under its letter lastChar,
     * or the first friend of the letter lastChar; '☆' names no letter), all of them or the members of the picked labels,
     * but those that MassSelectDialog's rules leave out, at most max; then 下一步 (the automatic selection leaves that to
     * the user). The list is scrolled on to its end. A mass send that finds nobody to tick after the stopped-at friend
     * (the list's last, or no longer listed) starts again from the top of the list.
     */
    private void tickStep(AccessibilityNodeInfo root) {
        if (massRewind && scroll(root, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)) return;
        massRewind = false;
        List<String> rules = MassSelectDialog.loadConfig(false, true).filters;
        List<String> members = new ArrayList<String>();
        Hashtable<String, List<String>> stored = ForwardHelper.loadLabelMembers();
        for (String label : massSet.labels) {
            if (stored.get(label) != null) members.addAll(stored.get(label));
        }
        for (AccessibilityNodeInfo item : posts(root)) {
            AccessibilityNodeInfo first = firstText(item);
            if (first == null) continue;
            String name = first.getText().toString();
            if (name.matches("[A-Z#]")) {
                // A letter of the address book heads the friends below it.
                massLetter = name;
                if (massSet.lastNick.isEmpty() && letterOrder(name) >= letterOrder(String.valueOf(massSet.lastChar))) massStarted = true;
                continue;
            }
            if (massDone.contains(name)) continue;
            massDone.add(name);
            if (!massStarted) {
                massStarted = name.equals(massSet.lastNick) && (massSet.lastChar == '☆' || massLetter.equals(String.valueOf(massSet.lastChar)));
                continue;
            }
            boolean skip = massSet.selMode == 2 && !members.contains(name);
            if (skip || excluded(name, rules) || !click(first)) continue;
            massLastNick = name;
            massLastLetter = massLetter;
            if (++massTicked >= massSet.max) break;
        }
        if (massTicked < massSet.max && scroll(root, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) return;
        if (massTicked == 0 && massOp == Constant.OpType.OPMASSPERSON && !massSet.lastNick.isEmpty()) {
            massSet.lastNick = "";
            massStarted = massSet.lastChar == '☆';
            massDone.clear();
            massLetter = "";
            massRewind = true;
            tickStep(root);
            return;
        }
        massAtEnd = massTicked < massSet.max;
        if (massTicked == 0) massEnd(massOp == Constant.OpType.OPMASSAUTOSEL ? "没有要选的好友" : "没有要群发的好友");
        else if (massOp == Constant.OpType.OPMASSAUTOSEL) massSent("已选择");
        else if (click(findByText(root, "下一步"))) {
            massStep = 1;
            massActedOn = activityName;
        }
    }

    /** Sent (or selected): where it stopped is kept for the next run (from the start again after the list's end). */
    private void massSent(String done) {
        massSet.lastNick = massAtEnd ? "" : massLastNick;
        if (!massAtEnd && massLastLetter.length() == 1) massSet.lastChar = massLastLetter.charAt(0);
        MassSelectDialog.saveConfig(massSet);
        massEnd(done + massTicked + "人" + (massAtEnd ? "，已到通讯录末尾" : ""));
    }

    /** Where a letter of the address book comes: A to Z, then #. */
    private static int letterOrder(String letter) {
        return letter.equals("#") ? 'Z' + 1 : letter.charAt(0);
    }

    /** The next friend of the list not done yet: its 添加 (phone contacts) or 接受 (new friends) is pressed. */
    private void addStep(AccessibilityNodeInfo root) {
        String button = massOp == Constant.OpType.OPADDFRIEND1 ? "添加" : "接受";
        for (AccessibilityNodeInfo item : posts(root)) {
            AccessibilityNodeInfo first = firstText(item);
            if (first == null || massDone.contains(first.getText().toString())) continue;
            if (click(findExact(item, button))) {
                massDone.add(first.getText().toString());
                massStep = 1;
                massActedOn = activityName;
                return;
            }
        }
        if (!scroll(root, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) massEnd("已添加" + massDone.size() + "个好友");
    }

    private void massEnd(String message) {
        massOp = Constant.OpType.OPNONE;
        ForwardHelper.showToast(message);
        ForwardHelper.updateFloatingView(true);
    }

    /** Scrolls the list in front on (ACTION_SCROLL_FORWARD) or back; false at its end. */
    private static boolean scroll(AccessibilityNodeInfo root, int action) {
        List<AccessibilityNodeInfo> lists = new ArrayList<AccessibilityNodeInfo>();
        findByClass(root, "android.widget.ListView", lists);
        findByClass(root, "androidx.recyclerview.widget.RecyclerView", lists);
        return !lists.isEmpty() && lists.get(0).performAction(action);
    }

    /** The view whose whole text is this one. */
    private static AccessibilityNodeInfo findExact(AccessibilityNodeInfo node, String text) {
        if (node == null) return null;
        if (text.contentEquals(node.getText() == null ? "" : node.getText()) && !"android.widget.EditText".contentEquals(String.valueOf(node.getClassName()))) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findExact(node.getChild(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Ends the run: the queue is dropped. */
    public void stopForward() {
        forwarding = false;
        albums.clear();
        ForwardHelper.stopRequested = true;
    }

    /** Drops the pending run, as the floating control's cancel asks. */
    public void cancelForward() {
        forwarding = false;
        copying = false;
        cloning = false;
        following = false;
        sharingVideo = false;
        albums.clear();
        step = STEP_TIMELINE;
    }

    /** The number of posts the screen in front shows. */
    public int postCount() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        return root == null ? 0 : posts(root).size();
    }

    /** The post of the screen in front that takes in the height y; -1 when none does. */
    public int postAt(int y) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        List<AccessibilityNodeInfo> posts = root == null ? new ArrayList<AccessibilityNodeInfo>() : posts(root);
        Rect bounds = new Rect();
        for (int i = 0; i < posts.size(); i++) {
            posts.get(i).getBoundsInScreen(bounds);
            if (bounds.top <= y && y < bounds.bottom) return i;
        }
        return -1;
    }

    /** Looks at the first post of the screen in front: a Channels video, a web link or an ordinary post. */
    public void readPostType() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        List<AccessibilityNodeInfo> posts = root == null ? new ArrayList<AccessibilityNodeInfo>() : posts(root);
        if (ForwardHelper.getUiType() == 4) postType = 4;
        else if (!posts.isEmpty() && findByText(posts.get(0), "链接") != null) postType = 6;
        else postType = 0;
    }

    /** Shares the Channels video in front to Moments: 分享 → 分享到朋友圈 → the post, published unless in edit mode. */
    public void forwardChannelsVideo() {
        sharingVideo = true;
        step = STEP_MENU;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) videoStep(root);
    }

    void videoStep(AccessibilityNodeInfo root) {
        if (step == STEP_MENU) {
            if (click(findByText(root, "分享到朋友圈"))) step = STEP_UPLOAD;
            else click(findByDescription(root, "分享"));
        } else if (step == STEP_UPLOAD && findByText(root, "发表") != null) {
            sharingVideo = false;
            if (ForwardHelper.getTranMode() != 2) click(findByText(root, "发表"));
            ForwardHelper.updateFloatingView(true);
        }
    }

    /** Starts reading the groups or labels of the current WeChat account: 通讯录 → 群聊 / 标签 → the names listed (and each label's members). */
    public void startReading(boolean labels) {
        readingLabels = labels;
        reading = true;
        readingOpened = false;
        labelNames.clear();
        labelOpen = false;
        openWeChat();
    }

    void readStep(AccessibilityNodeInfo root) {
        if (!readingOpened) {
            if (click(findByText(root, readingLabels ? "标签" : "群聊"))) readingOpened = true;
            else click(findByText(root, "通讯录"));
            return;
        }
        if (labelOpen) {
            // A label's own screen lists its members; then back to the labels.
            if (activityName.equals(Constant.SpCode.UI_LABELLIST)) return;
            labelMembers.put(labelNames.get(labelIndex++), listedNames(root));
            labelOpen = false;
            performGlobalAction(GLOBAL_ACTION_BACK);
            return;
        }
        if (!activityName.equals(readingLabels ? Constant.SpCode.UI_LABELLIST : Constant.SpCode.UI_GROUPLIST)) return;
        if (labelNames.isEmpty()) {
            ArrayList<String> names = listedNames(root);
            if (names.isEmpty()) return;
            // The names the pickers (GroupList, GroupListNew) list for the account; the account's own
            // groupings (ForwardHelper.getGroups, kept in GroupMaintain) stay as they are.
            LimitStore.saveList(names, readingLabels ? "Labels.txt" : "Groups.txt");
            labelNames.addAll(names);
            labelIndex = readingLabels ? 0 : names.size();
            labelMembers.clear();
        }
        if (labelIndex < labelNames.size()) {
            labelOpen = click(findByText(root, labelNames.get(labelIndex)));
            return;
        }
        reading = false;
        if (readingLabels) ForwardHelper.saveLabelMembers(labelMembers);
        ForwardHelper.showToast("已读取" + labelNames.size() + (readingLabels ? "个标签" : "个群"));
    }

    /** The first text of each item of the list in front. */
    private static ArrayList<String> listedNames(AccessibilityNodeInfo root) {
        ArrayList<String> names = new ArrayList<String>();
        for (AccessibilityNodeInfo item : posts(root)) {
            AccessibilityNodeInfo first = firstText(item);
            if (first != null) names.add(first.getText().toString());
        }
        return names;
    }

    /** Puts the album's pictures newest in the phone's gallery, so WeChat's picker shows them first, and opens WeChat. */
    private void startAlbum() {
        step = STEP_TIMELINE;
        musicChosen = false;
        ForwardHelper.copyToGallery(albums.get(next));
        if (!toClone) {
            openApp(toDouyin ? DOUYIN : WECHAT);
            return;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(WECHAT);
        if (intent == null) return;
        UserHandle clone = ForwardHelper.getCloneProfile();
        if (clone != null) {
            ((LauncherApps) getSystemService(LAUNCHER_APPS_SERVICE)).startMainActivity(intent.getComponent(), clone, null, null);
            return;
        }
        forwarding = false;
        ForwardHelper.showMessage("没有找到微信分身，请确认手机设置中已双开微信！");
    }

    /** One step of publishing the current album on the screen in front. */
    void publishStep(AccessibilityNodeInfo root) {
        String album = albums.get(next);
        int pictures = AlbumUtil.getAlbumItemPics(album).size();
        if (step == STEP_TIMELINE) {
            AccessibilityNodeInfo camera = findByDescription(root, "拍照分享");
            if (camera == null) {
                if (!click(findByText(root, "朋友圈"))) click(findByText(root, "发现"));
                return;
            }
            if (pictures == 0) {
                camera.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                step = STEP_UPLOAD;
            } else {
                camera.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                step = STEP_MENU;
            }
        } else if (step == STEP_MENU) {
            if (click(findByText(root, "从相册选择"))) step = STEP_PICK;
        } else if (step == STEP_PICK) {
            if (tickPictures(root, pictures, "完成")) step = STEP_UPLOAD;
        } else if (step == STEP_UPLOAD) {
            if (setText(root, AlbumUtil.getAlbumDes(album))) publish(root, album);
        }
    }

    /** With the text typed: in edit mode the user changes the post and publishes it, and the run ends here; else 发表. */
    private void publish(AccessibilityNodeInfo root, String album) {
        if (ForwardHelper.getTranMode() == 2) forwarding = false;
        else if (click(findByText(root, "发表"))) albumPublished(album);
    }

    /** One step of posting the current album on Douyin: "+" → 相册 → its pictures → 下一步 → (music) → the text → 发布. */
    void douyinStep(AccessibilityNodeInfo root) {
        String album = albums.get(next);
        int pictures = AlbumUtil.getAlbumItemPics(album).size();
        if (step == STEP_TIMELINE) {
            if (click(findByDescription(root, "拍摄"))) step = STEP_MENU;
        } else if (step == STEP_MENU) {
            if (click(findByText(root, "相册"))) step = STEP_PICK;
        } else if (step == STEP_PICK) {
            if (tickPictures(root, pictures, "下一步")) step = STEP_UPLOAD;
        } else if (step == STEP_UPLOAD) {
            if (!setText(root, AlbumUtil.getAlbumDes(album))) {
                // The editing screen: Douyin's suggested music when asked for, then on.
                if (withMusic && !musicChosen) {
                    musicChosen = click(findByText(root, "选择音乐"));
                    return;
                }
                click(findByText(root, "下一步"));
                return;
            }
            if (click(findByText(root, "发布"))) albumPublished(album);
        }
    }

    /**
     * One step of posting the current album on Channels: 发现 → 视频号 → 发表视频 → 从相册选择 → its pictures or video →
     * 下一步 → the music (ForwardHelper.getVideoMusicSetting: 0 none, 1 Channels' own, 2 the user picks it and posts) →
     * 完成 → the text → 发表.
     */
    void channelsStep(AccessibilityNodeInfo root) {
        String album = albums.get(next);
        if (step == STEP_TIMELINE) {
            if (click(findByText(root, "发表视频"))) step = STEP_MENU;
            else if (!click(findByText(root, "视频号"))) click(findByText(root, "发现"));
        } else if (step == STEP_MENU) {
            if (click(findByText(root, "从相册选择"))) step = STEP_PICK;
        } else if (step == STEP_PICK) {
            if (tickPictures(root, Math.max(1, AlbumUtil.getAlbumItemPics(album).size()), "下一步")) step = STEP_UPLOAD;
        } else if (step == STEP_UPLOAD) {
            if (!setText(root, AlbumUtil.getAlbumDes(album))) {
                // The editing screen: the music, then on.
                int music = ForwardHelper.getVideoMusicSetting();
                if (music == 2) {
                    forwarding = false;
                    ForwardHelper.copyAlbumText(album);
                    ForwardHelper.showToast("请手动选择音乐，然后粘贴文案并发表");
                } else if (music == 1 && !musicChosen) {
                    musicChosen = click(findByText(root, "音乐"));
                } else {
                    click(findByText(root, "完成"));
                }
                return;
            }
            publish(root, album);
        }
    }

    /**
     * Copies posts start .. start+count-1 of the timeline in front into albums (export/<author>/<time>):
     * their text, and their pictures saved through WeChat's picture viewer. Then they are forwarded,
     * unless the mode is download only.
     */
    public void forwardRange(final int start, final int count) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                public void run() {
                    forwardRange(start, count);
                }
            });
            return;
        }
        if (count < 1) {
            ForwardHelper.showMessage("没有要转发的朋友圈，请输入要转发的数量！");
            ForwardHelper.updateFloatingView(true);
            return;
        }
        // The floating dialog's choice: both WeChats (getSavedIndex 1, with dual WeChat on) or the current one.
        ForwardHelper.shareMode = ForwardHelper.isDoubleWxEnabled() && ForwardHelper.getSavedIndex() == 1 ? 2 : 0;
        downloadStarts();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) copyPosts(root, start, start + count);
    }

    /** A run of copies begins: the albums it makes are the latest downloads (ForwardHelper.getLastDownTime). */
    private void downloadStarts() {
        copied.clear();
        getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE).edit().putLong(Constant.SpCode.LASTDOWN, System.currentTimeMillis()).apply();
    }

    /** Copies posts start .. end-1 of the timeline in front, one after the other. */
    private void copyPosts(AccessibilityNodeInfo root, int start, int end) {
        copyPost = start;
        copyEnd = end;
        copyPicture = 0;
        pictureOpen = false;
        copying = true;
        copyStep(root);
    }

    /** Follow (the floating control in a friend's album): that friend's new posts are copied, then forwarded unless only downloading. */
    public void followPosts() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        List<AccessibilityNodeInfo> posts = root == null ? new ArrayList<AccessibilityNodeInfo>() : posts(root);
        FollowFriend friend = new FollowFriend();
        friend.Nick = posts.isEmpty() ? "" : author(posts.get(0));
        followQueue.clear();
        followQueue.add(friend);
        followIndex = 0;
        followOnlyDownload = false;
        following = true;
        downloadStarts();
        followStep = STEP_UPLOAD;
        if (root != null) followStep(root);
    }

    /**
     * How many posts at the top of the friend's album are new: those of its latest day (today, or the last day it
     * posted); all of them on the first follow of that day or when the whole day is asked for (ForwardHelper.isTranRange),
     * else those above the post the last follow began with. The follow is recorded under the friend's name.
     */
    private int newPosts(List<AccessibilityNodeInfo> posts, String friend) {
        List<Date> days = postDays(posts);
        if (posts.isEmpty() || days.get(0) == null) return 0;
        SharedPreferences prefs = getSharedPreferences(ForwardHelper.getAppPackage(), MODE_PRIVATE);
        boolean all = ForwardHelper.isTranRange() || prefs.getLong(friend + Constant.SpCode.LASTTO, 0) < days.get(0).getTime();
        String last = prefs.getString(friend + "LastPost", "");
        int count = 0;
        while (count < posts.size() && days.get(0).equals(days.get(count)) && (all || !postText(posts.get(count)).equals(last))) count++;
        prefs.edit().putLong(friend + Constant.SpCode.LASTTO, System.currentTimeMillis()).putString(friend + "LastPost", postText(posts.get(0))).apply();
        return count;
    }

    /** Clone: the posts of the friend's album dated from .. to (ms) are copied into albums, down the whole album; nothing is forwarded. */
    public void clonePosts(long from, long to) {
        cloneFrom = from;
        cloneTo = to;
        cloneSeen.clear();
        downloadStarts();
        cloning = true;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) cloneStep(root);
    }

    /** Copies the posts of the dates on the screen not copied yet; with none, scrolls down, and ends at an older post or the album's end. */
    void cloneStep(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> posts = posts(root);
        List<Date> days = postDays(posts);
        int start = -1, end = -1;
        boolean older = false;
        for (int i = 0; i < posts.size() && !older; i++) {
            Date day = days.get(i);
            older = day != null && day.getTime() < cloneFrom;
            if (day == null || older || day.getTime() > cloneTo) continue;
            List<AccessibilityNodeInfo> pictures = new ArrayList<AccessibilityNodeInfo>();
            findPictures(posts.get(i), pictures);
            if (!cloneSeen.add(day.getTime() + author(posts.get(i)) + postText(posts.get(i)) + pictures.size())) continue;
            if (start < 0) start = i;
            end = i + 1;
        }
        if (start >= 0) {
            copyPosts(root, start, end);
            return;
        }
        if (older || !scroll(root, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
            cloning = false;
            copiesReady(true);
        }
    }

    /** The day of each post of a friend's album: the day its date text names (今天, 昨天, M月d日, yyyy年M月d日), else the day of the post above. */
    static List<Date> postDays(List<AccessibilityNodeInfo> posts) {
        List<Date> days = new ArrayList<Date>();
        Date day = null;
        for (AccessibilityNodeInfo post : posts) {
            List<AccessibilityNodeInfo> texts = new ArrayList<AccessibilityNodeInfo>();
            findByClass(post, "android.widget.TextView", texts);
            for (AccessibilityNodeInfo t : texts) {
                if (parseDay(t.getText()) != null) day = parseDay(t.getText());
            }
            days.add(day);
        }
        return days;
    }

    static Date parseDay(CharSequence text) {
        String day = text == null ? "" : text.toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ForwardHelper.truncateToDay(new Date()));
        if (day.equals("今天")) return calendar.getTime();
        if (day.equals("昨天")) {
            calendar.add(Calendar.DATE, -1);
            return calendar.getTime();
        }
        Matcher m = Pattern.compile("(?:(\\d{4})年)?(\\d{1,2})月(\\d{1,2})日").matcher(day);
        if (!m.matches()) return null;
        if (m.group(1) != null) calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        calendar.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
        // A day without its year is of the last twelve months.
        if (m.group(1) == null && calendar.getTime().after(new Date())) calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /** Who wrote the post: its first text. */
    static String author(AccessibilityNodeInfo post) {
        AccessibilityNodeInfo first = firstText(post);
        return first == null ? "朋友圈" : first.getText().toString();
    }

    /** The first text view of a list item, when it has a text; else null. */
    private static AccessibilityNodeInfo firstText(AccessibilityNodeInfo item) {
        List<AccessibilityNodeInfo> texts = new ArrayList<AccessibilityNodeInfo>();
        findByClass(item, "android.widget.TextView", texts);
        return texts.isEmpty() || texts.get(0).getText() == null ? null : texts.get(0);
    }

    /** The text of the post: its longest text but the author and the date. */
    static String postText(AccessibilityNodeInfo post) {
        List<AccessibilityNodeInfo> texts = new ArrayList<AccessibilityNodeInfo>();
        findByClass(post, "android.widget.TextView", texts);
        String text = "";
        for (AccessibilityNodeInfo t : texts) {
            if (t != texts.get(0) && t.getText() != null && parseDay(t.getText()) == null && t.getText().length() > text.length()) text = t.getText().toString();
        }
        return text;
    }

    /** Follows the friends' Moments: each friend's new posts (newPosts) are copied into albums; then they are forwarded unless only downloading. */
    public void startFollow(List<FollowFriend> friends, boolean onlyDownload) {
        followQueue.clear();
        followQueue.addAll(friends);
        if (followQueue.isEmpty()) return;
        followOnlyDownload = onlyDownload;
        // Nothing chooses the clone WeChat for a follow: it posts to WeChat.
        ForwardHelper.shareMode = -1;
        following = true;
        downloadStarts();
        followIndex = 0;
        openFriend();
    }

    /** Opens WeChat to look up the next friend: 搜索 → the friend's WeChat id → the friend → 朋友圈. */
    private void openFriend() {
        followStep = STEP_TIMELINE;
        openWeChat();
    }

    void followStep(AccessibilityNodeInfo root) {
        FollowFriend friend = followQueue.get(followIndex);
        if (followStep == STEP_TIMELINE) {
            if (!setText(root, friend.WxId)) {
                if (!click(findByDescription(root, "搜索"))) performGlobalAction(GLOBAL_ACTION_BACK);
                return;
            }
            followStep = STEP_MENU;
        } else if (followStep == STEP_MENU) {
            if (click(findByText(root, friend.Nick))) followStep = STEP_PICK;
        } else if (followStep == STEP_PICK) {
            if (click(findByText(root, "朋友圈"))) followStep = STEP_UPLOAD;
        } else if (Constant.SpCode.UI_TIMELINE.equals(activityName) && !posts(root).isEmpty()) {
            copyPosts(root, 0, newPosts(posts(root), friend.Nick));
        }
    }

    /** The posts of a timeline: the items of its list. */
    static List<AccessibilityNodeInfo> posts(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> lists = new ArrayList<AccessibilityNodeInfo>();
        findByClass(root, "android.widget.ListView", lists);
        findByClass(root, "androidx.recyclerview.widget.RecyclerView", lists);
        List<AccessibilityNodeInfo> posts = new ArrayList<AccessibilityNodeInfo>();
        if (lists.isEmpty()) return posts;
        for (int i = 0; i < lists.get(0).getChildCount(); i++) posts.add(lists.get(0).getChild(i));
        return posts;
    }

    static void findPictures(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> found) {
        if (node == null) return;
        if (node.getContentDescription() != null && node.getContentDescription().toString().startsWith("图片")) found.add(node);
        for (int i = 0; i < node.getChildCount(); i++) findPictures(node.getChild(i), found);
    }

    void copyStep(AccessibilityNodeInfo root) {
        if (pictureOpen) {
            // WeChat's picture viewer: long press, 保存图片, back to the timeline.
            if (click(findByText(root, "保存图片"))) {
                pictureOpen = false;
                copyPicture++;
                performGlobalAction(GLOBAL_ACTION_BACK);
            } else {
                List<AccessibilityNodeInfo> images = new ArrayList<AccessibilityNodeInfo>();
                findByClass(root, "android.widget.ImageView", images);
                if (!images.isEmpty()) images.get(0).performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
            return;
        }
        List<AccessibilityNodeInfo> posts = posts(root);
        if (copyPost >= copyEnd || copyPost >= posts.size()) {
            copyDone(root);
            return;
        }
        List<AccessibilityNodeInfo> pictures = new ArrayList<AccessibilityNodeInfo>();
        findPictures(posts.get(copyPost), pictures);
        if (copyPicture < pictures.size()) {
            pictureOpen = click(pictures.get(copyPicture));
            return;
        }
        String text = postText(posts.get(copyPost));
        // Album folders are named by time; posts copied within one millisecond take the next.
        long time = System.currentTimeMillis();
        while (new File(FileUtil.getFolder("export/" + author(posts.get(copyPost))), String.valueOf(time)).exists()) time++;
        String album = FileUtil.getFolder("export/" + author(posts.get(copyPost))) + "/" + time;
        new File(album).mkdirs();
        List<String> saved = newestSaved(copyPicture);
        List<String> pics = new ArrayList<String>();
        for (int i = 0; i < saved.size(); i++) {
            String pic = album + "/pic" + i + FileUtil.getExtension(saved.get(i));
            FileUtil.copyFile(saved.get(i), pic);
            pics.add(pic);
        }
        AlbumUtil.writeDis(album, false, text);
        AlbumUtil.writePics(album, pics);
        copied.add(album);
        copyPost++;
        copyPicture = 0;
        copyStep(root);
    }

    /** The last n pictures WeChat saved, oldest first. */
    static List<String> newestSaved(int n) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeiXin").listFiles();
        if (files == null || n == 0) return new ArrayList<String>();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        List<String> paths = new ArrayList<String>();
        for (int i = Math.max(0, files.length - n); i < files.length; i++) paths.add(files[i].getPath());
        return paths;
    }

    private void copyDone(AccessibilityNodeInfo root) {
        copying = false;
        if (cloning) {
            cloneStep(root);
            return;
        }
        if (following) {
            followIndex++;
            if (followIndex < followQueue.size()) {
                openFriend();
                return;
            }
            following = false;
        } else {
            followOnlyDownload = false;
        }
        copiesReady(ForwardHelper.getTranMode() == 3 || followOnlyDownload);
    }

    /** The copied posts are kept as albums, their text on the clipboard when only downloading; else they are forwarded. */
    private void copiesReady(boolean onlyDownload) {
        if (onlyDownload || copied.isEmpty()) {
            forwarding = false;
            if (!copied.isEmpty()) ForwardHelper.copyAlbumText(copied.get(0));
            ForwardHelper.showToast(copied.isEmpty() ? "没有要转发的朋友圈" : "已下载" + copied.size() + "个朋友圈");
            ForwardHelper.updateFloatingView(true);
            return;
        }
        List<String> albums = new ArrayList<String>(copied);
        Collections.reverse(albums);
        forwarding = true;
        forwardAlbums(albums);
    }

    /** Ticks the first n pictures of the picker in front, then presses its button. */
    private static boolean tickPictures(AccessibilityNodeInfo root, int n, String button) {
        List<AccessibilityNodeInfo> boxes = new ArrayList<AccessibilityNodeInfo>();
        findByClass(root, "android.widget.CheckBox", boxes);
        if (boxes.size() < n) return false;
        for (int i = 0; i < n; i++) {
            if (!boxes.get(i).isChecked()) boxes.get(i).performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        return click(findByText(root, button));
    }

    /** Types the text into the first text field in front; false when there is none. */
    private static boolean setText(AccessibilityNodeInfo root, String value) {
        List<AccessibilityNodeInfo> edits = new ArrayList<AccessibilityNodeInfo>();
        findByClass(root, "android.widget.EditText", edits);
        if (edits.isEmpty()) return false;
        Bundle text = new Bundle();
        text.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, value);
        edits.get(0).performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, text);
        return true;
    }

    /** Marks the album published and starts the next after the batch interval. */
    private void albumPublished(String album) {
        step = STEP_DONE;
        AlbumUtil.writeDis(album, true, AlbumUtil.getAlbumDes(album));
        next++;
        if (next >= albums.size() && bothWeChats) {
            // To both WeChats: the albums again, in the clone.
            bothWeChats = false;
            toClone = true;
            next = 0;
        }
        if (next >= albums.size()) {
            forwarding = false;
            ForwardHelper.updateFloatingView(true);
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                if (forwarding) startAlbum();
            }
        }, ForwardHelper.getBatchInterval() * 1000L);
    }

    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) node = node.getParent();
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    static AccessibilityNodeInfo findByText(AccessibilityNodeInfo node, String text) {
        if (node == null) return null;
        if (node.getText() != null && node.getText().toString().startsWith(text)) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findByText(node.getChild(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static AccessibilityNodeInfo findByDescription(AccessibilityNodeInfo node, String text) {
        if (node == null) return null;
        if (node.getContentDescription() != null && node.getContentDescription().toString().equals(text)) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findByDescription(node.getChild(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void findByClass(AccessibilityNodeInfo node, String className, List<AccessibilityNodeInfo> found) {
        if (node == null) return;
        if (node.getClassName() != null && node.getClassName().toString().equals(className)) found.add(node);
        for (int i = 0; i < node.getChildCount(); i++) findByClass(node.getChild(i), className, found);
    }
}
