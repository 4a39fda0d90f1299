package com.jd.onekey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jd.onekey.ui.ScreenTestSupport.type;
import static com.jd.onekey.ui.ScreenTestSupport.text;
import static com.jd.onekey.ui.ScreenTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jd.cls.Product;
import com.jd.cls.SysParm;
import com.jd.onekey.R;
import com.jd.util.FileUtil;
import com.jd.util.GrantUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import stub.smtp.SmtpStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStub server;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForwardHelper.expireStatus = 0;
        ForwardHelper.lastCardStats = null;
        GrantUtil.reload();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.getRoot());
    }

    private void putMember(String... fields) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) row.put(fields[i], fields[i + 1]);
        server.store().insert("Sale", row);
    }

    /** The product record the app keeps from its start-up parameters. */
    private static void saveProduct() {
        SysParm parm = new SysParm();
        parm.Product = new Product();
        parm.Product.Kefu = "微信 kf001，电话 10086";
        parm.Product.Add1 = 7;
        parm.Product.MonthFee = 30;
        parm.Product.OssFee = 10;
        parm.Product.IfSend = true;
        ForwardHelper.writeSysParm(parm);
    }

    /** The member saved on this phone, on this phone. */
    private static void saveMember(String appId, Date expireDate) {
        LicenseInfo info = new LicenseInfo();
        info.appId = appId;
        info.deviceId = "device1";
        info.superId = "NaN";
        info.startDate = day(-30);
        info.expireDate = expireDate;
        info.sysDate = day(-30);
        ForwardHelper.saveAppConfig(info);
    }

    private static Date day(int fromToday) {
        return new Date(ForwardHelper.truncateToDay(new Date()).getTime() + fromToday * 86400000L);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps and waits for the alert the tap ends in. */
    private static void tapFor(Activity screen, int id, final String expected) throws Exception {
        ShadowAlertDialog.reset();
        tap(screen, id);
        waitFor(() -> message().startsWith(expected));
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ShadowActivity.IntentForResult started(Activity screen, Class<?> expected, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private static String sharedText(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A code typed up by hand: the record in Base64, with no key. */
    private static String handMade(String plain) {
        return android.util.Base64.encodeToString(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE);
    }

    private static File purchaseFile(String... plain) throws Exception {
        File file = new File(FileUtil.getPath("buy"));
        try (FileWriter writer = new FileWriter(file)) {
            for (int i = 0; i < plain.length; i++) writer.write((i > 0 ? "\n" : "") + handMade(plain[i]));
        }
        return file;
    }

    @Test
    public void userCenterShowsTheMemberReadFromTheWebServiceOrTheConnectionFailure() throws Exception {
        UserCenter5 offline = open(UserCenter5.class);
        assertEquals("连接服务器失败！\n请稍后重试！", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());

        saveProduct();
        startServer();
        putMember("Code", "m1", "Imei", "device1", "CloudCnt", "10");
        putMember("Code", "device11", "Imei", "device1");
        saveMember("m1", day(100));
        final UserCenter5 center = open(UserCenter5.class);
        waitFor(() -> text(center, R.id.lblLoginId).equals("会员账号：m1"));
        assertEquals("会员授权至：2000/01/01\n\n简币（用于团队相册）：10\n", text(center, R.id.lblGrant));
        assertEquals(10, ForwardHelper.getTaskSettings().maxCount);
        assertEquals("客服：\n微信 kf001\n电话 10086", text(center, R.id.lblKf));
        assertFalse(shown(center, R.id.btnTx));

        saveMember("device11", day(100));
        final UserCenter5 anonymous = open(UserCenter5.class);
        waitFor(() -> text(anonymous, R.id.lblLoginId).equals("会员账号：匿名会员"));
        tapFor(anonymous, R.id.btnBuy, "匿名用户不能进行此操作！");
    }

    @Test
    public void userCenterOpensTheMemberScreensShowsTheTextsAndMailsTheLogs() throws Exception {
        saveProduct();
        saveMember("m1", day(100));
        final UserCenter5 center = open(UserCenter5.class);
        // the web service is out of reach: the member saved on the phone is shown
        waitFor(() -> shown(center, R.id.btnSetSuper));
        assertFalse(shown(center, R.id.btnMove));
        Object[][] routes = {{R.id.btnLogin, Login.class, 1}, {R.id.btnBuy, CardGov.class, 2}, {R.id.btnMove, MoveGrant.class, 1}, {R.id.btnSetSuper, SetSuper.class, 3}};
        ShadowActivity.IntentForResult last = null;
        for (Object[] route : routes) {
            tap(center, (Integer) route[0]);
            last = started(center, (Class<?>) route[1], (Integer) route[2]);
        }
        shadowOf(center).receiveResult(last.intent, Activity.RESULT_OK, null);
        assertFalse(shown(center, R.id.btnSetSuper));
        tap(center, R.id.btnSubSale);
        assertEquals(ListSubSale.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        tap(center, R.id.btnHelp1);
        assertEquals("隐私政策", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(message().contains("设备号"));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(center, R.id.btnHelp2);
        assertEquals("用户服务协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(message().contains("免责声明"));
        press(DialogInterface.BUTTON_POSITIVE);

        String log = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-err.txt";
        Files.write(new File(FileUtil.getFolder("log"), log).toPath(), "连接失败".getBytes());
        SmtpStub smtp = SmtpStub.start(25);
        SSLContext previous = smtp.trustInThisJvm();
        try {
            tap(center, R.id.btnSendLog);
            press(DialogInterface.BUTTON_POSITIVE);
            SmtpStub.Mail mail = smtp.take(20000);
            while (mail != null && !mail.to.contains("logs@mail.example")) mail = smtp.take(20000);
            assertNotNull(mail);
            assertTrue(mail.data.contains("sended" + log));
        } finally {
            SSLContext.setDefault(previous);
            smtp.stop();
        }
    }

    @Test
    public void loginAndMoveGrantAskTheWebServiceAndStopAtItsRefusal() throws Exception {
        startServer();
        putMember("Code", "m2", "Password", "pw2", "Imei", "device9");
        putMember("Code", "m3", "Password", "pw3", "Imei", "device1");
        saveMember("device11", day(-1));
        Login login = open(Login.class);
        tapFor(login, R.id.btnLogin, "请输入账号");
        type(login, R.id.txtLoginId, "nobody");
        tapFor(login, R.id.btnLogin, "请输入密码");
        type(login, R.id.txtPassword, "pw");
        tapFor(login, R.id.btnLogin, "会员账号不存在！");
        type(login, R.id.txtLoginId, "m2");
        tapFor(login, R.id.btnLogin, "密码错误！");
        type(login, R.id.txtPassword, "pw2");
        tapFor(login, R.id.btnLogin, "登录失败！");
        assertEquals("device11", ForwardHelper.getTaskSettings().appId);

        // a member the web service already has on this phone
        type(login, R.id.txtLoginId, "m3");
        type(login, R.id.txtPassword, "pw3");
        login.findViewById(R.id.chkRemember).performClick();
        tapFor(login, R.id.btnLogin, "登录成功！");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("m3", ForwardHelper.getTaskSettings().appId);
        assertEquals("pw3", ForwardHelper.getPassword());
        Login again = open(Login.class);
        assertEquals("pw3", text(again, R.id.txtPassword));
        tap(again, R.id.btnRegist);
        started(again, Regist.class, 1);

        MoveGrant move = open(MoveGrant.class);
        assertEquals("本机设备号：device1", text(move, R.id.lblInfo));
        tapFor(move, R.id.btnMove, "请输入原手机的设备号");
        type(move, R.id.txtOldId, "device9");
        tapFor(move, R.id.btnMove, "迁移失败！");
        assertFalse(move.isFinishing());
    }

    @Test
    public void registRefusesEachMissingFieldThenShowsTheWebServiceRefusal() throws Exception {
        startServer();
        putMember("Code", "agent1", "IsSmaller", "true");
        saveMember("m1", day(100));
        Regist regist = open(Regist.class);
        assertTrue(shown(regist, R.id.txtSuper));
        tapFor(regist, R.id.btnRegist, "请输入邀请码（请询问推荐本软件给你的人）！");
        type(regist, R.id.txtSuper, "agent1");
        tapFor(regist, R.id.btnRegist, "请输入账号");
        type(regist, R.id.txtLoginId, "newbie");
        tapFor(regist, R.id.btnRegist, "请输入密码");
        type(regist, R.id.txtPassword, "pw");
        tapFor(regist, R.id.btnRegist, "请确认密码");
        type(regist, R.id.txtPassword1, "pw");
        tapFor(regist, R.id.btnRegist, "请设置密码找回问题");
        ((Spinner) regist.findViewById(R.id.spinQuestion)).setSelection(2);
        tapFor(regist, R.id.btnRegist, "请输入密码找回问题答案");
        type(regist, R.id.txtAnswer, "张三");
        ShadowAlertDialog.reset();
        tap(regist, R.id.btnRegist);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "注册失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
        assertEquals("m1", ForwardHelper.getTaskSettings().appId);
        for (Map<String, String> row : server.store().rows("Sale")) assertFalse("newbie".equals(row.get("Code")));
    }

    @Test
    public void setSuperChecksTheReferrerThenIsRefused() throws Exception {
        saveProduct();
        startServer();
        putMember("Code", "plain");
        putMember("Code", "ref1", "IsSmaller", "true", "SuperSale", "m1");
        putMember("Code", "ref2", "IsSmaller", "true");
        saveMember("m1", day(10));
        SetSuper setSuper = open(SetSuper.class);
        assertTrue(text(setSuper, R.id.lblInfo).endsWith("您可获得7天额外的授权！"));
        tapFor(setSuper, R.id.btnSet, "请填写推荐人！");
        type(setSuper, R.id.txtSuper, "nobody");
        tapFor(setSuper, R.id.btnSet, "请填写备注！");
        type(setSuper, R.id.txtSub, "小王");
        String[][] referrers = {{"nobody", "推荐人不存在！"}, {"plain", "您输入的不是推荐人"}, {"ref1", "不能互相设置为推荐人！"}, {"ref2", "设置推荐人失败！"}};
        for (String[] referrer : referrers) {
            type(setSuper, R.id.txtSuper, referrer[0]);
            tapFor(setSuper, R.id.btnSet, referrer[1]);
        }
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setSuper).getResultCode());
    }

    @Test
    public void listSubSaleListsTheMembersUnderMe() throws Exception {
        startServer();
        putMember("Code", "sub1", "SuperSale", "m1", "CloudCnt", "3");
        putMember("Code", "other", "SuperSale", "m9");
        saveMember("m1", day(10));
        final ListSubSale list = open(ListSubSale.class);
        final ListView rows = list.findViewById(R.id.lst);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("sub1（3）", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("subSale"));
    }

    @Test
    public void cardGovShowsTheCountsAndOpensTheCardScreens() throws Exception {
        startServer();
        saveMember("m1", day(-1));
        final CardGov gov = open(CardGov.class);
        waitFor(() -> text(gov, R.id.txtInfo).contains("月卡：可用 0 张，已充值 0 张"));
        assertTrue(text(gov, R.id.txtInfo).contains("年卡：可用 0 张，已充值 0 张"));
        assertFalse(shown(gov, R.id.btnBuyAlbum));

        tap(gov, R.id.btnBuy);
        assertEquals("充值流程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        started(gov, BuyCard.class, 1);
        tap(gov, R.id.btnSale);
        ShadowActivity.IntentForResult sale = started(gov, SaleCard.class, 2);
        tap(gov, R.id.btnUse);
        started(gov, UseCard.class, 3);
        tap(gov, R.id.btnBuyAlbum);
        assertEquals(BuyAlbumGrant.class.getName(), shadowOf(gov).getNextStartedActivity().getComponent().getClassName());

        ForwardHelper.lastCardStats = null;
        shadowOf(gov).receiveResult(sale.intent, Activity.RESULT_OK, null);
        waitFor(() -> ForwardHelper.lastCardStats != null);
    }

    @Test
    public void cardScreensEndAtTheRefusalOfTheWebService() throws Exception {
        saveProduct();
        startServer();
        putMember("Code", "m1", "Imei", "device1");
        putMember("Code", "m2");
        saveMember("m1", day(10));
        BuyCard buy = open(BuyCard.class);
        assertTrue(text(buy, R.id.lblInfo).startsWith("月卡：30.0元/张"));
        tapFor(buy, R.id.btnBuy, "请输入购买数量");
        type(buy, R.id.txtNum3, "2");
        tapFor(buy, R.id.btnBuy, "创建订单失败！");

        SaleCard sale = open(SaleCard.class);
        tapFor(sale, R.id.btnSale, "请输入对方的会员账号");
        type(sale, R.id.txtTo, "m1");
        tapFor(sale, R.id.btnSale, "不能转让给自己！");
        type(sale, R.id.txtTo, "m2");
        tapFor(sale, R.id.btnSale, "请输入转让数量");
        type(sale, R.id.txtNum, "1");
        tapFor(sale, R.id.btnSale, "转让失败！");

        UseCard use = open(UseCard.class);
        assertEquals("m1", text(use, R.id.txtCode));
        tapFor(use, R.id.btnUse, "充值失败！");

        BuyAlbumGrant album = open(BuyAlbumGrant.class);
        assertEquals("团队相册授权：10元/月", text(album, R.id.lblInfo));
        tapFor(album, R.id.btnBuy, "创建订单失败！");
        for (Activity screen : Arrays.asList(buy, sale, use)) assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void payCheckLeadsToBuyGrantWhosePaymentStopsAtTheConfigurationCheck() throws Exception {
        PayCheck recommend = open(PayCheck.class);
        tap(recommend, R.id.btnRecommend);
        assertEquals(ForwardHelper.getSoftDes(), sharedText(recommend));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Grant", Context.MODE_PRIVATE).contains("Recommended"));
        assertTrue(recommend.isFinishing());
        PayCheck check = open(PayCheck.class);
        tap(check, R.id.btnBuy);
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(BuyGrant.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a grant bought before the price went up
        GrantUtil.saveGrant("UNLIMITED", 6);
        GrantUtil.reload();
        BuyGrant grant = open(BuyGrant.class);
        assertEquals(GrantUtil.userNo, text(grant, R.id.txtNo));
        assertEquals("4", text(grant, R.id.txtFee));
        assertEquals("4元（APP升级以后的差价）", text(grant, R.id.rdoNoLimit));
        assertFalse(shown(grant, R.id.rdoLimit));
        tap(grant, R.id.btnBuy);
        assertEquals("需要配置APPID | RSA_PRIVATE", ShadowToast.getTextOfLatestToast());
        GrantUtil.reload();
        assertEquals(6, GrantUtil.getPaidFee());
        assertFalse(new File(FileUtil.getPath("buy")).exists());
    }

    @Test
    public void buyGrantMakesNoFriendCodeWithoutTheKeyAndRefusesAHandMadeOne() throws Exception {
        BuyGrant grant = open(BuyGrant.class);
        tap(grant, R.id.btnFriend);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).getString("SendToFriend", null));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shown(grant, R.id.clReceive));

        int toasts = ShadowToast.shownToastCount();
        type(grant, R.id.txtGrant, handMade(GrantUtil.userNo + "|UNLIMITED|10|1700000000000|1700000100000"));
        tap(grant, R.id.btnOk);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        GrantUtil.reload();
        assertEquals("", GrantUtil.grantType);
    }

    @Test
    public void friendBuyRefusesHandMadeCodes() throws Exception {
        // no purchase yet
        FriendBuy first = open(FriendBuy.class);
        type(first, R.id.txtAsk, handMade("87654321|UNLIMITED|10|1700000200000"));
        int none = ShadowToast.shownToastCount();
        tap(first, R.id.btnPay);
        assertEquals(none + 1, ShadowToast.shownToastCount());

        File file = purchaseFile("12345678|LIMITED|5|1700000000000|1700000100000");
        FriendBuy friend = open(FriendBuy.class);
        type(friend, R.id.txtAsk, handMade("87654321|UNLIMITED|10|1700000200000"));
        int toasts = ShadowToast.shownToastCount();
        tap(friend, R.id.btnPay);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, friend.amount, 0);
        assertEquals(1, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void buyHistoryReadsNoHandMadePurchase() throws Exception {
        purchaseFile("22222222|UNLIMITED|10|1700000200000|1700000300000");
        BuyHistory history = open(BuyHistory.class);
        ListView rows = history.findViewById(R.id.lst);
        assertTrue(rows.getAdapter() == null || rows.getAdapter().getCount() == 0);
    }
}
