package com.jd.onekey.ui;

import static com.jd.onekey.ui.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.jd.cls.Product;
import com.jd.cls.SysParm;
import com.jd.onekey.R;
import com.jd.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;

import app.forward.ForwardHelper;
import stub.smtp.SmtpStub;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static AlertDialog tapForAlert(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void helpLabelsOpenTheirFaqs() {
        Help help = open(Help.class, new Intent());
        Object[][] faqs = {
                {R.id.lblHelp1, "使用本软件会不会封号", "不承诺使用本软件后不封号"},
                {R.id.lblHelp2, "转发失败处理方法", "依次执行"},
                {R.id.lblHelp3, "服务总是自动关闭", "请自行百度"},
                {R.id.lblHelp4, "总是转发到同一个微信", "双开"},
                {R.id.lblHelp5, "多次转发后图片变模糊", "图片质量下降"},
                {R.id.lblHelp6, "找不到转发服务", "收藏的相冊"},
                {R.id.lblHelp7, "编辑要转发的朋友圈", "【编】"},
                {R.id.lblHelp8, "编辑要转发的朋友圈", "【只下载】"},
                {R.id.lblHelp9, "会员有限制吗？", "3天之后"},
                {R.id.lblHelp10, "开启服务需要登录手机会员", "vivo会员"},
                {R.id.lblHelp11, "长期稳定使用一键转发", "自动下载微信安装包"},
                {R.id.lblHelp12, "手机清理方法", "清理缓存"},
                {R.id.lblHelp17, "转发时提示一键转发删除了图片", "不会删除其它图片"}};
        for (Object[] faq : faqs) {
            assertFalse(text(help, (Integer) faq[0]).isEmpty());
            AlertDialog dialog = tapForAlert(help, (Integer) faq[0]);
            assertEquals(faq[1], shadowOf(dialog).getTitle().toString());
            assertTrue(faq[1] + "", shadowOf(dialog).getMessage().toString().contains((String) faq[2]));
            dialog.dismiss();
        }
        help.findViewById(R.id.lblClose).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void showHelpStepsThroughThePagesOfItsTopic() {
        ShowHelp help = open(ShowHelp.class, new Intent().putExtra("HelpType", 4));
        ImageView image = help.findViewById(R.id.img);
        View previous = help.findViewById(R.id.btnPre), next = help.findViewById(R.id.btnNext);
        assertEquals("批量转发", text(help, R.id.lblTitle));
        assertTrue(text(help, R.id.lblInfo).startsWith("第1/3步\n进入好友个人相册"));
        assertEquals(R.raw.h8, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        next.performClick();
        assertTrue(text(help, R.id.lblInfo).startsWith("第3/3步\n对转发进行设置"));
        assertEquals(R.raw.h10, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, next.getVisibility());

        previous.performClick();
        assertTrue(text(help, R.id.lblInfo).startsWith("第2/3步"));
        assertEquals(R.raw.h9, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void opVedioShowsTheStepsOfItsType() {
        OpVedio screen = open(OpVedio.class, new Intent().putExtra("OpType", 5));
        String steps = text(screen, R.id.txtInfo);
        assertTrue(steps.startsWith("本功能用于在手动发圈时，自动选择图片\n\n1、打开微信>发现>朋友圈\n"));
        assertTrue(steps.contains("注意\n1、如果图片多于9张"));
        screen.findViewById(R.id.lblClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webViewerLoadsItsPage() {
        WebViewer viewer = open(WebViewer.class, new Intent());
        WebView web = viewer.findViewById(R.id.viewer);
        assertEquals("http://site.example/onekey/vedio.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void showVedioAndWxDefGovShowTheirLayouts() {
        for (Class<? extends Activity> screen : Arrays.asList(ShowVedio.class, WxDefGov.class)) {
            ViewGroup content = open(screen, new Intent()).findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            assertTrue(content.getChildAt(0) instanceof FrameLayout);
        }
    }

    @Test
    public void albumSearchReturnsTheChosenOptions() {
        AlbumSearch search = open(AlbumSearch.class, new Intent());
        search.findViewById(R.id.rdoVedio).performClick();
        search.findViewById(R.id.rdoToday).performClick();
        search.findViewById(R.id.rdoSended).performClick();
        ((EditText) search.findViewById(R.id.txtKey)).setText("沙发");
        search.findViewById(R.id.lblSearch).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Both", result.getStringExtra("SearchRange"));
        assertEquals("Vedio", result.getStringExtra("ContentType"));
        assertEquals("Today", result.getStringExtra("DateRange"));
        assertEquals("Sended", result.getStringExtra("Status"));
        assertEquals("沙发", result.getStringExtra("Key"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void splitImageSavesNinePiecesBesideThePickedPicture() throws Exception {
        File picture = new File(FileUtil.getFolder("split"), "poster.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplitImage split = open(SplitImage.class, new Intent());
        split.findViewById(R.id.btnSelPic).performClick();
        Intent picker = shadowOf(split).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("max_select_count", 0));
        ArrayList<Media> picked = new ArrayList<>(Collections.singletonList(new Media(picture.getPath(), "poster.png", 1, picture.length(), 0)));
        shadowOf(split).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        assertEquals(9, ((GridView) split.findViewById(R.id.grid)).getAdapter().getCount());

        AlertDialog saved = tapForAlert(split, R.id.btnOk);
        assertEquals("图片已保存！", shadowOf(saved).getMessage().toString());
        for (int i = 0; i < 9; i++) {
            File piece = new File(picture.getParent(), i + ".jpg");
            assertTrue(piece.length() > 0);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(piece.getPath()));
        }
    }

    @Test
    public void suggestMailsTheFeedbackWithTheContact() throws Exception {
        SysParm parm = new SysParm();
        parm.Product = new Product();
        parm.Product.SendMail = "feedback@mail.example";
        parm.Product.SendPwd = "secret";
        parm.Product.ReceiveMail = "service@mail.example";
        ForwardHelper.writeSysParm(parm);
        SmtpStub smtp = SmtpStub.start(25);
        SSLContext previous = smtp.trustInThisJvm();
        try {
            Suggest suggest = open(Suggest.class, new Intent());
            ((TextView) suggest.findViewById(R.id.chk3)).performClick();
            ((EditText) suggest.findViewById(R.id.txtInfo)).setText("希望能定时转发");
            ((EditText) suggest.findViewById(R.id.txtCommu)).setText("微信 abc123");
            AlertDialog sent = tapForAlert(suggest, R.id.lblSend);
            assertEquals("邮件已发送，感谢您的反馈！", shadowOf(sent).getMessage().toString());
            assertTrue(suggest.isFinishing());

            SmtpStub.Mail mail = smtp.take(20000);
            assertNotNull(mail);
            assertEquals("feedback@mail.example", mail.from);
            assertEquals(Collections.singletonList("service@mail.example"), mail.to);
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail.data.getBytes(StandardCharsets.ISO_8859_1)));
            assertTrue(message.getSubject().endsWith("的反馈意见"));
            assertEquals("联系方式：微信 abc123\n\n服务经常自动关闭\n\n希望能定时转发", message.getContent().toString().replace("\r\n", "\n"));
        } finally {
            SSLContext.setDefault(previous);
            smtp.stop();
        }
    }

    @Test
    public void suggestRefusesFeedbackWithoutAContact() {
        Suggest suggest = open(Suggest.class, new Intent());
        ((TextView) suggest.findViewById(R.id.chk1)).performClick();
        AlertDialog refused = tapForAlert(suggest, R.id.lblSend);
        assertEquals("请填写您的联系方式！", shadowOf(refused).getMessage().toString());
        assertFalse(suggest.isFinishing());
    }
}
