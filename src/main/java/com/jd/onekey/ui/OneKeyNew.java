/*
 * Hosts the settings screen for the forwarding service: picking a mode (single, batch, follow or
 * clone), its options, and the service start button. Each control is loaded from and written
 * straight back to ForwardHelper's static setters, while ForwardHelper.actionCode and
 * floatingLabel carry the chosen mode as shared static state. onCreate binds the views and wires
 * the mode radios and help labels, then calls initViews to load saved values and refreshModeViews
 * to show or hide sections for the current mode. That order is required, because both later
 * methods read fields that onCreate and initViews assign. Group pickers report back through
 * onActivityResult with request codes 1 to 3; those lists are saved and then rendered by
 * refreshInfoLabel.
 */
package com.jd.onekey.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.forward.ForwardHelper;
import com.jd.onekey.R;
import com.jd.onekey.mass.GroupList;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.ServiceLauncher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OneKeyNew extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the result of the most recent Settings.canDrawOverlays check made by
     * checkOverlayAndStart; it is recomputed on each check, not cached between them.
     */
    boolean overlayGranted = false;

    private void onOverlayDenied() {
    }

    private void onOverlayGranted() {
    }

    /**
     * Created and shown on the UI thread by clearCacheInBackground; a handler post dismisses it
     * after the worker thread has finished deleting files.
     */
    private ProgressDialog progressDialog;

    /**
     * Parses both date fields as yyyy/MM/dd and rejects a start date later than the end date. The
     * start is stored as midnight of its day and the end is pushed to 23:59:59 so that the whole
     * end day counts. Example: 2022/01/13 to 2022/01/13 passes, because compareTo returns 0, and
     * covers 00:00:00 through 23:59:59 of the 13th. SimpleDateFormat is lenient by default, so an
     * out-of-range field such as month 13 rolls into the next year rather than failing.
     */
    private void saveTransferTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date dtFrom = simpleDateFormat.parse(fromDateInput.getText().toString());
            Date dtTo = simpleDateFormat.parse(toDateInput.getText().toString());
            // compareTo is positive only when the start is strictly after the end; equal dates are
            // allowed.
            if (dtFrom.compareTo(dtTo) > 0) {
                ForwardHelper.showMessage("提示", "开始日期不能大于截止日期！");
                return;
            }

            ForwardHelper.saveFromDate(dtFrom.getTime());
            // parse yields midnight with zero milliseconds, so after these sets the end time is
            // exactly 23:59:59.000 on the chosen day.
            Calendar c = Calendar.getInstance();
            c.setTime(dtTo);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            ForwardHelper.setToDate(c.getTime().getTime());
            ForwardHelper.showMessage("提示", "时间设置已保存");
        } catch (Exception e) {
            // Reached when either field fails to parse, including an empty field, and nothing is
            // saved in that case.
            ForwardHelper.showMessage("提示", "日期格式错误，正确格式为：年/月/日（年度4位，其它2位）<br/>格式示例：2022/01/13");
        }
    }

    /**
     * With the large-font flag set, the helper restyles the root layout and the title is enlarged
     * to 22sp. applyToViewById runs in both cases.
     */
    private void applyTitleStyle() {
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(this, R.id.csRoot);
            TextView textView = (TextView) findViewById(R.id.lblTitle);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    /**
     * First turns every section on through setSectionsVisible(true), then hides what the current
     * mode does not use. Calling setSectionsVisible after these branches would undo the hiding.
     * Clone and any other code fall to the last branch, which shows the date inputs and hides the
     * forwarding options.
     */
    private void refreshModeViews() {
        if (ForwardHelper.actionCode == Constant.OpType.OPSINGLE) {
            setSectionsVisible(true);
            rangeGroup.setVisibility(View.GONE);
            toDateInput.setVisibility(View.GONE);
            saveTimeButton.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.GONE);
            toLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
            editRadio.setVisibility(View.VISIBLE);
            showCheckBox.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.lblInterval).setVisibility(View.GONE);
            findViewById(R.id.txtInterval).setVisibility(View.GONE);
        } else if (ForwardHelper.actionCode == Constant.OpType.OPBATCH) {
            setSectionsVisible(true);
            rangeGroup.setVisibility(View.GONE);
            toDateInput.setVisibility(View.GONE);
            saveTimeButton.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.GONE);
            toLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
            editRadio.setVisibility(View.GONE);
            showCheckBox.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
            findViewById(R.id.txtInterval).setVisibility(View.VISIBLE);
            // The edit radio is hidden in batch mode, so a saved edit mode (2) is reset to plain
            // forward (1) and its radio is rechecked. This keeps the stored mode among the visible
            // choices.
            if (ForwardHelper.getTranMode() == 2) {
                ForwardHelper.setTranMode(1);
                this.tranRadio.setChecked(true);
            }
        } else if (ForwardHelper.actionCode == Constant.OpType.OPFOLLOW) {
            setSectionsVisible(true);
            rangeGroup.setVisibility(View.VISIBLE);
            toDateInput.setVisibility(View.GONE);
            saveTimeButton.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.GONE);
            toLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
            editRadio.setVisibility(View.GONE);
            showCheckBox.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
            findViewById(R.id.txtInterval).setVisibility(View.VISIBLE);
            // Same reset as in batch mode: follow mode also hides the edit radio, so mode 2
            // becomes mode 1.
            if (ForwardHelper.getTranMode() == 2) {
                ForwardHelper.setTranMode(1);
                this.tranRadio.setChecked(true);
            }
        } else {
            setSectionsVisible(false);
        }
        // Runs after every branch so that a checked show-mode box hides the container even though
        // each mode branch set it visible.
        if (showCheckBox.isChecked()) {
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With reuse on, the who-can-see and who-cannot-see pickers are hidden and an alert explains
     * the steps. The user posts once by hand with the wanted visibility and later posts copy that
     * setting. Turning reuse off restores both pickers.
     */
    private void onReuseToggled() {
        if (chkReuse.isChecked()) {
            findViewById(R.id.btnNotSee).setVisibility(View.GONE);
            findViewById(R.id.btnSee).setVisibility(View.GONE);
            ForwardHelper.setReUse(true);
            ForwardHelper.showAlert(this, "1、您手动在微信中发一个朋友圈<br/><br/>2、设置谁可以看或不给谁看<br/><br/>3、软件发圈时自动使用您发圈的设置");
        } else {
            findViewById(R.id.btnNotSee).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSee).setVisibility(View.VISIBLE);
            ForwardHelper.setReUse(false);
        }
    }

    private void showForwardButtonHelp() {
        ForwardHelper.showTitledAlert(this, "显示和隐藏转发按钮", ForwardHelper.wrapBold("隐藏：<br/>") + "水平快速滑动转发按钮，转发按钮将在屏幕右侧显示为小长条<br/><br/>" + ForwardHelper.wrapBold("显示：<br/>") + "1：点击屏幕右侧的小长条<br/><br/>2：在一键转发朋友圈中点击【开始转发】");
    }

    /**
     * Builds an HTML prompt in three parts: a fixed warning, then exactly one device-brand step
     * chosen by the first helper check that matches (with a generic step otherwise), then two
     * steps shared by every device. The order of the checks decides which text a device gets if
     * more than one check could match.
     */
    private void showAutoUpdateHelp() {
        String sHelpPrompt = "微信及" + ForwardHelper.getAppDisplayName() + "任意一个的版本升级都可能导致一键转发失败。<br/>" +
                ForwardHelper.colorRed("如果一键转发在您的手机上运行稳定，建议您禁止微信和一键转发的自动升级。<br/><br/>") + ForwardHelper.wrapBold("设置方法：<br/>");
        if (ForwardHelper.isHuaweiOrHonor()) {
            sHelpPrompt += ("1：应用市场>我的>设置>自动更新应用>选择关闭");
        } else if (ForwardHelper.isXiaomi()) {
            sHelpPrompt += ("1：应用商店>我的>点右上角设置>自动升级>关闭");
        } else if (ForwardHelper.isSamsung()) {
            sHelpPrompt += ("1：应用商店>点击左上角菜单图标>点击右上角设置图标>自动更新应用程序>关闭");
        } else if (ForwardHelper.isVivo()) {
            sHelpPrompt += ("1：应用商店>管理>设置>自动更新>关闭");
        } else if (ForwardHelper.isOppo()) {
            sHelpPrompt += ("1：软件商店>我的>点击右上角设置>WLAN自动更新应用>关闭");
        } else {
            sHelpPrompt += ("1：在手机的应用商店（或软件商店或应用市场）中，在\"我的\"设置中，找到关闭自动更新的设置");
        }

        sHelpPrompt += ("<br/><br/>2：检查您的手机上是否有第三方的应用商店，比如应用宝之类，并进行设置");
        sHelpPrompt += "<br/><br/>3：微信>我>设置>通用>自动下载微信安装包>关闭<br/>";
        ForwardHelper.showTitledAlert(this, "长期稳定使用一键转发", sHelpPrompt);
    }

    /**
     * The text names the app through getAppDisplayName twice, so it follows whatever name the
     * helper reports.
     */
    private void showNoForwardButtonHelp() {
        ForwardHelper.showTitledAlert(this, "不显示转发按钮", "在开启服务后，如果转发按钮只在一键转发中显示，离开一键转发就消失，您可以执行以下操作<br/><br/>1> 在手机的【设置】中，找到应用（或者应用管理等），再找到【" + ForwardHelper.getAppDisplayName() + "】<br/><br/>2> 打开【" + ForwardHelper.getAppDisplayName() + "】，查看权限设置，开启所有未开启的权限");
    }

    /**
     * Follows the same pattern as showAutoUpdateHelp. A bold header is followed by one
     * brand-specific block chosen by the first matching check, or by a generic line when no check
     * matches.
     */
    private void showLockHelp() {
        String sHelpPrompt = ForwardHelper.wrapBold("给一键转发加锁可避免频繁开启一键转发服务<br/><br/>");
        if (ForwardHelper.isHuaweiOrHonor()) {
            sHelpPrompt += "1：点击手机底部的导航键【最近任务】，出现正在运行的APP列表，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁。<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>";
            sHelpPrompt += "2：设置>应用>应用启动管理>" + ForwardHelper.getAppDisplayName() + "->关闭自动管理，允许所有选项<br/><br/>3：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isXiaomi()) {
            sHelpPrompt += "1：给一键转发上锁<br/>1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉或者长按，给【" + ForwardHelper.getAppDisplayName() + "】上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>2>手机设置>应用管理>" + ForwardHelper.getAppDisplayName() + ">省电策略>设置为无限制<br/><br/>2：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isSamsung()) {
            sHelpPrompt += "1：打开三星自带的“智能管理器”，在底部找到自动运行应用程序，点击打开【" + ForwardHelper.getAppDisplayName() + "】<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>2：点开电池选项，最底下有个未监视的应用程序，进去之后点击添加应用程序，把【" + ForwardHelper.getAppDisplayName() + "】加入<br/>3：打开设置>应用程序>右上角三个小点，打开。点击【特殊访问>点击优化电池使用量】，关闭【" + ForwardHelper.getAppDisplayName() + "】<br/>";
        } else if (ForwardHelper.isVivo()) {
            sHelpPrompt += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>2>i管家>电池管理>后台高耗电>" + ForwardHelper.getAppDisplayName() + ">允许在后台高耗电时继续运行<br/>";
        } else if (ForwardHelper.isOppo()) {
            sHelpPrompt += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，点击上锁<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/>";
        } else {
            sHelpPrompt += "请自行百度，给应用程序加锁<br/>";
        }
        ForwardHelper.showTitledAlert(this, "服务总是自动关闭", sHelpPrompt);
    }

    private void showImageBlurHelp() {
        ForwardHelper.showTitledAlert(this, "多次转发后图片变模糊", "微信会对上传的图片进行处理，图片每上传和下载一次，都会导致图片质量下降。<br/><br/>如果您需要反复转发相同的图片，您在第一次从微信朋友圈转发后，后面的转发可以在【本地相册】中执行，这样既快速，又不会降低图片质量<br/>");
    }

    private void showImageOrderHelp() {
        ForwardHelper.showTitledAlert(this, "图片顺序与原顺序相反", "在【一键转发设置】中，切换“发圈图片选择顺序”<br/>");
    }

    /**
     * Checks storage permission first and the overlay permission second. Each failure starts its
     * own request UI and returns false, so the user sees only one prompt per attempt. The method
     * returns true only when both are granted.
     */
    private boolean checkServicePrerequisites() {
        if (!ForwardHelper.hasStoragePermission()) {
            ForwardHelper.checkStoragePermission(this);
            return false;
        }
        if (!Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return false;
        }
        return true;
    }

    /**
     * Static so that other activities can show it; it takes the text from the current
     * ForwardHelper.actionCode. Any code other than single, batch or follow, including clone, gets
     * the clone text.
     */
    public static void showTransferHelp(Activity activity) {
        String sHelpPrompt;
        String sTitle;
        if (ForwardHelper.actionCode == Constant.OpType.OPSINGLE) {
            sHelpPrompt = ForwardHelper.wrapValue("概述<br/>") + "一次转发一个朋友圈<br/><br/>" +
                    ForwardHelper.wrapValue("可转发界面<br/>") +
                    "1、微信>发现>朋友圈<br/><br/>2、好友个人相册（选择好友>点击好友头像>点击朋友圈）<br/><br/>3、搜索朋友圈>打开搜索结果<br/><br/>" +
                    ForwardHelper.wrapValue("操作方法<br/>") + "移动朋友圈，或者移动转发按钮，使转发按钮与要转发的朋友圈水平对齐，点击转发按钮，可以转发";
            sTitle = "单个转发";
        } else if (ForwardHelper.actionCode == Constant.OpType.OPBATCH) {
            sHelpPrompt = ForwardHelper.wrapValue("概述<br/>") + "转发手机屏幕上可见的朋友圈，可以选择哪些转发或者不转发<br/><br/>" +
                    ForwardHelper.wrapValue("可转发界面<br/>") + "在好友的个人相册转发<br/>" + "1、选择要转发的好友<br/><br/>2、点击好友头像，打开好友详细信息<br/><br/>3、点击朋友圈";
            sTitle = "批量转发";
        } else if (ForwardHelper.actionCode == Constant.OpType.OPFOLLOW) {
            sHelpPrompt = ForwardHelper.wrapValue("概述<br/>") +
                    "转发好友当天（或最近一天）自上次跟圈后新增的朋友圈<br/>如果是当天第一次跟圈，则转发当天所有的朋友圈<br/><br/>" +
                    ForwardHelper.wrapValue("可转发界面<br/>") + "在好友的个人相册转发<br/>" + "1、选择要转发的好友<br/><br/>2、点击好友头像，打开好友详细信息<br/><br/>3、点击朋友圈";

            sTitle = "跟圈";
        } else {
            sHelpPrompt = ForwardHelper.wrapValue("概述<br/>") +
                    "下载好友一段时间内（几天或者几个月）或者全部的朋友圈到本地相册中<br/>本功能只下载，不自动转发，您可以在本地相册中进行转发<br/><br/>" +
                    ForwardHelper.wrapValue("可转发界面<br/>") + "在好友的个人相册转发<br/>" + "1、选择要转发的好友<br/><br/>2、点击好友头像，打开好友详细信息<br/><br/>3、点击朋友圈";
            sTitle = "克隆";
        }
        ForwardHelper.showTitledAlert(activity, sTitle, sHelpPrompt);
    }

    /**
     * Shows a fixed notice about membership use across phones; no state is read or written.
     */
    private void showClearTitleHelp() {
        ForwardHelper.showTitledAlert(this, "会员有限制吗？", "一键转发不限制微信号和手机，你可以在任一手机上转发任何一个微信号的朋友圈。<br/><br/>" + ForwardHelper.wrapBold("但是，您的会员在一台手机登录后，该会员必须在3天之后才能在另外的手机登录！"));
    }

    private void showDouyinHelp() {
        ForwardHelper.showTitledAlert(this, "转发朋友圈到抖音、小红书", "1、在单个转发时，选择【只下载】<br/>2、取消勾选【自动清理下载的图片】<br/>3、下载完后，会自动复制朋友圈文案，下载的图片也会保存在图库/相册中<br/>4、发抖音，选择图片，粘贴文字（小红书类似）");
    }

    private void showEditMomentsHelp() {
        ForwardHelper.showTitledAlert(this, "编辑要转发的朋友圈", ForwardHelper.wrapBold("单个转发：<br/>") +
                "1、您使用【编辑】而不是【转发】。【转发】是直接转发，不能编辑。<br/>" +
                "2、使用【只下载】，下载后在本地相册中，编辑后再发圈<br/><br/>" +
                ForwardHelper.wrapBold("批量转发，克隆：<br/>") +
                "使用【只下载】，下载后在本地相册中，编辑后再发圈<br/>");
    }

    /**
     * Starts with a header shared by all modes and appends a block for the current mode. Clone
     * returns early with only the date-range note, skipping the destination, music and
     * dual-instance sections that apply only to the forwarding modes.
     */
    private void showSaveModeHelp() {
        String sHelpPrompt = ForwardHelper.wrapBold("下载内容保存在【下载的朋友圈】<br/>") + "默认情况下，从微信中下载的朋友圈，保存在一键转发的本地相册中，相应的好友名称文件夹下<br/>勾选此选项，所有下载的朋友圈统一保存在【下载的朋友圈】文件夹下，不按好友保存<br/><br/>";
        if (ForwardHelper.actionCode == Constant.OpType.OPSINGLE) {
            sHelpPrompt += (ForwardHelper.wrapBold("转发模式：<br/>") +
                    "1、转发：直接转发，不可编辑朋友圈内容<br/>" +
                    "2、编辑：可编辑朋友圈内容<br/>" +
                    "3、只下载：将朋友圈下载到一键转发的本地相册<br/><br/>");
        } else if (ForwardHelper.actionCode == Constant.OpType.OPBATCH) {
            sHelpPrompt += ForwardHelper.wrapBold("转发下一个前等待<br/>") + "批量转发时，发完一个朋友圈后，在发下一个朋友圈前，等待的时间。<br/>您可以设置一个合适的时间，以更贴近手动发朋友圈<br/><br/>";
            sHelpPrompt += ForwardHelper.wrapBold("转发模式：<br/>") +
                    "1、转发：直接转发，不可编辑朋友圈内容<br/>" +
                    "2、只下载：将朋友圈下载到一键转发的本地相册<br/><br/>";
        } else if (ForwardHelper.actionCode == Constant.OpType.OPFOLLOW) {
            sHelpPrompt += ForwardHelper.wrapBold("转发下一个前等待<br/>") + "批量转发时，发完一个朋友圈后，在发下一个朋友圈前，等待的时间。您可以设置一个合适的时间，以更贴近手动发朋友圈<br/><br/>" +
                    ForwardHelper.wrapBold("转发范围<br/>") +
                    "1、当天全部：转发指定好友当天全部的朋友圈。<br/>" +
                    "如果您先前的跟圈中途中断，您可以在本地相册中，先删除已下载的朋友圈，然后使用本选项重新跟圈<br/><br/>" +
                    "2、当天新增：转发当天自上一次发圈后，好友新发表的朋友圈。<br/>" +
                    "如果是当天的第一次跟圈，相当于“当天全部”的选项<br/><br/>";
            sHelpPrompt += ForwardHelper.wrapBold("转发模式：<br/>") +
                    "1、转发：直接转发，不可编辑朋友圈内容<br/>" +
                    "2、只下载：将朋友圈下载到一键转发的本地相册<br/><br/>";
        } else {
            sHelpPrompt += ("在克隆朋友圈时，您可以指定克隆的开始日期和结束日期。日期只包含年月日，且开始日期应该小于等于结束日期。");
            ForwardHelper.showTitledAlert(this, "选项说明", sHelpPrompt);
            return;
        }

        // Reached only for single, batch and follow, because the clone branch returned before this
        // point.
        sHelpPrompt += ForwardHelper.wrapBold("转发到<br/>") +
                "1、朋友圈：转发到您的朋友圈<br/>" +
                "2、视频号：将朋友圈转发到您的视频号<br/><br/>";
        sHelpPrompt += ForwardHelper.wrapBold("音乐（适应于转发到视频号）<br/>") +
                "1、无：没有音乐<br/>" +
                "2、自动选择：使用视频号自动选配的音乐<br/>" +
                "3、手动选择：自己选择要使用的音乐<br/><br/>";
        sHelpPrompt += ForwardHelper.wrapBold("手机上双开了微信<br/>") +
                "一键转发仅支持在手机的设置中双开的微信，不支持第三方软件多开的微信<br/><br/>" +
                "在双开的情况下，您可以选择将朋友圈转发到微信或者分身，或者两个微信都转发";

        ForwardHelper.showTitledAlert(this, "选项说明", sHelpPrompt);
    }


    /**
     * The value true is passed for download-only mode (tranMode 3): it hides the destination
     * group, the dual-instance checkbox and the dual-instance group. The value false restores them
     * from saved settings: the dual-instance group appears only when that option is enabled, and
     * the music group only when the destination is 2, the value the video radio writes.
     */
    private void setRangeEnabled(boolean dateRange) {
        if (dateRange) {
            toGroup.setVisibility(View.GONE);
            doubleWxGroup.setVisibility(View.GONE);
            chkDoubleWx.setVisibility(View.GONE);
            if (musicGroup != null) {
                musicGroup.setVisibility(View.GONE);
            }
            return;
        }

        doubleWxGroup.setVisibility(ForwardHelper.isDoubleWxEnabled() ? View.VISIBLE : View.GONE);
        chkDoubleWx.setVisibility(View.VISIBLE);

        toGroup.setVisibility(View.VISIBLE);
        if (ForwardHelper.getTransDestination() == 2) {
            if (musicGroup != null) {
                musicGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (musicGroup != null) {
                musicGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The value true shows every section of the forwarding modes, then narrows the result by saved
     * settings. The value false is the layout used by clone mode: date fields and the save button
     * are shown, interval, mode, destination and visibility controls are hidden. refreshModeViews
     * calls this first and then hides further views.
     */
    private void setSectionsVisible(boolean visible) {
        if (visible) {
            rangeGroup.setVisibility(View.VISIBLE);
            toLabel.setVisibility(View.VISIBLE);
            fromLabel.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.VISIBLE);
            toDateInput.setVisibility(View.VISIBLE);
            fromDateInput.setVisibility(View.VISIBLE);
            saveTimeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
            intervalInput.setVisibility(View.VISIBLE);
            findViewById(R.id.grpTranMode).setVisibility(View.VISIBLE);
            findViewById(R.id.grpTo).setVisibility(View.VISIBLE);
            chkDoubleWx.setVisibility(View.VISIBLE);

            promptButton.setVisibility(View.VISIBLE);
            seeButton.setVisibility(View.VISIBLE);
            notSeeButton.setVisibility(View.VISIBLE);
            // Keeps the reuse rule: while reuse is checked, the see and not-see pickers stay
            // hidden even when the section is shown.
            if (chkReuse.isChecked()) {
                findViewById(R.id.btnNotSee).setVisibility(View.GONE);
                findViewById(R.id.btnSee).setVisibility(View.GONE);
            }
            if (ForwardHelper.isDoubleWxEnabled()) {
                doubleWxGroup.setVisibility(View.VISIBLE);
            } else {
                doubleWxGroup.setVisibility(View.GONE);
            }

            // Destination 1 is what the moments radio writes; any other value keeps the music
            // group visible.
            if (ForwardHelper.getTransDestination() == 1) {
                musicGroup.setVisibility(View.GONE);
            } else {
                musicGroup.setVisibility(View.VISIBLE);
            }
            // A mode other than 1 or 2 means download-only, so destination and dual options are
            // hidden again. Otherwise, when compareVersion returns a negative value for
            // currentVersion against 8.0.25, only the destination group is hidden, matching what
            // initViews does at startup.
            if (ForwardHelper.getTranMode() != 1 && ForwardHelper.getTranMode() != 2) {
                setRangeEnabled(true);
            } else if (ForwardHelper.compareVersion(ForwardHelper.currentVersion, "8.0.25") < 0) {
                toGroup.setVisibility(View.GONE);
            }
        } else {
            // Clone layout: the labels and date inputs stay visible while every forwarding option
            // is hidden.
            rangeGroup.setVisibility(View.GONE);
            toLabel.setVisibility(View.VISIBLE);
            fromLabel.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.VISIBLE);
            toDateInput.setVisibility(View.VISIBLE);
            saveTimeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.lblInterval).setVisibility(View.GONE);
            intervalInput.setVisibility(View.GONE);
            findViewById(R.id.grpTranMode).setVisibility(View.GONE);
            findViewById(R.id.grpTo).setVisibility(View.GONE);
            chkDoubleWx.setVisibility(View.GONE);
            doubleWxGroup.setVisibility(View.GONE);
            musicGroup.setVisibility(View.GONE);
            promptButton.setVisibility(View.GONE);
            seeButton.setVisibility(View.GONE);
            notSeeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens GroupList for label selection. The request code passed in (1 remind, 2 can see, 3
     * cannot see, as the callers use it) comes back in onActivityResult and decides which list is
     * saved.
     */
    private void openGroupPicker(int requestCode) {
        Intent intent = new Intent(OneKeyNew.this, GroupList.class);
        intent.putExtra("SelType", "Label");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Needs both the overlay and the storage permission to take the granted path; either one
     * missing leads to onOverlayDenied.
     */
    private void checkOverlayAndStart() {
        overlayGranted = Settings.canDrawOverlays(OneKeyNew.this);
        if (overlayGranted && ForwardHelper.hasStoragePermission()) {
            onOverlayGranted();
        } else {
            onOverlayDenied();
        }
    }

    /**
     * Builds a non-cancelable confirm dialog, so only its two buttons can close it.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("提示");
        builder.setMessage(ForwardHelper.fromHtml("清理由本软件下载的，保存在手机中的图片和视频。<br/><br/>保存在本地相册中的图片和视频不会清理，您可以在本地相册中进行删除！"));
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The cleanup is posted to the handler rather than run inline, so it starts after this
        // dialog has been dismissed on the main thread.
        builder.setPositiveButton("清理", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        clearCacheInBackground();
                    }
                };
                handler.post(runnable);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a progress dialog on the UI thread, deletes files on a new worker thread, and posts
     * the completion back to the main thread through handler. The order matters because the dialog
     * must exist before the worker's posted runnable dismisses it.
     */
    private void clearCacheInBackground() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在清理...");
        progressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes the helper's download area first, then every path in the saved
                // downloaded-pictures list. The list is then saved empty so later cleanups do not
                // revisit deleted files.
                FileUtil.clearDownloads(0);
                List<String> downedPics = ForwardHelper.loadDownedPics();
                for (String downedPic : downedPics) {
                    FileUtil.deleteFile(downedPic);
                }
                downedPics.clear();
                ForwardHelper.saveDownedPics(downedPics);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the activity has been destroyed, the worker's result is dropped
                        // instead of touching the dialog or showing an alert on a dead window.
                        if (isDestroyed())
                            return;
                        progressDialog.dismiss();
                        ForwardHelper.showTitledAlert(OneKeyNew.this, "提示", "清理完成！");
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Builds the info text from two saved lists. Remind names come first, then the visibility
     * list, whose first element is a marker: "See" chooses the can-see heading and any other
     * marker the cannot-see heading. The marker is removed before the names are joined. Example:
     * remind [A,B] and who-see [See,C] give "提醒谁看：A，B", a blank line, then "谁可以看：C".
     */
    private void refreshInfoLabel() {
        String text = "";
        List<String> promptList = ForwardHelper.loadPromptList();
        if (!promptList.isEmpty()) {
            Iterator<String> it = promptList.iterator();
            text = "提醒谁看：";

            while (it.hasNext()) {
                text += it.next() + "，";
            }
            // Removes the trailing "，" that the loop appends after the last name.
            text = text.substring(0, text.length() - 1);
        }
        List<String> whoSeeList = ForwardHelper.loadWhoSeeList();
        if (!whoSeeList.isEmpty()) {
            if (!text.equals("")) {
                text += "\n\n";
            }
            text += (whoSeeList.get(0).equals("See") ? "谁可以看：" : "谁不可以看：");
            whoSeeList.remove(0);
            Iterator<String> it2 = whoSeeList.iterator();
            while (it2.hasNext()) {
                text += it2.next() + "，";
            }
            text = text.substring(0, text.length() - 1);
        }
        infoLabel.setText(text);
    }

    /**
     * Must run after onCreate has bound the fields it uses. It loads each saved setting into its
     * control and attaches listeners that write changes back to ForwardHelper at once.
     * saveTimeButton and chkReuse are bound here, so any code reading them has to run after this
     * method.
     */
    private void initViews() {
        findViewById(R.id.btnXxSm).setOnClickListener(this);

        showCheckBox.setChecked(ForwardHelper.isShowMode());
        saveTimeButton = findViewById(R.id.btnSaveTime);
        saveTimeButton.setOnClickListener(this);
        // Each tap stores the checkbox state and hides the options container when it is checked,
        // the same rule refreshModeViews enforces.
        showCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setShowMode(showCheckBox.isChecked());
                if (showCheckBox.isChecked()) {
                    containerLayout.setVisibility(View.GONE);
                } else {
                    containerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sets the starting visibility by mode; refreshModeViews, called right after initViews in
        // onCreate, sets these again.
        if (ForwardHelper.actionCode == Constant.OpType.OPSINGLE || ForwardHelper.actionCode == Constant.OpType.OPBATCH) {
            rangeGroup.setVisibility(View.GONE);
            toDateInput.setVisibility(View.GONE);
            saveTimeButton.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.GONE);
            toLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
        } else if (ForwardHelper.actionCode == Constant.OpType.OPFOLLOW) {
            toDateInput.setVisibility(View.GONE);
            saveTimeButton.setVisibility(View.GONE);
            fromDateInput.setVisibility(View.GONE);
            toLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
        } else {
            rangeGroup.setVisibility(View.GONE);
        }
        intervalInput.setText("" + ForwardHelper.getBatchInterval());
        intervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored so the user can clear the field and retype. A non-number,
                // an int overflow such as 99999999999 (NumberFormatException), or a value of 0 or
                // less shows an alert and saves nothing. Example: "5" is committed synchronously
                // as BatchInterval in the preferences file named by the app package.
                try {
                    if (!s.toString().equals("")) {
                        int interval = Integer.parseInt(s.toString());
                        if (interval <= 0) {
                            ForwardHelper.showAlert(OneKeyNew.this, "请输入大于0的整数！");
                        } else {
                            SharedPreferences.Editor editor = OneKeyNew.this.getSharedPreferences(ForwardHelper.getAppPackage(), Context.MODE_PRIVATE).edit();
                            editor.putInt("BatchInterval", interval);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    ForwardHelper.showAlert(OneKeyNew.this, "请输入大于0的整数！");
                }
            }
        });
        // The interval applies to every mode except single; single mode instead hides the edit
        // radio.
        if (ForwardHelper.actionCode != Constant.OpType.OPSINGLE) {
            findViewById(R.id.lblInterval).setVisibility(View.VISIBLE);
            intervalInput.setVisibility(View.VISIBLE);
        } else {
            editRadio.setVisibility(View.GONE);
        }
        // Maps the saved mode to a radio: 1 forward, 2 edit, anything else download.
        // setRangeEnabled(true) hides the destination options only for download.
        if (ForwardHelper.getTranMode() == 1) {
            this.tranRadio.setChecked(true);
            setRangeEnabled(false);
        } else if (ForwardHelper.getTranMode() != 2) {
            this.downRadio.setChecked(true);
            setRangeEnabled(true);
        } else {
            this.editRadio.setChecked(true);
            setRangeEnabled(false);
        }

        // Each mode radio stores its code (1 forward, 2 edit, 3 download) and updates the
        // destination options to match.
        tranRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTranMode(1);
                setRangeEnabled(false);
            }
        });
        editRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTranMode(2);
                setRangeEnabled(false);
            }
        });
        downRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTranMode(3);
                setRangeEnabled(true);
            }
        });
        // Below version 8.0.25 the destination choice is hidden and forced to 1, the moments
        // destination, before the saved destination is read just below.
        if (ForwardHelper.compareVersion(ForwardHelper.currentVersion, "8.0.25") < 0) {
            toGroup.setVisibility(View.GONE);
            pyqRadio.setChecked(true);
            ForwardHelper.setTransDestination(1);
        }
        if (ForwardHelper.getTransDestination() == 1) {
            pyqRadio.setChecked(true);
            musicGroup.setVisibility(View.GONE);
        } else {
            videoRadio.setChecked(true);

            musicGroup.setVisibility(View.VISIBLE);
        }

        // Destination 1 hides the music choice and destination 2 shows it, the same rule
        // setRangeEnabled and setSectionsVisible apply.
        pyqRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTransDestination(1);
                if (musicGroup != null) {
                    musicGroup.setVisibility(View.GONE);
                }
            }
        });
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTransDestination(2);
                if (musicGroup != null) {
                    musicGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        // The tap itself has already toggled the box when the dialog opens; showDoubleWxDialog
        // then confirms the new state or reverts it.
        chkDoubleWx.setChecked(ForwardHelper.isDoubleWxEnabled());
        chkDoubleWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoubleWxDialog();
            }
        });
        // The dual-instance group stays visible only when the saved setting has the checkbox on.
        if (!chkDoubleWx.isChecked()) {
            doubleWxGroup.setVisibility(View.GONE);
        }
        (ForwardHelper.getSavedIndex() == 0 ? this.defaultOrderRadio :
                (ForwardHelper.getSavedIndex() == 1 ? this.allOrderRadio :
                        (ForwardHelper.getSavedIndex() == 2 ? this.wxOrderRadio :
                                (ForwardHelper.getSavedIndex() == 3 ? this.wxFsOrderRadio :
                                        this.manualOrderRadio)))).setChecked(true);
        // Each order radio writes its own index, from 0 for default to 4 for manual. The
        // conditional chain above checks the radio for the saved index, and any value outside 0 to
        // 3 falls to the manual radio.
        this.defaultOrderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setSavedIndex(0);
            }
        });
        this.allOrderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setSavedIndex(1);
            }
        });
        this.wxOrderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setSavedIndex(2);
            }
        });
        this.wxFsOrderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setSavedIndex(3);
            }
        });
        this.manualOrderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setSavedIndex(4);
            }
        });
        (ForwardHelper.getVideoMusicSetting() == 0 ? this.noMusicRadio :
                (ForwardHelper.getVideoMusicSetting() == 1 ? this.autoMusicRadio :
                        this.manualMusicRadio)).setChecked(true);
        // Music choices store 0 none, 1 auto and 2 manual; the conditional above checks manual for
        // any saved value other than 0 or 1.
        this.noMusicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setVideoMusic(0);
            }
        });
        this.autoMusicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setVideoMusic(1);
            }
        });
        this.manualMusicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setVideoMusic(2);
                // Choosing manual music stores the value and also explains that automatic
                // forwarding pauses while the user picks the music.
                ForwardHelper.showAlert(OneKeyNew.this, "1、在选择音乐时，自动转发将停止<br/>2、手动选择音乐<br/>3、在下一步中，长按【添加描述】，粘贴文案，然后发表");
            }
        });
        (ForwardHelper.isTranRange() ? this.todayRadio : this.latestRadio).setChecked(true);
        // The stored boolean is true for the today radio and false for the latest radio, matching
        // the conditional above.
        this.todayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTranRange(true);
            }
        });
        this.latestRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setTranRange(false);
            }
        });

        // Both fields show the stored start and end times formatted back to yyyy/MM/dd, so the
        // 23:59:59 end time shows only as its date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        fromDateInput.setText(simpleDateFormat.format(new Date(ForwardHelper.getFromDate())));
        toDateInput.setText(simpleDateFormat.format(new Date(ForwardHelper.getToDate())));
        // When a field loses focus, the same validate-and-save steps as saveTransferTime run, but
        // without the confirmation message. Leaving either field therefore saves both dates as a
        // pair.
        fromDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Date dtFrom = simpleDateFormat.parse(fromDateInput.getText().toString());
                        Date dtTo = simpleDateFormat.parse(toDateInput.getText().toString());
                        if (dtFrom.compareTo(dtTo) > 0) {
                            ForwardHelper.showMessage("提示", "开始日期不能大于截止日期！");
                            return;
                        }

                        ForwardHelper.saveFromDate(dtFrom.getTime());
                        Calendar c = Calendar.getInstance();
                        c.setTime(dtTo);
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        ForwardHelper.setToDate(c.getTime().getTime());
                    } catch (Exception e) {
                        ForwardHelper.showMessage("提示", "日期格式错误，正确格式为：年/月/日（年度4位，其它2位）<br/>格式示例：2022/01/13");
                    }
                }
            }
        });
        // Same logic as the start field's listener, so editing either field saves both dates
        // together.
        toDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Date dtFrom = simpleDateFormat.parse(fromDateInput.getText().toString());
                        Date dtTo = simpleDateFormat.parse(toDateInput.getText().toString());
                        if (dtFrom.compareTo(dtTo) > 0) {
                            ForwardHelper.showMessage("提示", "开始日期不能大于截止日期！");
                            return;
                        }

                        ForwardHelper.saveFromDate(dtFrom.getTime());
                        Calendar c = Calendar.getInstance();
                        c.setTime(dtTo);
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        ForwardHelper.setToDate(c.getTime().getTime());
                    } catch (Exception e) {
                        ForwardHelper.showMessage("提示", "日期格式错误，正确格式为：年/月/日（年度4位，其它2位）<br/>格式示例：2022/01/13");
                    }
                }
            }
        });

        // The checkbox is bound here rather than in onCreate. setSectionsVisible reads it, so
        // refreshModeViews has to run after this method.
        chkReuse = findViewById(R.id.chkReuse);
        chkReuse.setOnClickListener(this);
        chkReuse.setChecked(ForwardHelper.isReUse());
        // Renders the saved remind and visibility lists once at startup; onActivityResult
        // re-renders after each picker returns.
        refreshInfoLabel();
    }

    private void showQuickRepostHelp() {
        ForwardHelper.showTitledAlert(this, "快速转发重复相同内容", "微信朋友圈转发过的图片、视频，保存在【本地相册】中，您可以从【本地相册】直接转发，而不用每次都从微信朋友圈下载转发。<br/><br/>在【本地相册】中，您可以将您需要反复转发的图片视频收藏到【收藏的相冊】中<br/><br/>在【本地相册>收藏的相冊】中，您还可以直接新建朋友圈<br/>");
    }

    private void showImageBlurFixHelp() {
        ForwardHelper.showTitledAlert(this, "多次转发后图片变模糊", "1、参照【手机清理方法】，清理并重启手机<br/><br/>2、如果清理后还不行，再在【一键转发设置】中，将“图片下载模式”，设置为“普通模式”");
    }

    private void showImageNotOriginalHelp() {
        ForwardHelper.showTitledAlert(this, "发圈图片不是原图片", "在【一键转发设置】中，切换“从相册选择图片模式”<br/>");
    }

    /**
     * Adds a third, brand-specific step only when the helper's first brand check matches; other
     * devices get two steps.
     */
    private void showDoubleWxHelp() {
        String sHelpPrompt = "1：本软件只支持手机安卓系统双开的微信，不支持第三方软件多开的微信！<br/>" +
                "<br/>2：请检查手机桌面两个微信的名称，有的朋友在双开微信的时候，更改了双开微信的名字。<br/>" +
                ForwardHelper.colorRed("双开的微信，其名字中必须有\"微信\"两个字！");
        if (ForwardHelper.isXiaomi()) {
            sHelpPrompt += "3：您设置了总是转发到同一个微信<br/>在手机的【设置-应用设置-应用双开-微信-登录和分享】，设置为“每次询问”";
        }
        ForwardHelper.showTitledAlert(this, "总是转发到同一个微信", sHelpPrompt);
    }

    /**
     * Codes 100 and 40 both recheck the overlay and storage permissions one second later, giving
     * the settings screen time to return first. START_SERVICE reports whether the service is now
     * running. Codes 1 to 3 carry a picker result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    checkOverlayAndStart();
                }
            };
            handler.postDelayed(runnable, 1000);
        } else if (requestCode == 40) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    checkOverlayAndStart();
                }
            };
            handler.postDelayed(runnable, 1000);
        } else if (requestCode == Constant.RequstCode.START_SERVICE) {
            if (ForwardHelper.isServiceRunning()) {
                ForwardHelper.showTitledAlert(this, "请开始转发", "请参考《怎么转发》和《操作演示》，执行朋友圈转发！");
            } else {
                ForwardHelper.showTitledAlert(this, ("服务开启失败"), ("请查看常见问题【开启服务相关问题及解决办法】"));
            }
        } else if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            // A result other than RESULT_OK leaves the saved lists and the label unchanged.
            if (resultCode == RESULT_OK) {
                ArrayList<String> allList = new ArrayList<String>();
                Bundle b = data.getBundleExtra("ret");
                ArrayList<String> tmpList = b.getStringArrayList("Groups");
                // Removes duplicates while keeping first-seen order: [A,B,A] becomes [A,B].
                for (String group : tmpList) {
                    if (!allList.contains(group)) {
                        allList.add(group);
                    }
                }
                if (requestCode == 1) {
                    ForwardHelper.savePromptSeen(allList);
                } else {
                    // The See or NotSee marker is added only when names were chosen. An empty
                    // selection saves an empty list, which clears the visibility rule and removes
                    // that part of the info label.
                    if (!tmpList.isEmpty()) {
                        allList.add(0, requestCode == 2 ? "See" : "NotSee");
                    }
                    ForwardHelper.saveWhoSeeList(allList);
                }

                refreshInfoLabel();
            }
        }
    }

    /**
     * Debounce flag: set on a handled click and cleared by a handler task one second later, so
     * rapid repeat taps are ignored.
     */
    boolean clickLocked = false;

    @Override
    public void onClick(final View v) {
        // The reuse checkbox is handled before the debounce so that toggling it is never
        // swallowed.
        if (v.getId() == R.id.chkReuse) {
            onReuseToggled();
            return;
        }
        // Ignore further clicks for one second
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        };
        handler.postDelayed(runnable, 1000);
        // Mode radios set actionCode and its floating label, then fall through to the refresh at
        // the end of the method. Every other branch returns early.
        if (v.getId() == R.id.rdoSingle) {
            Log.i("点击", "单个");
            ForwardHelper.floatingLabel = findViewById(R.id.rdoSingle).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
        } else if (v.getId() == R.id.rdoBatch) {
            Log.i("点击", "批量");
            ForwardHelper.floatingLabel = findViewById(R.id.rdoBatch).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPBATCH;
        } else if (v.getId() == R.id.rdoClone) {
            Log.i("点击", "克隆");
            ForwardHelper.floatingLabel = findViewById(R.id.rdoClone).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPCLONE;
        } else if (v.getId() == R.id.rdoFollow) {
            Log.i("点击", "跟圈");
            ForwardHelper.floatingLabel = findViewById(R.id.rdoFollow).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPFOLLOW;
        } else {
            // The start button first checks permissions, then takes the mode from whichever mode
            // radio is checked, with clone when none of the others is. Only then does it launch
            // the service or, if the service is already running, refresh the floating view.
            if (v.getId() == R.id.btnService) {
                if (!checkServicePrerequisites()) {
                    return;
                }
                if (((RadioButton) findViewById(R.id.rdoSingle)).isChecked()) {
                    ForwardHelper.floatingLabel = findViewById(R.id.rdoSingle).getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
                } else if (((RadioButton) findViewById(R.id.rdoBatch)).isChecked()) {
                    ForwardHelper.floatingLabel = findViewById(R.id.rdoBatch).getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPBATCH;
                } else if (((RadioButton) findViewById(R.id.rdoFollow)).isChecked()) {
                    ForwardHelper.floatingLabel = findViewById(R.id.rdoFollow).getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPFOLLOW;
                } else {
                    ForwardHelper.floatingLabel = findViewById(R.id.rdoClone).getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPCLONE;
                }
                // When the service is not yet running, ServiceLauncher takes over and the method
                // returns without showing the ready alert.
                if (!ForwardHelper.isServiceRunning()) {
                    ServiceLauncher.launch(this);
                    return;
                }
                ForwardHelper.showTitledAlert(this, "请开始转发", "请参考《使用说明》和《操作演示》，执行朋友圈转发！");
                ForwardHelper.updateFloatingView(true);
                return;
            } else if (v.getId() == R.id.btnSvrQus) {

                ForwardHelper.showForwardHelpDialog();
                return;
            } else if (v.getId() == R.id.btnSet) {
                Log.i("启动", "启动3");
                startActivity(new Intent(this, OneKeySet.class));
                v.setEnabled(true);
                return;
            } else if (v.getId() == R.id.btnHelp) {
                showTransferHelp(this);
                return;
            } else if (v.getId() == R.id.btnPrompt) {
                openGroupPicker(1);
                return;
            } else if (v.getId() == R.id.btnSee) {
                openGroupPicker(2);
                return;
            } else if (v.getId() == R.id.btnNotSee) {
                openGroupPicker(3);
                return;
            } else if (v.getId() == R.id.btnXxSm) {

                showSaveModeHelp();
                return;
            } else if (v.getId() == R.id.btnSaveTime) {
                saveTransferTime();
                return;
            } else {
                return;
            }
        }
        // Reached only by the four mode-radio branches: the floating view and the section layout
        // are refreshed for the new mode.
        ForwardHelper.updateFloatingView(true);
        refreshModeViews();
    }

    /**
     * Bound in onCreate, except saveTimeButton and chkReuse, which initViews binds.
     */
    Button saveTimeButton;
    TextView infoLabel;
    TextView fromLabel;
    TextView toLabel;
    CheckBox showCheckBox;
    CheckBox chkDoubleWx;
    Button promptButton;
    Button seeButton;
    Button notSeeButton;
    EditText intervalInput;
    RadioButton singleRadio;
    RadioButton batchRadio;
    RadioButton followRadio;
    RadioButton cloneRadio;
    CheckBox chkAllInDown;
    ConstraintLayout containerLayout;
    RadioButton tranRadio;
    RadioButton editRadio;
    RadioButton downRadio;
    RadioGroup rangeGroup;
    RadioGroup toGroup;
    RadioGroup doubleWxGroup;
    RadioGroup musicGroup;
    EditText fromDateInput;
    EditText toDateInput;
    RadioButton todayRadio;
    RadioButton latestRadio;
    RadioButton pyqRadio;
    RadioButton videoRadio;
    RadioButton defaultOrderRadio;
    RadioButton allOrderRadio;
    RadioButton wxOrderRadio;
    RadioButton wxFsOrderRadio;
    RadioButton manualOrderRadio;
    RadioButton noMusicRadio;
    RadioButton autoMusicRadio;
    RadioButton manualMusicRadio;
    CheckBox chkReuse;
    /**
     * Created in onCreate with no looper argument, so it posts to the thread running onCreate. It
     * runs the delayed permission rechecks and the debounce reset, and it carries the worker
     * thread's result back to the UI.
     */
    private Handler handler;

    /**
     * Binding comes first, then listeners and the checked mode radio, then initViews and
     * refreshModeViews, which depend on those fields. The legacy-mode hiding runs last so the
     * initial refresh cannot show those views again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_new);

        ForwardHelper.applyFullScreen(this);
        applyTitleStyle();

        handler = new Handler();
        containerLayout = findViewById(R.id.container3);
        showCheckBox = findViewById(R.id.chkShow);
        intervalInput = findViewById(R.id.txtInterval);
        tranRadio = findViewById(R.id.rdoTran);
        editRadio = findViewById(R.id.rdoEdit);
        downRadio = findViewById(R.id.rdoDown);
        toGroup = findViewById(R.id.grpTo);
        doubleWxGroup = findViewById(R.id.grpDoubleWx);
        musicGroup = findViewById(R.id.grpMusic);
        pyqRadio = findViewById(R.id.rdoPyq);
        videoRadio = findViewById(R.id.rdoVedio);
        chkDoubleWx = findViewById(R.id.chkDoubleWx);
        defaultOrderRadio = findViewById(R.id.rdoDefault);
        allOrderRadio = findViewById(R.id.rdoAll);
        wxOrderRadio = findViewById(R.id.rdoWx);
        wxFsOrderRadio = findViewById(R.id.rdoWxFs);
        manualOrderRadio = findViewById(R.id.rdoManual);
        noMusicRadio = findViewById(R.id.rdoNoMusic);
        autoMusicRadio = findViewById(R.id.rdoAutoMusic);
        manualMusicRadio = findViewById(R.id.rdoManualMusic);
        rangeGroup = findViewById(R.id.grpRange);
        todayRadio = findViewById(R.id.rdoToday);
        latestRadio = findViewById(R.id.rdoLastest);
        fromLabel = findViewById(R.id.lblFrom);
        toLabel = findViewById(R.id.lblTo);
        fromDateInput = findViewById(R.id.txtFrom);
        toDateInput = findViewById(R.id.txtTo);
        infoLabel = findViewById(R.id.lblInfo);
        promptButton = findViewById(R.id.btnPrompt);
        seeButton = findViewById(R.id.btnSee);
        notSeeButton = findViewById(R.id.btnNotSee);
        promptButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        notSeeButton.setOnClickListener(this);
        singleRadio = findViewById(R.id.rdoSingle);
        batchRadio = findViewById(R.id.rdoBatch);
        followRadio = findViewById(R.id.rdoFollow);
        cloneRadio = findViewById(R.id.rdoClone);
        // Each mode radio acts only when it ends up checked. It then sets the mode and label,
        // updates the floating view and refreshes the sections, the same steps onClick takes for
        // these radios.
        singleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleRadio.isChecked()) {
                    ForwardHelper.floatingLabel = singleRadio.getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
                    ForwardHelper.updateFloatingView(true);
                    refreshModeViews();
                }
            }
        });
        batchRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batchRadio.isChecked()) {
                    ForwardHelper.floatingLabel = batchRadio.getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPBATCH;
                    ForwardHelper.updateFloatingView(true);
                    refreshModeViews();
                }
            }
        });
        followRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followRadio.isChecked()) {
                    ForwardHelper.floatingLabel = followRadio.getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPFOLLOW;
                    ForwardHelper.updateFloatingView(true);
                    refreshModeViews();
                }
            }
        });
        cloneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloneRadio.isChecked()) {
                    ForwardHelper.floatingLabel = cloneRadio.getContentDescription().toString();
                    ForwardHelper.actionCode = Constant.OpType.OPCLONE;
                    ForwardHelper.updateFloatingView(true);
                    refreshModeViews();
                }
            }
        });
        findViewById(R.id.btnService).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnSet).setOnClickListener(this);
        // With appType 2, the clone and follow modes are hidden from the start.
        if (ForwardHelper.appType == 2) {
            findViewById(R.id.rdoClone).setVisibility(View.GONE);
            findViewById(R.id.rdoFollow).setVisibility(View.GONE);
        }
        View modeView;
        if (ForwardHelper.actionCode == Constant.OpType.OPCLONE) {
            modeView = findViewById(R.id.rdoClone);
        } else if (ForwardHelper.actionCode == Constant.OpType.OPFOLLOW) {
            modeView = findViewById(R.id.rdoFollow);
        } else if (ForwardHelper.actionCode == Constant.OpType.OPBATCH) {
            modeView = findViewById(R.id.rdoBatch);
        } else {
            // Any actionCode that is not clone, follow or batch is reset to single, so exactly one
            // mode radio gets checked here.
            ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
            modeView = findViewById(R.id.rdoSingle);
        }
        ((RadioButton) modeView).setChecked(true);
        // The checkbox is loaded from the saved value, and each tap writes the new state straight
        // back.
        chkAllInDown = findViewById(R.id.chkAllInDown);
        chkAllInDown.setChecked(ForwardHelper.isAllInDown());
        chkAllInDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.setAllInDown(chkAllInDown.isChecked());
            }
        });

        findViewById(R.id.btnHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m_intent = new Intent(OneKeyNew.this, Help.class);
                startActivity(m_intent);
            }
        });
        findViewById(R.id.lblHelp01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoUpdateHelp();
            }
        });
        // The cleanup text comes from ForwardHelper.getCleanupHelp rather than being built in this
        // class.
        findViewById(R.id.lblHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTitle = "手机清理方法";
                String sHelpPrompt = ForwardHelper.getCleanupHelp();
                ForwardHelper.showTitledAlert(OneKeyNew.this, sTitle, sHelpPrompt);
            }
        });
        findViewById(R.id.lblHelp02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockHelp();
            }
        });
        findViewById(R.id.lblHelp03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearTitleHelp();
            }
        });
        findViewById(R.id.lblHelp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageBlurHelp();
            }
        });
        findViewById(R.id.lblHelp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMomentsHelp();
            }
        });
        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickRepostHelp();
            }
        });
        findViewById(R.id.lblHelp04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoubleWxHelp();
            }
        });
        findViewById(R.id.lblHelp0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.showForwardHelpDialog();
            }
        });
        findViewById(R.id.lblHelp05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForwardButtonHelp();
            }
        });
        findViewById(R.id.lblHelp5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOrderHelp();
            }
        });
        findViewById(R.id.lblHelp6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageBlurFixHelp();
            }
        });
        findViewById(R.id.lblHelp7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageNotOriginalHelp();
            }
        });
        findViewById(R.id.lblHelp9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDouyinHelp();
            }
        });
        findViewById(R.id.lblHelp19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoForwardButtonHelp();
            }
        });

        // Attaches the same handler to lblHelp4 as above; the later setOnClickListener replaces
        // the earlier one.
        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickRepostHelp();
            }
        });
        if (ForwardHelper.actionCode == Constant.OpType.OPNONE) {
            ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
        }
        findViewById(R.id.btnClearPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        initViews();
        refreshModeViews();
        // Legacy mode hides the clone and follow radios and the three visibility pickers after
        // refreshModeViews has run.
        if (ForwardHelper.isLegacyMode()) {
            cloneRadio.setVisibility(View.GONE);
            followRadio.setVisibility(View.GONE);
            promptButton.setVisibility(View.GONE);
            seeButton.setVisibility(View.GONE);
            notSeeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only request code 2. If either storage permission is still denied and the system
     * will no longer show a rationale (the user chose not to be asked again), only a reinstall
     * notice is shown. Otherwise the overlay and storage check runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    ||
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                ForwardHelper.showTitledAlert(this, "提示", "您（先前）选择了【禁止】且【不再提示】，导致不能显示权限授予界面<br/><br/>请卸载并重新安装本应用，重新授予存储权限！");
            } else {
                checkOverlayAndStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Interrupted in onStop whenever it holds a thread.
     */
    Thread thread1 = null;

    @Override
    protected void onStop() {
        super.onStop();
        if (thread1 != null) {
            thread1.interrupt();
        }
    }

    /**
     * Runs after the checkbox tap has already flipped its state. The dual and not-dual buttons set
     * the checkbox explicitly and persist both the flag and the fact that the user has chosen.
     * Close or Back flips the box back without saving. Example: unchecked, tap (now checked),
     * Close, and the box is unchecked again.
     */
    public void showDoubleWxDialog() {
        AlertDialog dlgWechat;
        String sIconPrompt = "1、本软件可以在双开的微信上进行转发，但不能对微信进行双开<br/>" +
                "<br/>2、仅支持手机安卓系统双开的微信，不支持第三方软件双开/多开的微信<br/><br/>3、是否双开，请保持与实际情况一致<br/>" +
                ForwardHelper.wrapValue("如果没有双开微信但设置为双开，或者双开了微信但设置为没有双开，都会导致转发不正常！！！");
        final AlertDialog.Builder builder = new AlertDialog.Builder(OneKeyNew.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setIcon(R.drawable.jd);
        builder.setTitle("微信双开设置");
        builder.setMessage(ForwardHelper.fromHtml((sIconPrompt)));
        builder.setNeutralButton("双开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                chkDoubleWx.setChecked(true);
                ForwardHelper.setDoubleWxSeted(true);
                ForwardHelper.setDoubleWx(true);
                doubleWxGroup.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton("没有双开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                chkDoubleWx.setChecked(false);
                ForwardHelper.setDoubleWx(false);
                // Saving the set-flag with either answer records that the user has made a choice,
                // even when the answer is no.
                ForwardHelper.setDoubleWxSeted(true);
                doubleWxGroup.setVisibility(View.GONE);
            }
        });
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                chkDoubleWx.setChecked(!chkDoubleWx.isChecked());
            }
        });
        // Cancelling by Back or an outside touch reverts the checkbox just as the Close button
        // does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                chkDoubleWx.setChecked(!chkDoubleWx.isChecked());
            }
        });
        dlgWechat = builder.create();
        dlgWechat.show();
    }
}
