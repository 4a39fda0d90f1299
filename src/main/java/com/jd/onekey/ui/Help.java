/*
 * Shows an in-app help screen of tappable topic labels, each of which opens a titled alert with
 * guidance text. onCreate inflates the layout, finds fourteen labels and registers this activity
 * as their single shared click listener. onClick matches the tapped view's id and calls a private
 * method that builds a message string and hands it, with a title, to
 * ForwardHelper.showTitledAlert. Some messages pick device-specific steps from ForwardHelper's
 * vendor checks. Every time the screen returns to the foreground, onResume calls
 * ForwardHelper.updateFloatingView(false).
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.forward.ForwardHelper;
import com.jd.onekey.R;

public class Help extends AppCompatActivity implements View.OnClickListener {

    /**
     * These label fields are used only to attach the click listener; onClick dispatches on view
     * ids, not on these references. There are no labels numbered 13 to 16.
     */
    TextView help6Label;
    TextView help7Label;
    TextView help8Label;
    TextView help9Label;
    TextView help10Label;
    TextView help11Label;
    TextView help12Label;
    TextView help17Label;
    TextView closeLabel;
    TextView help1Label;
    TextView help2Label;
    TextView help3Label;
    TextView help4Label;
    TextView help5Label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Each id must exist in activity_help. findViewById returns null for a missing id, and the
        // setOnClickListener call right after it would then throw a NullPointerException.
        closeLabel = (TextView) findViewById(R.id.lblClose);
        closeLabel.setOnClickListener(this);
        help1Label = (TextView) findViewById(R.id.lblHelp1);
        help1Label.setOnClickListener(this);
        help2Label = (TextView) findViewById(R.id.lblHelp2);
        help2Label.setOnClickListener(this);
        help3Label = (TextView) findViewById(R.id.lblHelp3);
        help3Label.setOnClickListener(this);
        help4Label = (TextView) findViewById(R.id.lblHelp4);
        help4Label.setOnClickListener(this);
        help5Label = (TextView) findViewById(R.id.lblHelp5);
        help5Label.setOnClickListener(this);
        help6Label = (TextView) findViewById(R.id.lblHelp6);
        help6Label.setOnClickListener(this);
        help7Label = (TextView) findViewById(R.id.lblHelp7);
        help7Label.setOnClickListener(this);
        help8Label = (TextView) findViewById(R.id.lblHelp8);
        help8Label.setOnClickListener(this);
        help9Label = (TextView) findViewById(R.id.lblHelp9);
        help9Label.setOnClickListener(this);
        help10Label = (TextView) findViewById(R.id.lblHelp10);
        help10Label.setOnClickListener(this);
        help11Label = (TextView) findViewById(R.id.lblHelp11);
        help11Label.setOnClickListener(this);
        help12Label = (TextView) findViewById(R.id.lblHelp12);
        help12Label.setOnClickListener(this);
        help17Label = (TextView) findViewById(R.id.lblHelp17);
        help17Label.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, so the floating view
        // is updated with false whenever this screen becomes visible.
        ForwardHelper.updateFloatingView(false);
    }

    @Override
    public void onClick(View v) {
        // The if/else chain compares the tapped view's id against each label id. A view whose id
        // matches none of them does nothing, and only the close label ends the activity.
        if (v.getId() == R.id.lblClose) {
            finish();
        } else if (v.getId() == R.id.lblHelp1) {
            showBlockRiskTip();
        } else if (v.getId() == R.id.lblHelp2) {
            showForwardFailureSolutions();
        } else if (v.getId() == R.id.lblHelp3) {
            showKeepAliveTip();
        } else if (v.getId() == R.id.lblHelp4) {
            showDualAccountTip();
        } else if (v.getId() == R.id.lblHelp5) {
            showImageBlurTip();
        } else if (v.getId() == R.id.lblHelp6) {
            showNoForwardServiceTip();
        } else if (v.getId() == R.id.lblHelp7) {
            showEditTip();
        } else if (v.getId() == R.id.lblHelp8) {
            showBatchEditTip();
        } else if (v.getId() == R.id.lblHelp9) {
            showMembershipLimitTip();
        } else if (v.getId() == R.id.lblHelp10) {
            showAccessibilityLoginTip();
        } else if (v.getId() == R.id.lblHelp11) {
            showAutoUpdateTip();
        } else if (v.getId() == R.id.lblHelp12) {
            // This topic is the only one that is shown inline. Its body comes from
            // ForwardHelper.getCleanupHelp, the same cleanup method that step 1 of
            // showForwardFailureSolutions refers users to.
            ForwardHelper.showTitledAlert(this, "手机清理方法", ForwardHelper.getCleanupHelp());
        } else if (v.getId() == R.id.lblHelp17) {
            showImageDeletedTip();
        }
    }

    private void showNoForwardServiceTip() {
        // The whole body is wrapped by wrapBold, unlike most topics, which wrap only part of their
        // text. Paragraphs are split with literal <br/> tags, as in every message in this class.
        ForwardHelper.showTitledAlert(this, "找不到转发服务",
                ForwardHelper.wrapBold("微信朋友圈转发过的图片、视频，保存在【简道相册】中，您可以从【简道相册】直接转发，而不用每次都从微信朋友圈下载转发。<br/><br/>"
                        + "在【简道相册】中，您可以将您需要反复转发的图片视频收藏到【收藏的相冊】中<br/><br/>"
                        + "在【简道相册>收藏的相冊】中，您还可以直接新建朋友圈<br/>"));
    }

    private void showAccessibilityLoginTip() {
        // This body is a plain concatenated string with no wrapBold or colorRed helpers.
        ForwardHelper.showTitledAlert(this, "开启服务需要登录手机会员",
                "vivo手机，以及个别型号的其它手机，在开启无障碍服务时，需要登录手机会员（"
                        + "比如vivo会员，华为会员等），这是因为不同手机厂家的安全策略不一样，有些手机厂商更注重规避潜在的风险。<br/><br/>"
                        + "但其实，无障碍服务不能自动开启，需要人工开启，就已经保证了无障碍服务的安全");
    }

    private void showEditTip() {
        ForwardHelper.showTitledAlert(this, "编辑要转发的朋友圈", "您可以使用【编】而不是【转】。【转】是直接转发，不能编辑。<br/>");
    }

    private void showBatchEditTip() {
        ForwardHelper.showTitledAlert(this, "编辑要转发的朋友圈",
                "在批量转发时，如果您想要编辑要转发的内容，您可以选择【只下载】，而不是【转发】。"
                        + "<br/><br/>下载完成后，您可以在【简道朋友圈】进行编辑修改，然后转发<br/>");
    }

    private void showAutoUpdateTip() {
        // The message is built in three parts: a shared intro with one red fragment and one bold
        // heading, exactly one vendor-specific step 1 from the chain below, and then the shared
        // steps 2 and 3.
        String stepMessage = "微信及" + ForwardHelper.getAppDisplayName()
                + "任意一个的版本升级都可能导致一键转发失败。<br/>"
                + ForwardHelper.colorRed("如果一键转发在您的手机上运行稳定，建议您禁止微信和一键转发的自动升级。<br/><br/>")
                + ForwardHelper.wrapBold("设置方法：<br/>");

        // Vendor checks run in order and the first match wins, so a device that passes more than
        // one check gets the earlier branch. Any device that matches none gets the generic
        // app-store instruction.
        if (ForwardHelper.isHuaweiOrHonor()) {
            stepMessage += "1：应用市场>我的>设置>自动更新应用>选择关闭";
        } else if (ForwardHelper.isXiaomi()) {
            stepMessage += "1：应用商店>我的>点右上角设置>自动升级>关闭";
        } else if (ForwardHelper.isSamsung()) {
            stepMessage += "1：应用商店>点击左上角菜单图标>点击右上角设置图标>自动更新应用程序>关闭";
        } else if (ForwardHelper.isVivo()) {
            stepMessage += "1：应用商店>管理>设置>自动更新>关闭";
        } else if (ForwardHelper.isOppo()) {
            stepMessage += "1：软件商店>我的>点击右上角设置>WLAN自动更新应用>关闭";
        } else {
            stepMessage += "1：在手机的应用商店（或软件商店或应用市场）中，在\"我的\"设置中，找到关闭自动更新的设置";
        }

        // This is appended after the branch, so steps 2 and 3 appear for every device, whichever
        // step 1 was chosen.
        stepMessage += "<br/><br/>2：微信>我>设置>通用>自动下载微信安装包>关闭"
                + "<br/><br/>3：在手机的浏览器中打开网站：app-download.example（不要在微信中打开），下载一键转发的对应的防升级版（99开头的版本）<br/>";

        // The alert is shown only after the full string has been assembled.
        ForwardHelper.showTitledAlert(this, "长期稳定使用一键转发", stepMessage);
    }

    private void showBlockRiskTip() {
        ForwardHelper.showTitledAlert(this, "使用本软件会不会封号",
                "本软件采用公开的技术开发（没有所谓的黑科技），每个步骤都符合手工操作，不违反微信的任何规则。"
                        + "<br/><br/>本软件经过多个手机的应用商店审查并发布（华为、小米、vivo、oppo、三星等），是合法的软件"
                        + "<br/><br/>您不使用本软件也可能被封号（如朋友圈内容违反微信规定，被人举报等），所以本软件不承诺使用本软件后不封号！");
    }

    private void showKeepAliveTip() {
        // The bold heading always comes first, then one branch appends the device steps. The
        // branches differ in length: three steps on the first and third branches, two on the
        // second and fourth, one on the fifth, and a single generic line otherwise.
        String steps = ForwardHelper.wrapBold("给一键转发加锁可避免频繁开启一键转发服务<br/><br/>");

        if (ForwardHelper.isHuaweiOrHonor()) {
            // getAppDisplayName is called again at each place the app name appears in the
            // instructions, rather than being stored once.
            steps += "1：点击手机底部的导航键【最近任务】，出现正在运行的APP列表，按住【" + ForwardHelper.getAppDisplayName()
                    + "】并下拉，给【" + ForwardHelper.getAppDisplayName()
                    + "】上锁。<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>"
                    + "2：设置>应用>应用启动管理>" + ForwardHelper.getAppDisplayName() + "->关闭自动管理，允许所有选项<br/><br/>"
                    + "3：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isXiaomi()) {
            steps += "1：给一键转发上锁<br/>1>点击手机底部3个按钮的【最近任务键】，按住【"
                    + ForwardHelper.getAppDisplayName()
                    + "】并下拉或者长按，给【" + ForwardHelper.getAppDisplayName()
                    + "】上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>"
                    + "2>手机设置>应用管理>" + ForwardHelper.getAppDisplayName()
                    + ">省电策略>设置为无限制<br/><br/>"
                    + "2：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isSamsung()) {
            steps += "1：打开三星自带的“智能管理器”，在底部找到自动运行应用程序，点击打开【"
                    + ForwardHelper.getAppDisplayName()
                    + "】<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>"
                    + "2：点开电池选项，最底下有个未监视的应用程序，进去之后点击添加应用程序，把【"
                    + ForwardHelper.getAppDisplayName()
                    + "】加入<br/>"
                    + "3：打开设置>应用程序>右上角三个小点，打开。点击【特殊访问>点击优化电池使用量】，关闭【"
                    + ForwardHelper.getAppDisplayName()
                    + "】<br/>";
        } else if (ForwardHelper.isVivo()) {
            steps += "1>点击手机底部3个按钮的【最近任务键】，按住【"
                    + ForwardHelper.getAppDisplayName()
                    + "】并下拉，给【" + ForwardHelper.getAppDisplayName()
                    + "】上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>"
                    + "2>i管家>电池管理>后台高耗电>"
                    + ForwardHelper.getAppDisplayName()
                    + ">允许在后台高耗电时继续运行<br/>";
        } else if (ForwardHelper.isOppo()) {
            steps += "1>点击手机底部3个按钮的【最近任务键】，按住【"
                    + ForwardHelper.getAppDisplayName()
                    + "】并下拉，点击上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/>";
        } else {
            steps += "请自行百度，给应用程序加锁<br/>";
        }

        // The title is the same for every branch; only the body varies by device.
        ForwardHelper.showTitledAlert(this, "服务总是自动关闭", steps);
    }

    private void showDualAccountTip() {
        // colorRed wraps only the final sentence, so just that requirement is highlighted and the
        // two numbered points stay in normal text.
        ForwardHelper.showTitledAlert(this, "总是转发到同一个微信",
                "1：本软件只支持手机安卓系统双开的微信，不支持第三方软件多开的微信！"
                        + "<br/><br/>2：请检查手机桌面两个微信的名称，有的朋友在双开微信的时候，更改了双开微信的名字。<br/>"
                        + ForwardHelper.colorRed("双开的微信，其名字中必须有\"微信\"两个字！"));
    }

    private void showImageBlurTip() {
        // Like showNoForwardServiceTip, the entire body goes through wrapBold.
        ForwardHelper.showTitledAlert(this, "多次转发后图片变模糊",
                ForwardHelper.wrapBold("微信会对上传的图片进行处理，图片每上传和下载一次，都会导致图片质量下降。<br/><br/>"
                        + "如果您需要反复转发相同的图片，您在第一次从微信朋友圈转发后，后面的转发可以在【简道朋友圈】中执行，这样既快速，又不会降低图片质量<br/>"));
    }

    private void showImageDeletedTip() {
        // This is a plain string with two paragraphs separated by a double <br/>.
        ForwardHelper.showTitledAlert(this, "转发时提示一键转发删除了图片",
                "为了减少手机中的图片，在转发时，一键转发会自动删除从微信中下载的图片。"
                        + "只会删除一键转发下载的图片，不会删除其它图片。<br/><br/>"
                        + "针对这种删除操作，有的手机会提示，有的手机不会提示！");
    }

    private void showMembershipLimitTip() {
        // Only the second paragraph is passed through wrapBold, so the first paragraph stays in
        // normal weight.
        ForwardHelper.showTitledAlert(this, "会员有限制吗？",
                "一键转发不限制微信号和手机，你可以在任一手机上转发任何一个微信号的朋友圈。<br/><br/>"
                        + ForwardHelper.wrapBold("但是，您的会员在一台手机登录后，该会员必须在3天之后才能在另外的手机登录！"));
    }

    private void showForwardFailureSolutions() {
        // The steps are numbered in the text itself. Only item 1 goes through colorRed, and item 3
        // inserts the current app display name. The closing lines tell the user to work through
        // the steps in order until the problem is solved.
        ForwardHelper.showTitledAlert(this, "转发失败处理方法",
                ForwardHelper.colorRed("1、 【推荐】参考【手机清理方法】对手机进行清理，这是安全的清理方法。<br/><br/>")
                        + "2、执行【检查新版本】，检查是否是最新版本<br/><br/>"
                        + "3、卸载并重装【" + ForwardHelper.getAppDisplayName() + "】<br/><br/>"
                        + "4、（慎重）卸载并重新安装微信，卸载前请备份聊天记录<br/><br/>"
                        + "5、（慎重）恢复手机出厂设置<br/><br/>"
                        + "以上步骤，依次执行，直到问题解决<br/>"
                        + "如不能解决，请联系客服（会员中心有联系方法）");
    }
}
