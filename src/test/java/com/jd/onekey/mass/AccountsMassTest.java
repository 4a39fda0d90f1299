package com.jd.onekey.mass;

import static com.jd.onekey.ui.ScreenTestSupport.alertText;
import static com.jd.onekey.ui.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.google.android.accessibility.selecttospeak.SelectToSpeakServiceTest.node;
import static com.google.android.accessibility.selecttospeak.SelectToSpeakServiceTest.screen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.google.android.accessibility.selecttospeak.SelectToSpeakServiceTest;
import com.jd.cls.MassSet;
import com.jd.onekey.R;
import com.jd.onekey.friend.AddSet;
import com.jd.onekey.friend.SelWx;
import com.jd.onekey.ui.SelFolder;
import com.jd.pub.Constant;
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
import org.robolectric.shadows.ShadowSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.forward.ForwardHelper;
import app.forward.LimitStore;
import app.forward.MassSelectDialog;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class AccountsMassTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SelectToSpeakService service;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForwardHelper.appContext = RuntimeEnvironment.getApplication();
        ForwardHelper.currentAccount = "";
        ForwardHelper.actionCode = 0;
        ForwardHelper.accessService = null;
        service = Robolectric.setupService(SelectToSpeakService.class);
    }

    @After
    public void tearDown() {
        ForwardHelper.accessService = null;
        ForwardHelper.updateFloatingView(false);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.lblIp);
            if (label == null) label = row.findViewById(android.R.id.text1);
            if (label == null) label = row.findViewById(R.id.lblWx);
            if (label == null) label = (TextView) row;
            rows.add(label.getText().toString());
        }
        return rows;
    }

    /** Taps a row of a picker (GroupList, GroupListNew): the whole row toggles its box. */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.container).performClick();
    }

    private static List<String> returned(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getBundleExtra("ret").getStringArrayList("Groups");
    }

    private static Intent pickerResult(String... names) {
        Bundle ret = new Bundle();
        ret.putStringArrayList("Groups", new ArrayList<String>(Arrays.asList(names)));
        return new Intent().putExtra("ret", ret);
    }

    private static List<String> spinnerItems(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    // ---- the service reading WeChat's groups or labels ----

    private void show(AccessibilityNodeInfo root) {
        show("com.tencent.mm.ui.LauncherUI", root);
    }

    private void show(String activity, AccessibilityNodeInfo root) {
        SelectToSpeakServiceTest.show(service, activity, root);
    }

    /** WeChat's 通讯录 → 群聊 / 标签 → a list of the names, as the service walks it. */
    private void weChatLists(boolean labels, String... names) {
        show(screen(node("android.widget.TextView", "通讯录")));
        show(screen(node("android.widget.TextView", labels ? "标签" : "群聊")));
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        for (String name : names) shadowOf(list).addChild(screen(node("android.widget.TextView", name)));
        show(labels ? Constant.SpCode.UI_LABELLIST : Constant.SpCode.UI_GROUPLIST, screen(list));
    }

    private void serviceOn() {
        ShadowSettings.setCanDrawOverlays(true);
        ForwardHelper.accessService = service;
    }

    // ---- 1. WeiXinList ----

    @Test
    public void weiXinListAddsAccountsRefusesEmptyInputAndDeletesAfterConfirmation() {
        WeiXinList list = open(WeiXinList.class, new Intent());
        ListView rows = list.findViewById(R.id.lst);

        type(list, R.id.txtWx, "   ");
        tap(list, R.id.btnAdd);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, rows.getAdapter().getCount());

        type(list, R.id.txtWx, " 主号 ");
        tap(list, R.id.btnAdd);
        type(list, R.id.txtWx, "副号");
        tap(list, R.id.btnAdd);
        assertEquals("", text(list, R.id.txtWx));
        assertEquals(Arrays.asList("主号", "副号"), rows(rows));
        assertEquals(Arrays.asList("主号", "副号"), FileUtil.readLines(ForwardHelper.getWeiXinsPath()));

        // what 主号 has: a grouping with members, and the groups and labels read from WeChat
        ForwardHelper.saveGroups("主号", new ArrayList<String>(Collections.singletonList("客户群")), true);
        ForwardHelper.saveMembers("主号", "客户群", Arrays.asList("群A"), true);
        LimitStore.saveList("主号", Arrays.asList("群A", "群B"), "Groups.txt");
        LimitStore.saveList("主号", Arrays.asList("同事"), "Labels.txt");
        LimitStore.saveList("副号", Arrays.asList("群C"), "Groups.txt");
        ForwardHelper.currentAccount = "副号";

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgDel).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("将删除该微信下的所有群聊和标签及其分组等信息"));
        // its title and button texts are blank hidden strings: the buttons are not shown
        assertEquals(View.GONE, confirm.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Collections.singletonList("副号"), rows(list.findViewById(R.id.lst)));
        assertEquals(Collections.singletonList("副号"), FileUtil.readLines(ForwardHelper.getWeiXinsPath()));
        assertTrue(ForwardHelper.getGroups("主号", true).isEmpty());
        assertTrue(ForwardHelper.getMembers("主号", "客户群", true).isEmpty());
        ForwardHelper.currentAccount = "主号";
        assertTrue(LimitStore.loadList("Groups.txt").isEmpty());
        assertTrue(LimitStore.loadList("Labels.txt").isEmpty());
        ForwardHelper.currentAccount = "副号";
        assertEquals(Collections.singletonList("群C"), LimitStore.loadList("Groups.txt"));

        tap(list, R.id.btnClose);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    // ---- 2. GroupList and GroupListNew ----

    @Test
    public void groupListPicksTheAccountFiltersSelectsAndReturnsTheChosenGroups() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号", "副号"));
        LimitStore.saveList("副号", Arrays.asList("家人群", "客户群1", "客户群2"), "Groups.txt");
        GroupList picker = open(GroupList.class, new Intent().putExtra("SelType", "Group"));
        Spinner accounts = picker.findViewById(R.id.spinner);
        ListView list = picker.findViewById(R.id.lst);
        assertEquals(Arrays.asList("主号", "副号"), spinnerItems(accounts));
        assertEquals(0, list.getAdapter().getCount());

        accounts.setSelection(1);
        idle();
        assertEquals("副号", ForwardHelper.currentAccount);
        assertEquals(Arrays.asList("家人群", "客户群1", "客户群2"), rows(list));

        tap(picker, R.id.btnAll);
        assertEquals("3/3", text(picker, R.id.lblInfo));
        tap(picker, R.id.btnClear);
        assertEquals("0/3", text(picker, R.id.lblInfo));
        type(picker, R.id.txtFilter, "客户");
        assertEquals(Arrays.asList("客户群1", "客户群2"), rows(list));
        tapRow(list, 0);
        tap(picker, R.id.btnReverse);
        tap(picker, R.id.btnOk);
        assertEquals(Collections.singletonList("客户群2"), returned(picker));
    }

    @Test
    public void groupsAndLabelsReadFromWeChatShowInBothPickers() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        GroupList labels = open(GroupList.class, new Intent().putExtra("SelType", "Label"));
        assertEquals("读取标签", text(labels, R.id.btnGetGroup));
        tap(labels, R.id.btnGetGroup);
        assertTrue(alertText().contains("显示在其他应用的上层"));
        ShadowSettings.setCanDrawOverlays(true);
        tap(labels, R.id.btnGetGroup);
        assertFalse(labels.isFinishing());
        serviceOn();
        tap(labels, R.id.btnGetGroup);
        assertTrue(labels.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(labels).getResultCode());
        weChatLists(true, "同事", "客户");

        GroupList again = open(GroupList.class, new Intent().putExtra("SelType", "Label"));
        assertEquals(Arrays.asList("同事", "客户"), rows(again.findViewById(R.id.lst)));

        // GroupListNew in maintain mode reads the account's groups
        GroupListNew maintain = open(GroupListNew.class, new Intent().putExtra("SelType", "Group"));
        assertFalse(maintain.findViewById(R.id.spinner).isEnabled());
        tap(maintain, R.id.btnGetGroup);
        assertTrue(maintain.isFinishing());
        weChatLists(false, "家人群", "客户群1", "客户群2");
        assertEquals(Arrays.asList("家人群", "客户群1", "客户群2"), LimitStore.loadList("Groups.txt"));
        // the account's own groupings are not touched by a reading
        assertTrue(ForwardHelper.getGroups("主号", true).isEmpty());

        GroupListNew picker = open(GroupListNew.class, new Intent().putExtra("SelType", "Group")
                .putExtra("IsMaintain", false).putStringArrayListExtra("Seled", new ArrayList<String>(Arrays.asList("家人群"))));
        ListView list = picker.findViewById(R.id.lst);
        assertEquals(Arrays.asList("家人群", "客户群1", "客户群2"), rows(list));
        assertEquals("已选择：1/3", text(picker, R.id.lblInfo));
        tap(picker, R.id.btnReverse);
        assertEquals("已选择：2/3", text(picker, R.id.lblInfo));
        tap(picker, R.id.btnOk);
        assertEquals(Arrays.asList("客户群1", "客户群2"), returned(picker));
    }

    @Test
    public void groupListNewTakesAGroupingThroughSelFolder() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号", "副号"));
        ForwardHelper.currentAccount = "副号";
        LimitStore.saveList("副号", Arrays.asList("家人群", "客户群1", "客户群2"), "Groups.txt");
        ForwardHelper.saveGroups("副号", new ArrayList<String>(Arrays.asList("客户", "家人")), true);
        ForwardHelper.saveMembers("副号", "客户", Arrays.asList("客户群1", "客户群2"), true);

        GroupListNew picker = open(GroupListNew.class, new Intent().putExtra("SelType", "Group").putExtra("IsMaintain", false));
        assertEquals("副号", ((Spinner) picker.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(View.GONE, picker.findViewById(R.id.btnGetGroup).getVisibility());
        tap(picker, R.id.btnSelFz);
        Intent folder = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelFolder.class.getName(), folder.getComponent().getClassName());
        assertFalse(folder.getBooleanExtra("IsFolder", true));
        assertTrue(folder.getBooleanExtra("IsGroup", false));

        SelFolder groupings = open(SelFolder.class, new Intent(folder));
        ListView folders = groupings.findViewById(R.id.lstFolder);
        assertEquals(Arrays.asList("客户", "家人"), rows(folders));
        folders.performItemClick(null, 0, 0);
        assertEquals("客户", shadowOf(groupings).getResultIntent().getStringExtra("Folder"));

        shadowOf(picker).receiveResult(folder, Activity.RESULT_OK, shadowOf(groupings).getResultIntent());
        idle();
        assertEquals(Arrays.asList("客户群1", "客户群2"), rows(picker.findViewById(R.id.lst)));
        assertEquals("已选择：2/2", text(picker, R.id.lblInfo));
        tap(picker, R.id.btnAllGroup);
        assertEquals(Arrays.asList("家人群", "客户群1", "客户群2"), rows(picker.findViewById(R.id.lst)));
        tap(picker, R.id.btnAll);
        tap(picker, R.id.btnOk);
        assertEquals(Arrays.asList("家人群", "客户群1", "客户群2"), returned(picker));
    }

    @Test
    public void groupListNewFilterMatchingNothingEmptiesTheListWithoutTheEmptySourceAlert() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        ForwardHelper.currentAccount = "主号";
        LimitStore.saveList("主号", Arrays.asList("家人群", "客户群1", "客户群2"), "Groups.txt");
        GroupListNew picker = open(GroupListNew.class, new Intent().putExtra("SelType", "Group").putExtra("IsMaintain", false));
        ListView list = picker.findViewById(R.id.lst);
        assertEquals(3, list.getCount());
        type(picker, R.id.txtFilter, "同学");
        // the rows the list shows, as its adapter last told it
        assertEquals(0, list.getCount());
        assertEquals("已选择：0/3", text(picker, R.id.lblInfo));
        assertEquals(null, alertText());
    }

    // ---- 3. GroupMaintain ----

    @Test
    public void groupMaintainKeepsGroupingsWithMemberCountsPerAccountAndReadsFromWeChat() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号", "副号"));
        GroupMaintain screen = open(GroupMaintain.class, new Intent());
        Spinner accounts = screen.findViewById(R.id.spWx);
        ListView groupings = screen.findViewById(R.id.lst);
        assertEquals(Arrays.asList("主号", "副号"), spinnerItems(accounts));
        assertEquals("主号", ForwardHelper.currentAccount);

        type(screen, R.id.txtGroup, "客户");
        tap(screen, R.id.btnAddGroup);
        type(screen, R.id.txtGroup, "家人");
        tap(screen, R.id.btnAddGroup);
        assertEquals(Arrays.asList("客户", "家人"), ForwardHelper.getGroups("主号", true));
        ForwardHelper.saveMembers("主号", "客户", Arrays.asList("客户群1", "客户群2"), true);
        tap(screen, R.id.rdoGroup);
        // each grouping with its member count (the words around the count are blank hidden strings)
        assertEquals(Arrays.asList("客户2", "家人0"), rows(groupings));
        groupings.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("客户群1", "客户群2"), rows(screen.findViewById(R.id.lstMember)));

        // adding members opens GroupListNew; its extras are named by blank hidden strings
        tap(screen, R.id.btnAddMember);
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GroupListNew.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(2, add.requestCode);
        GroupListNew picker = open(GroupListNew.class, new Intent(add.intent));
        assertEquals("选择群聊", text(picker, R.id.txtTitle));
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, pickerResult("客户群3"));
        assertEquals(Arrays.asList("客户群1", "客户群2"), ForwardHelper.getMembers("主号", "客户", true));

        // labels are groupings of their own
        ((RadioButton) screen.findViewById(R.id.rdoLabel)).setChecked(true);
        tap(screen, R.id.rdoLabel);
        assertEquals(0, groupings.getAdapter().getCount());
        type(screen, R.id.txtGroup, "老客户");
        tap(screen, R.id.btnAddGroup);
        assertEquals(Collections.singletonList("老客户"), ForwardHelper.getGroups("主号", false));
        ((RadioButton) screen.findViewById(R.id.rdoGroup)).setChecked(true);
        tap(screen, R.id.rdoGroup);

        // delete a grouping
        groupings.performItemClick(null, 1, 0);
        tap(screen, R.id.btnDelGrp);
        assertEquals(Collections.singletonList("客户"), ForwardHelper.getGroups("主号", true));

        // per account
        accounts.setSelection(1);
        idle();
        assertEquals("副号", ForwardHelper.currentAccount);
        assertEquals(0, groupings.getAdapter().getCount());

        // read the groups of 副号 from WeChat
        serviceOn();
        tap(screen, R.id.btnGetGroup);
        weChatLists(false, "群X", "群Y");
        assertEquals(Arrays.asList("群X", "群Y"), LimitStore.loadList("Groups.txt"));
        ForwardHelper.currentAccount = "主号";
        assertTrue(LimitStore.loadList("Groups.txt").isEmpty());
        assertEquals(Collections.singletonList("客户"), ForwardHelper.getGroups("主号", true));
    }

    @Test
    public void groupMaintainNeedsAnAccountAndForgetsTheSelectionWhenItsListChanges() {
        GroupMaintain empty = open(GroupMaintain.class, new Intent());
        type(empty, R.id.txtGroup, "客户");
        tap(empty, R.id.btnAddGroup);
        assertTrue(ForwardHelper.getGroups("", true).isEmpty());

        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        ForwardHelper.saveGroups("主号", new ArrayList<>(Arrays.asList("客户", "家人")), true);
        ForwardHelper.saveGroups("主号", new ArrayList<>(Arrays.asList("老客户")), false);
        GroupMaintain screen = open(GroupMaintain.class, new Intent());
        ListView groupings = screen.findViewById(R.id.lst);
        groupings.performItemClick(null, 1, 0);
        ((RadioButton) screen.findViewById(R.id.rdoLabel)).setChecked(true);
        tap(screen, R.id.rdoLabel);
        tap(screen, R.id.btnDelGrp);
        assertEquals(Collections.singletonList("老客户"), ForwardHelper.getGroups("主号", false));

        ((RadioButton) screen.findViewById(R.id.rdoGroup)).setChecked(true);
        tap(screen, R.id.rdoGroup);
        groupings.performItemClick(null, 0, 0);
        tap(screen, R.id.btnDelGrp);
        tap(screen, R.id.btnDelGrp);
        assertEquals(Collections.singletonList("家人"), ForwardHelper.getGroups("主号", true));
    }

    // ---- 4. SelWx and AddSet ----

    @Test
    public void selWxKeepsTheAccountsAndHandsTheChosenOneToAddSet() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        SelWx screen = open(SelWx.class, new Intent().putExtra("AddType", 3));
        ListView list = screen.findViewById(R.id.lst);
        assertEquals(Collections.singletonList("主号"), rows(list));

        tap(screen, R.id.lblAddWx);
        assertEquals("请输入要添加的微信！", alertText());
        type(screen, R.id.txtWx, "主号");
        tap(screen, R.id.lblAddWx);
        assertEquals("要添加的微信已存在！", alertText());
        type(screen, R.id.txtWx, "副号");
        tap(screen, R.id.lblAddWx);
        type(screen, R.id.txtWx, "三号");
        tap(screen, R.id.lblAddWx);
        assertEquals(Arrays.asList("主号", "副号", "三号"), FileUtil.readLines(ForwardHelper.getWeiXinsPath()));

        tap(screen, R.id.lblDelWx);
        assertEquals("请选择要删除的微信！", alertText());
        list.performItemClick(null, 2, 0);
        tap(screen, R.id.lblDelWx);
        assertEquals(Arrays.asList("主号", "副号"), FileUtil.readLines(ForwardHelper.getWeiXinsPath()));

        tap(screen, R.id.btnOk);
        assertEquals("请在列表中选择微信！", alertText());
        list.performItemClick(null, 1, 0);
        tap(screen, R.id.btnOk);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddSet.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("AddType", 0));
        assertEquals("副号", next.getStringExtra("Wx"));
        assertTrue(screen.isFinishing());

        AddSet add = open(AddSet.class, new Intent(next));
        assertEquals("微信：副号", text(add, R.id.lblWx));
        tap(add, R.id.btnStart);
        assertTrue(alertText().contains("显示在其他应用的上层"));
        serviceOn();
        tap(add, R.id.btnStart);
        // the third way has nothing to add
        assertTrue(alertText().contains("没有要添加的好友资料"));
        assertFalse(add.isFinishing());
        assertEquals("加好友方式3", text(add, R.id.lblType));
    }

    /** A WeChat list whose rows show a name and, when given, a button; it is shown whole, so it doesn't scroll. */
    private static AccessibilityNodeInfo rowsOf(String button, String... names) {
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        list.setClassName("android.widget.ListView");
        shadowOf(list).setOnPerformActionListener((action, arguments) -> false);
        for (String name : names) {
            shadowOf(list).addChild(button == null || name.length() == 1 ? screen(node("android.widget.TextView", name))
                    : screen(node("android.widget.TextView", name), node("android.widget.Button", button)));
        }
        return screen(list);
    }

    private static boolean tapped(AccessibilityNodeInfo root, String text) {
        return !shadowOf(findText(root, text)).getPerformedActions().isEmpty();
    }

    private static AccessibilityNodeInfo findText(AccessibilityNodeInfo node, String text) {
        if (text.contentEquals(node.getText() == null ? "" : node.getText())) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findText(node.getChild(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void addSetsFirstWayAddsThePhoneContactsWeChatOffersUntilTheFloatingControlStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        AddSet add = open(AddSet.class, new Intent().putExtra("AddType", 1).putExtra("Wx", "主号"));
        tap(add, R.id.btnStart);
        assertEquals(Constant.OpType.OPADDFRIEND1, ForwardHelper.actionCode);
        assertTrue(add.isFinishing());

        AccessibilityNodeInfo contacts = screen(node("android.widget.TextView", "微信"), node("android.widget.TextView", "通讯录"));
        show(contacts);
        assertTrue(tapped(contacts, "通讯录"));
        AccessibilityNodeInfo newFriends = screen(node("android.widget.TextView", "新的朋友"), node("android.widget.TextView", "添加手机联系人"));
        show(newFriends);
        assertTrue(tapped(newFriends, "添加手机联系人"));
        AccessibilityNodeInfo offered = rowsOf("添加", "张三", "李四", "王五");
        AccessibilityNodeInfo request = screen(node("android.widget.EditText", null), node("android.widget.Button", "发送"));
        for (int added = 1; added <= 2; added++) {
            show(Constant.SpCode.UI_MOBILEFRIEND1, offered);
            show(Constant.SpCode.UI_MOBILEFRIEND1, offered);
            assertEquals(added, countTapped(offered, "添加"));
            show("com.tencent.mm.plugin.profile.ui.SayHiWithSnsPermissionUI", request);
            assertEquals(added, countTapped(request, "发送"));
        }

        com.jd.onekey.ui.ScreenTestSupport.floatingControl(RuntimeEnvironment.getApplication()).performClick();
        show(Constant.SpCode.UI_MOBILEFRIEND1, offered);
        show(Constant.SpCode.UI_MOBILEFRIEND1, offered);
        assertEquals(2, countTapped(offered, "添加"));
    }

    @Test
    public void addSetsSecondWayAcceptsOneRequestAtATimeAndGoesBackToTheRequests() {
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        tap(open(AddSet.class, new Intent().putExtra("AddType", 2).putExtra("Wx", "主号")), R.id.btnStart);
        AccessibilityNodeInfo requests = rowsOf("接受", "张三", "李四");
        AccessibilityNodeInfo verify = screen(node("android.widget.Button", "完成"));
        AccessibilityNodeInfo profile = screen(node("android.widget.TextView", "发消息"));
        for (int accepted = 1; accepted <= 2; accepted++) {
            show(Constant.SpCode.UI_MOBILEFRIEND2, requests);
            show(Constant.SpCode.UI_MOBILEFRIEND2, requests);
            assertEquals(accepted, countTapped(requests, "接受"));
            show("com.tencent.mm.plugin.profile.ui.SayHiWithSnsPermissionUI", verify);
            show("com.tencent.mm.plugin.profile.ui.SayHiWithSnsPermissionUI", verify);
            assertEquals(accepted, countTapped(verify, "完成"));
            show(Constant.SpCode.UI_CONTACTINFO, profile);
            show(Constant.SpCode.UI_CONTACTINFO, profile);
            assertEquals(accepted, shadowOf(service).getGlobalActionsPerformed().size());
        }
    }

    /** How many taps the views with this text got. */
    private static int countTapped(AccessibilityNodeInfo node, String text) {
        int count = text.contentEquals(node.getText() == null ? "" : node.getText()) ? shadowOf(node).getPerformedActions().size() : 0;
        for (int i = 0; i < node.getChildCount(); i++) count += countTapped(node.getChild(i), text);
        return count;
    }

    @Test
    public void massGroupSendsTheMessageToEachPickedGroupOnceAScreenAndSkipsAGroupTheSearchDoesNotShow() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        MassGroup groups = open(MassGroup.class, new Intent().putExtra("MassType", "Group"));
        tap(groups, R.id.btnSelGroup);
        shadowOf(groups).receiveResult(shadowOf(groups).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickerResult("客户群1", "旧群", "客户群2"));
        type(groups, R.id.txtDes, "新品上市");
        tap(groups, R.id.btnStart);
        for (String group : Arrays.asList("客户群1", "旧群", "客户群2")) {
            AccessibilityNodeInfo main = screen(node("android.widget.TextView", "微信"));
            AccessibilityNodeInfo search = node("android.widget.ImageView", null);
            search.setContentDescription("搜索");
            shadowOf(main).addChild(search);
            show(main);
            assertEquals(1, shadowOf(search).getPerformedActions().size());
            AccessibilityNodeInfo input = node("android.widget.EditText", null);
            show("com.tencent.mm.plugin.fts.ui.FTSMainUI", screen(input));
            assertEquals(group, typed(input));
            if (group.equals("旧群")) {
                show("com.tencent.mm.plugin.fts.ui.FTSMainUI", rowsOf(null, "旧群友"));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                continue;
            }
            AccessibilityNodeInfo result = rowsOf(null, group);
            AccessibilityNodeInfo searchBox = node("android.widget.EditText", null);
            shadowOf(result).addChild(searchBox);
            show("com.tencent.mm.plugin.fts.ui.FTSMainUI", result);
            show("com.tencent.mm.plugin.fts.ui.FTSMainUI", result);
            assertTrue(tapped(result, group));
            assertTrue(shadowOf(searchBox).getPerformedActions().isEmpty());
            AccessibilityNodeInfo message = node("android.widget.EditText", null);
            AccessibilityNodeInfo send = node("android.widget.Button", "发送");
            for (int i = 0; i < 3; i++) show("com.tencent.mm.ui.chatting.ChattingUI", screen(message, send));
            assertEquals("新品上市", typed(message));
            assertEquals(1, shadowOf(send).getPerformedActions().size());
            for (int i = 0; i < 2; i++) show("com.tencent.mm.plugin.fts.ui.FTSMainUI", screen(node("android.widget.EditText", null)));
        }
        idle();
        assertEquals("已群发2个群", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // back from 客户群1's chat and search, and from the search that showed no 旧群
        assertEquals(3, shadowOf(service).getGlobalActionsPerformed().size());
    }

    private static String typed(AccessibilityNodeInfo input) {
        return shadowOf(input).getPerformedActionsWithArgs().get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString();
    }

    @Test
    public void massSendToFriendsTicksFromTheLetterSkipsTheExcludedAndGoesOnWhereItStopped() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        MassSet rules = MassSelectDialog.loadConfig(false, true);
        rules.filters.addAll(Arrays.asList("排除：包含（同事）的好友", "排除：以（白）开始的好友", "排除：以（丁）结尾的好友"));
        MassSelectDialog.saveConfig(rules);
        MassGroup friends = open(MassGroup.class, new Intent().putExtra("MassType", "Person"));
        type(friends, R.id.txtDes, "你好");
        ((RadioButton) friends.findViewById(R.id.rdoChar)).setChecked(true);
        type(friends, R.id.txtChar, "B");
        type(friends, R.id.txtMax, "2");
        tap(friends, R.id.btnStart);
        assertEquals(Constant.OpType.OPMASSPERSON, ForwardHelper.actionCode);

        for (List<String> expected : Arrays.asList(Arrays.asList("包子", "贝贝"), Arrays.asList("陈"))) {
            AccessibilityNodeInfo me = screen(node("android.widget.TextView", "我"));
            show(me);
            assertTrue(tapped(me, "我"));
            AccessibilityNodeInfo assistant = screen(node("android.widget.TextView", "群发助手"), node("android.widget.TextView", "新建群发"));
            show("com.tencent.mm.plugin.masssend.ui.MassSendHistoryUI", assistant);
            assertTrue(tapped(assistant, "新建群发"));
            AccessibilityNodeInfo contacts = rowsOf(null, "A", "阿明", "B", "白云", "毕同事", "包子", "布丁", "贝贝", "C", "陈");
            AccessibilityNodeInfo next = node("android.widget.Button", "下一步");
            shadowOf(contacts).addChild(next);
            show(Constant.SpCode.UI_MASSASSITANT, contacts);
            show(Constant.SpCode.UI_MASSASSITANT, contacts);
            List<String> ticked = ticked(contacts, "阿明", "白云", "毕同事", "包子", "布丁", "贝贝", "陈");
            assertEquals(expected, ticked);
            assertEquals(1, shadowOf(next).getPerformedActions().size());
            AccessibilityNodeInfo message = node("android.widget.EditText", null);
            AccessibilityNodeInfo send = node("android.widget.Button", "发送");
            show("com.tencent.mm.plugin.masssend.ui.MassSendMsgUI", screen(message, send));
            assertEquals("你好", typed(message));
            assertEquals(1, shadowOf(send).getPerformedActions().size());
            // the next run, as MassGroup shows where this one stopped
            tap(open(MassGroup.class, new Intent().putExtra("MassType", "Person")), R.id.btnStart);
        }
        // the list's end: the next run starts from its top
        assertEquals("", MassSelectDialog.loadConfig(false, false).lastNick);
    }

    private static List<String> ticked(AccessibilityNodeInfo root, String... names) {
        List<String> ticked = new ArrayList<String>();
        for (String name : names) if (tapped(root, name)) ticked.add(name);
        return ticked;
    }

    @Test
    public void aMassSendThatFindsNobodyAfterItsLastFriendStartsFromTheTop() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号"));
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        MassSet stopped = MassSelectDialog.loadConfig(false, false);
        stopped.lastNick = "已删除的好友";
        MassSelectDialog.saveConfig(stopped);
        MassGroup friends = open(MassGroup.class, new Intent().putExtra("MassType", "Person"));
        type(friends, R.id.txtDes, "你好");
        type(friends, R.id.txtMax, "2");
        tap(friends, R.id.btnStart);
        // the friend no longer listed, then the list's last friend with the maximum reached: both start from the top
        for (List<String> expected : Arrays.asList(Arrays.asList("阿明", "白云"), Arrays.asList("陈", "邓"), Arrays.asList("阿明", "白云"))) {
            AccessibilityNodeInfo contacts = rowsOf(null, "A", "阿明", "B", "白云", "C", "陈", "D", "邓");
            AccessibilityNodeInfo next = node("android.widget.Button", "下一步");
            shadowOf(contacts).addChild(next);
            show(Constant.SpCode.UI_MASSASSITANT, contacts);
            assertEquals(expected, ticked(contacts, "阿明", "白云", "陈", "邓"));
            assertEquals(1, shadowOf(next).getPerformedActions().size());
            show("com.tencent.mm.plugin.masssend.ui.MassSendMsgUI", screen(node("android.widget.EditText", null), node("android.widget.Button", "发送")));
            tap(open(MassGroup.class, new Intent().putExtra("MassType", "Person")), R.id.btnStart);
        }
        // the run after goes on from where this one stopped
        assertEquals("白云", MassSelectDialog.loadConfig(false, false).lastNick);
    }

    @Test
    public void theFloatingControlOnAWeChatPickerTicksPeopleAsTheSelectionDialogSays() {
        ShadowSettings.setCanDrawOverlays(true);
        serviceOn();
        MassSet rules = MassSelectDialog.loadConfig(false, true);
        rules.filters.add("排除：包含（同事）的好友");
        MassSelectDialog.saveConfig(rules);
        ForwardHelper.floatingLabel = "群发给好友";
        ForwardHelper.updateFloatingView(true);
        idle();
        AccessibilityNodeInfo picker = rowsOf(null, "A", "阿明", "B", "白云", "毕同事", "包子", "布丁", "C", "陈");
        show(Constant.SpCode.UI_NEWMASS, picker);
        assertTrue(ticked(picker, "阿明", "白云", "毕同事", "包子", "布丁", "陈").isEmpty());

        com.jd.onekey.ui.ScreenTestSupport.floatingControl(RuntimeEnvironment.getApplication()).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtChar)).setText("B");
        ((EditText) dialog.findViewById(R.id.txtNick)).setText("白云");
        ((EditText) dialog.findViewById(R.id.txtMax)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("包子", "布丁"), ticked(picker, "阿明", "白云", "毕同事", "包子", "布丁", "陈"));
        assertEquals("已选择2人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        MassSet stopped = MassSelectDialog.loadConfig(false, true);
        assertEquals("布丁", stopped.lastNick);
        assertEquals('B', stopped.lastChar);
    }

    // ---- 5. MassMain and MassGroup ----

    @Test
    public void massMainReadsTheSystemParametersWithoutACustomerAndOpensMassGroupAndTheUserCentre() throws Exception {
        WebServiceStub server = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.getRoot());
        try {
            // a device the web service has no customer record for: its reply carries none
            android.provider.Settings.Secure.putString(ForwardHelper.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "");
            ForwardHelper.sysInited = false;
            MassMain main = open(MassMain.class, new Intent());
            for (int i = 0; i < 100 && !ForwardHelper.sysInited; i++) Thread.sleep(100);
            assertTrue(ForwardHelper.sysInited);
            assertEquals("OneKey", ForwardHelper.getLocalProduct().Code);

            tap(main, R.id.container1);
            Intent group = shadowOf(main).getNextStartedActivity();
            assertEquals(MassGroup.class.getName(), group.getComponent().getClassName());
            assertEquals("Group", group.getStringExtra("MassType"));
            tap(main, R.id.container2);
            assertEquals("Person", shadowOf(main).getNextStartedActivity().getStringExtra("MassType"));
            tap(main, R.id.imgMember);
            assertEquals("com.jd.onekey.ui.UserCenter5", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void massGroupSetsUpAMassSendToGroupsOrToFriends() {
        ForwardHelper.saveWeiXins(Arrays.asList("主号", "副号"));
        MassGroup groups = open(MassGroup.class, new Intent().putExtra("MassType", "Group"));
        assertEquals("群发到群", text(groups, R.id.txtTitle));
        ((Spinner) groups.findViewById(R.id.spWx)).setSelection(1);
        idle();
        tap(groups, R.id.btnSelGroup);
        ShadowActivity.IntentForResult pick = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(GroupListNew.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("Group", pick.intent.getStringExtra("SelType"));
        assertFalse(pick.intent.getBooleanExtra("IsMaintain", true));
        shadowOf(groups).receiveResult(pick.intent, Activity.RESULT_OK, pickerResult("客户群1", "客户群2"));
        assertEquals("已选择2个群", text(groups, R.id.lblGroups));
        tap(groups, R.id.btnStart);
        assertEquals("请输入群发内容！", alertText());
        type(groups, R.id.txtDes, "新品上市");
        serviceOn();
        tap(groups, R.id.btnStart);
        assertEquals(Constant.OpType.OPMASSGROUP, ForwardHelper.actionCode);
        assertEquals("副号", ForwardHelper.currentAccount);
        MassSet saved = MassSelectDialog.loadConfig(true, false);
        assertEquals(Arrays.asList("客户群1", "客户群2"), saved.groups);
        assertEquals("新品上市", saved.des);
        // GroupList preselects the groups of the mass send
        GroupList list = open(GroupList.class, new Intent().putExtra("SelType", "Group"));
        assertEquals(Arrays.asList("客户群1", "客户群2"), list.selectedItems);

        MassGroup friends = open(MassGroup.class, new Intent().putExtra("MassType", "Person"));
        assertEquals("群发给好友", text(friends, R.id.txtTitle));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.containerPerson).getVisibility());
        type(friends, R.id.txtDes, "你好");
        ((RadioButton) friends.findViewById(R.id.rdoLabel)).setChecked(true);
        tap(friends, R.id.btnStart);
        assertEquals("请选择标签！", alertText());
        ((RadioButton) friends.findViewById(R.id.rdoChar)).setChecked(true);
        type(friends, R.id.txtChar, "b");
        tap(friends, R.id.btnStart);
        assertTrue(alertText().startsWith("首字母必须为大写"));
        type(friends, R.id.txtChar, "B");
        type(friends, R.id.txtMax, "300");
        tap(friends, R.id.btnStart);
        assertEquals("每批最多群发1到200人！", alertText());
        type(friends, R.id.txtMax, "100");
        tap(friends, R.id.btnStart);
        assertEquals(Constant.OpType.OPMASSPERSON, ForwardHelper.actionCode);
        MassSet person = MassSelectDialog.loadConfig(false, false);
        assertEquals(1, person.selMode);
        assertEquals('B', person.lastChar);
        assertEquals(100, person.max);
        assertEquals("你好", person.des);
    }

    // ---- 6. the mass-send options dialog ----

    @Test
    public void massSelectDialogStoresWhereToStartTheMaximumAndTheExclusionRules() {
        service.activityName = Constant.SpCode.UI_NEWMASS;
        ForwardHelper.accessService = service;
        View view = MassSelectDialog.buildView("2");
        EditText letter = view.findViewById(R.id.txtChar), nick = view.findViewById(R.id.txtNick),
                max = view.findViewById(R.id.txtMax), keyword = view.findViewById(R.id.txtPc);
        assertEquals("☆", letter.getText().toString());
        assertEquals("500", max.getText().toString());

        view.findViewById(R.id.lblAddFilter).performClick();
        idle();
        assertEquals("请输入要排除的关键字", alertText());
        keyword.setText("同事");
        view.findViewById(R.id.lblAddFilter).performClick();
        keyword.setText("亲");
        ((RadioButton) view.findViewById(R.id.rdoQz)).setChecked(true);
        view.findViewById(R.id.lblAddFilter).performClick();
        keyword.setText("x");
        ((RadioButton) view.findViewById(R.id.rdoHz)).setChecked(true);
        view.findViewById(R.id.lblAddFilter).performClick();
        ListView rules = view.findViewById(R.id.lst);
        assertEquals(Arrays.asList("排除：包含（同事）的好友", "排除：以（亲）开始的好友", "排除：以（x）结尾的好友"), rows(rules));
        rules.getAdapter().getView(2, null, rules).findViewById(R.id.imgDel).performClick();
        assertEquals(Arrays.asList("排除：包含（同事）的好友", "排除：以（亲）开始的好友"), MassSelectDialog.loadConfig(false, true).filters);

        letter.setText("b");
        assertFalse(MassSelectDialog.validateInput());
        idle();
        assertTrue(alertText().startsWith("字母表字母必须为大写"));
        letter.setText("");
        nick.setText("张三");
        assertFalse(MassSelectDialog.validateInput());
        letter.setText("Z");
        max.setText("");
        assertFalse(MassSelectDialog.validateInput());
        max.setText("0");
        assertFalse(MassSelectDialog.validateInput());
        idle();
        assertEquals("最多选人数量必须大于0！", alertText());
        max.setText("600");
        assertFalse(MassSelectDialog.validateInput());
        idle();
        assertEquals("群最多选500人！", alertText());
        max.setText("300");
        assertTrue(MassSelectDialog.validateInput());
        assertEquals(300, ForwardHelper.maxForSlot("2"));

        // the mass-send assistant always takes 200 at a time
        service.activityName = Constant.SpCode.UI_MASSASSITANT;
        max.setText("150");
        assertTrue(MassSelectDialog.validateInput());
        assertEquals(200, ForwardHelper.maxForSlot("1"));

        // read back: the stored MassSet under its own names (as MassUtil has them)
        MassSet stored = MassSelectDialog.loadConfig(false, true);
        assertEquals('Z', stored.lastChar);
        assertEquals("张三", stored.lastNick);
        assertEquals(150, stored.max);
        assertTrue(stored.isAutoSel);
        View again = MassSelectDialog.buildView("1");
        assertEquals("Z", ((EditText) again.findViewById(R.id.txtChar)).getText().toString());
        assertEquals("张三", ((EditText) again.findViewById(R.id.txtNick)).getText().toString());
        assertEquals("200", ((EditText) again.findViewById(R.id.txtMax)).getText().toString());
        assertEquals(2, ((ListView) again.findViewById(R.id.lst)).getAdapter().getCount());
    }

    // ---- 7. one account file ----

    @Test
    public void everyScreenReadsTheAccountsWhereWeiXinListAndSelWxWriteThem() {
        WeiXinList list = open(WeiXinList.class, new Intent());
        type(list, R.id.txtWx, "主号");
        tap(list, R.id.btnAdd);
        SelWx sel = open(SelWx.class, new Intent());
        assertEquals(Collections.singletonList("主号"), rows(sel.findViewById(R.id.lst)));
        type(sel, R.id.txtWx, "副号");
        tap(sel, R.id.lblAddWx);

        List<String> both = Arrays.asList("主号", "副号");
        assertEquals(both, spinnerItems(open(GroupList.class, new Intent().putExtra("SelType", "Label")).findViewById(R.id.spinner)));
        assertEquals(both, spinnerItems(open(GroupListNew.class, new Intent().putExtra("SelType", "Label")).findViewById(R.id.spinner)));
        assertEquals(both, spinnerItems(open(GroupMaintain.class, new Intent()).findViewById(R.id.spWx)));
        assertEquals(both, spinnerItems(open(MassGroup.class, new Intent()).findViewById(R.id.spWx)));
        assertEquals(both, rows(open(WeiXinList.class, new Intent()).findViewById(R.id.lst)));
    }
}
