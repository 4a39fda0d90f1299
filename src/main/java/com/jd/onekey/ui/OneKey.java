/*
 * Runs the screen where the user picks one of four forwarding modes, starts the forwarding
 * service, opens help dialogs and clears downloaded media. onCreate routes the mode radio buttons
 * and the service, help and settings buttons to onClick. onClick writes the chosen mode and its
 * label into static ForwardHelper fields and then refreshes the floating view. Each help label
 * gets its own listener, which builds an HTML-style message and shows it through
 * ForwardHelper.showTitledAlert. The Handler created in onCreate is shared by the click debounce,
 * the delayed permission rechecks and the picture-clearing work, so it must exist before any of
 * them run.
 */
package com.jd.onekey.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.forward.ForwardHelper;

import com.jd.onekey.R;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.UriPathUtils;

import java.util.List;

/**
 * Implements View.OnClickListener so the four mode radio buttons and the service, help and
 * settings buttons all share one onClick dispatcher; help labels use separate anonymous listeners
 * instead.
 */
public class OneKey extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created anew on each clearPictureCache run and dismissed from the handler callback posted by
     * the background thread once deletion ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by checkPermissionsAndProceed with the latest overlay permission state each time it
     * runs.
     */
    boolean canDrawOverlays = false;
    /**
     * Debounce flag: onClick sets it and posts a reset 1000 ms later, so a second tap within one
     * second of the first is ignored, whichever view it hits.
     */
    boolean clickLocked = false;

    /**
     * Inserts the app display name twice into a two-step hint; like every message here, it uses
     * <br/> tags as line breaks for the alert helper.
     */
    private void showForwardButtonHint() {
        String title = "不显示转发按钮";
        ForwardHelper.showTitledAlert(
                this,
                title,
                "在开启服务后，如果转发按钮只在一键转发中显示，离开一键转发就消失，您可以执行以下操作" +
                        "<br/><br/>" +
                        "1> 在手机的【设置】中，找到应用（或者应用管理等），再找到【" + ForwardHelper.getAppDisplayName() + "】" +
                        "<br/><br/>" +
                        "2> 打开【" + ForwardHelper.getAppDisplayName() + "】，查看权限设置，开启所有未开启的权限");
    }

    /**
     * The bold header is always prepended, then exactly one device-specific block is appended,
     * chosen by the first matching check in a fixed order.
     */
    private void showServiceAutoCloseHelp() {
        String title = "服务总是自动关闭";
        String msg = ForwardHelper.wrapBold("给一键转发加锁可避免频繁开启一键转发服务<br/><br/>");
        // Order matters: a device that satisfies more than one check gets only the text of the
        // earliest branch.
        if (ForwardHelper.isHuaweiOrHonor()) {
            msg += "1：点击手机底部的导航键【最近任务】，出现正在运行的APP列表，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁。" +
                    "<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>" +
                    "2：设置>应用>应用启动管理>" + ForwardHelper.getAppDisplayName() + "->关闭自动管理，允许所有选项<br/><br/>" +
                    "3：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isXiaomi()) {
            msg += "1：给一键转发上锁<br/>" +
                    "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉或者长按，给【" + ForwardHelper.getAppDisplayName() + "】上锁<br/>" +
                    "（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>" +
                    "2>手机设置>应用管理>" + ForwardHelper.getAppDisplayName() + ">省电策略>设置为无限制<br/><br/>" +
                    "2：定期对手机和微信进行清理<br/>";
        } else if (ForwardHelper.isSamsung()) {
            msg += "1：打开三星自带的“智能管理器”，在底部找到自动运行应用程序，点击打开【" + ForwardHelper.getAppDisplayName() + "】" +
                    "<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>" +
                    "2：点开电池选项，最底下有个未监视的应用程序，进去之后点击添加应用程序，把【" + ForwardHelper.getAppDisplayName() + "】加入" +
                    "<br/>3：打开设置>应用程序>右上角三个小点，打开。点击【特殊访问>点击优化电池使用量】，关闭【" + ForwardHelper.getAppDisplayName() + "】" +
                    "<br/>";
        } else if (ForwardHelper.isVivo()) {
            msg += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，给【" + ForwardHelper.getAppDisplayName() + "】上锁" +
                    "<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/><br/>" +
                    "2>i管家>电池管理>后台高耗电>" + ForwardHelper.getAppDisplayName() + ">允许在后台高耗电时继续运行" +
                    "<br/>";
        } else if (ForwardHelper.isOppo()) {
            msg += "1>点击手机底部3个按钮的【最近任务键】，按住【" + ForwardHelper.getAppDisplayName() + "】并下拉，点击上锁" +
                    "<br/>（部分手机是手势导航，请从屏幕底部滑动到屏幕中间，并按住停顿）<br/>";
        } else {
            // Fallback for devices that match none of the checks above: one generic instruction
            // line.
            msg += "请自行百度，给应用程序加锁<br/>";
        }
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    private void showSameWechatHelp() {
        String title = "总是转发到同一个微信";
        String msg = "1：本软件只支持手机安卓系统双开的微信，不支持第三方软件多开的微信！" +
                "<br/><br/>" +
                "2：请检查手机桌面两个微信的名称，有的朋友在双开微信的时候，更改了双开微信的名字。" +
                "<br/>" + ForwardHelper.colorRed("双开的微信，其名字中必须有\"微信\"两个字！");
        // The extra step is appended only when this device check matches; other devices see just
        // the first two items.
        if (ForwardHelper.isXiaomi()) {
            msg += "3：您设置了总是转发到同一个微信" +
                    "<br/>在手机的【设置-应用设置-应用双开-微信-登录和分享】，设置为“每次询问”";
        }
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    private void showImageBlurHelp() {
        String title = "多次转发后图片变模糊";
        ForwardHelper.showTitledAlert(this, title,
                "微信会对上传的图片进行处理，图片每上传和下载一次，都会导致图片质量下降。" +
                        "<br/><br/>" +
                        "如果您需要反复转发相同的图片，您在第一次从微信朋友圈转发后，后面的转发可以在【本地相册】中执行，这样既快速，又不会降低图片质量" +
                        "<br/>");
    }

    /**
     * Short one-step message pointing at a setting on the settings screen; no device checks.
     */
    private void showImageOrderHelp() {
        String title = "图片顺序与原顺序相反";
        ForwardHelper.showTitledAlert(this, title,
				"在【一键转发设置】中，切换“发圈图片选择顺序”" +
                        "<br/>");
    }

    private void showQuickForwardHelp() {
        String title = "快速转发重复相同内容";
        ForwardHelper.showTitledAlert(this, title,
                "微信朋友圈转发过的图片、视频，保存在【本地相册】中，您可以从【本地相册】直接转发，而不用每次都从微信朋友圈下载转发。" +
                        "<br/><br/>" +
                        "在【本地相册】中，您可以将您需要反复转发的图片视频收藏到【收藏的相冊】中" +
                        "<br/><br/>" +
                        "在【本地相册>收藏的相冊】中，您还可以直接新建朋友圈" +
                        "<br/>");
    }

    private void showRepeatDownloadHelp() {
        String title = "反复下载同一张图片";
        ForwardHelper.showTitledAlert(this, title,
                "1、参照【手机清理方法】，清理并重启手机" +
                        "<br/><br/>" +
                        "2、如果清理后还不行，再在【一键转发设置】中，将“图片下载模式”，设置为“普通模式”"
        );
    }

    /**
     * Two bold section headers split the message into single-forward advice and batch/clone
     * advice.
     */
    private void showEditMomentsHelp() {
        String title = "编辑要转发的朋友圈";
        String msg = ForwardHelper.wrapBold("单个转发：<br/>") +
                "1、您使用【编辑】而不是【转发】。【转发】是直接转发，不能编辑。" +
                "<br/>" +
                "2、使用【只下载】，下载后在本地相册中，编辑后再发圈" +
                "<br/><br/>" +
                ForwardHelper.wrapBold("批量转发，克隆：<br/>") +
                "使用【只下载】，下载后在本地相册中，编辑后再发圈" +
                "<br/>";
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    private void showNotOriginalImageHelp() {
        String title = "发圈图片不是原图片";
        ForwardHelper.showTitledAlert(this, title,
				"在【一键转发设置】中，切换“从相册选择图片模式”" +
                        "<br/>");
    }

    /**
     * Checks storage first, then overlay. It starts only the first missing permission's request
     * and returns false, so one tap raises at most one prompt. The service button branch stops on
     * false. Settings.canDrawOverlays needs API level 23 or later.
     */
    private boolean checkPrerequisites() {
        if (!ForwardHelper.hasStoragePermission()) {
            ForwardHelper.checkStoragePermission(this);
            return false;
        }
        if (!android.provider.Settings.canDrawOverlays(this)) {
            ForwardHelper.showOverlayPermissionDialog(this);
            return false;
        }
        return true;
    }

    /**
     * Fixed message with the key restriction rendered in bold; no branching.
     */
    private void showMembershipLimitHelp() {
        String title = "会员有限制吗？";
        String msg = "一键转发不限制微信号和手机，你可以在任一手机上转发任何一个微信号的朋友圈。" +
                "<br/><br/>" +
                ForwardHelper.wrapBold("但是，您的会员在一台手机登录后，该会员必须在3天之后才能在另外的手机登录！");
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    /**
     * Numbered steps joined into one message; no branching or device checks.
     */
    private void showDouyinForwardHelp() {
        String title = "转发朋友圈到抖音、小红书";
        String msg = "1、在单个转发时，选择【只下载】" +
                "<br/>" +
                "2、取消勾选【自动清理下载的图片】" +
                "<br/>" +
                "3、下载完后，会自动复制朋友圈文案，下载的图片也会保存在图库/相册中" +
                "<br/>" +
                "4、发抖音，选择图片，粘贴文字（小红书类似）";
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    private void onPermissionsMissing() {

    }

    /**
     * Called from onCreate after setContentView, so the views looked up here already exist.
     */
    private void initViews() {
        // The extra styling and the 22sp title size apply only when ForwardHelper.largeFont is set.
        // The view-by-id styling on the next line always runs.
        if (ForwardHelper.largeFont) {
            ForwardHelper.applyToView(this, R.id.csRoot);
            TextView lblTitle = findViewById(R.id.lblTitle);
            lblTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    22);
        }
        ForwardHelper.applyToViewById(this, R.id.csRoot);
    }

    /**
     * Message built from two bold headers, each followed by its steps; no device checks.
     */
    private void showToggleButtonHelp() {
        String title = "显示和隐藏转发按钮";
        String msg =
                ForwardHelper.wrapBold("隐藏：<br/>") +
                        "水平快速滑动转发按钮，转发按钮将在屏幕右侧显示为小长条<br/><br/>" +

                        ForwardHelper.wrapBold("显示：<br/>") +
                        "1：点击屏幕右侧的小长条<br/><br/>" +

                        "2：在一键转发朋友圈中点击【开始转发】"
                ;
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    /**
     * Built in three parts: a fixed warning and header, one device-specific step chosen by the
     * same ordered checks as showServiceAutoCloseHelp, and two fixed steps.
     */
    private void showAutoUpdateHelp() {
        String title = "长期稳定使用一键转发";
        String msg = "微信及" + ForwardHelper.getAppDisplayName() + "任意一个的版本升级都可能导致一键转发失败。<br/>" +
                ForwardHelper.colorRed("如果一键转发在您的手机上运行稳定，建议您禁止微信和一键转发的自动升级。<br/><br/>") +
                ForwardHelper.wrapBold("设置方法：<br/>");
        if (ForwardHelper.isHuaweiOrHonor()) {
            msg += "1：应用市场>我的>设置>自动更新应用>选择关闭";
        } else if (ForwardHelper.isXiaomi()) {
            msg += "1：应用商店>我的>点右上角设置>自动升级>关闭";
        } else if (ForwardHelper.isSamsung()) {
            msg += "1：应用商店>点击左上角菜单图标>点击右上角设置图标>自动更新应用程序>关闭";
        } else if (ForwardHelper.isVivo()) {
            msg += "1：应用商店>管理>设置>自动更新>关闭";
        }else if (ForwardHelper.isOppo()) {
            msg += "1：软件商店>我的>点击右上角设置>WLAN自动更新应用>关闭";
        } else {
            msg += "1：在手机的应用商店（或软件商店或应用市场）中，在\"我的\"设置中，找到关闭自动更新的设置";
        }
        // These closing steps are appended on every branch, after the device-specific line.
        msg += "<br/><br/>2：检查您的手机上是否有第三方的应用商店，比如应用宝之类，并进行设置";
        msg += "<br/><br/>3：微信>我>设置>通用>自动下载微信安装包>关闭<br/>";
        ForwardHelper.showTitledAlert(this, title, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 100 and 40 wait one second and then read the overlay and storage permissions
        // again. Result START_SERVICE only reports whether the service is now running.
        if (requestCode == 100) {
            // The recheck runs on the main thread through the shared handler one second after the
            // result arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionsAndProceed();
                }
            }, 1000);
        } else if (requestCode == Constant.RequstCode.START_SERVICE) {
            // resultCode is not consulted here; the outcome rests only on whether the service
            // reports itself running right now.
            if (ForwardHelper.isServiceRunning()) {
                ForwardHelper.showTitledAlert(
                        this,
                        "请开始转发",
                        "请参考《怎么转发》和《操作演示》，执行朋友圈转发！");
            } else {
                ForwardHelper.showTitledAlert(
                        this,
                        "服务开启失败",
                        "请查看常见问题【开启服务相关问题及解决办法】");
            }
        } else if (requestCode == 40) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionsAndProceed();
                }
            }, 1000);
        }
    }

    /**
     * Stores the overlay state in the field, then calls onPermissionsReady only if both overlay
     * and storage are granted. Example: overlay granted but storage denied routes to
     * onPermissionsMissing.
     */
    private void checkPermissionsAndProceed() {
        canDrawOverlays = android.provider.Settings.canDrawOverlays(this);
        if (!canDrawOverlays || !ForwardHelper.hasStoragePermission()) {
            onPermissionsMissing();
        } else {
            onPermissionsReady();
        }
    }

    private void onPermissionsReady() {
    }

    /**
     * Assigned in onCreate on the main thread. Every post and postDelayed in this class runs after
     * that point and depends on it being set.
     */
    private Handler handler;
    /**
     * The dialog cannot be closed with Back or an outside tap (setCancelable(false)), so it ends
     * only through its Cancel or Clear button.
     */
    private void showClearPicDialog() {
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
        builder.setPositiveButton("清理", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first and posting the work means the progress dialog opens after this
                // dialog has closed, in a later main-thread message.
                dialog.dismiss();
                // 清理所有通过一键转发下载的图片
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearPictureCache();
                    }
                });
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * onStop interrupts this thread if it is non-null.
     */
    Thread workerThread = null;
    /**
     * Shows a non-cancelable progress dialog, then on a new thread calls
     * FileUtil.clearDownloads(0) and deletes each path in the stored downloaded-pictures list. It
     * then persists the emptied list and posts back to the main thread to close the progress
     * dialog and report completion.
     */
    private void clearPictureCache()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在清理...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.clearDownloads(0);

                // The returned list must be mutable, because it is cleared in place below before
                // being saved.
                List<String> downedPics = ForwardHelper.loadDownedPics();
                for (String path : downedPics) {
                    FileUtil.deleteFile(path);
                }
                // Saving the cleared list keeps the stored record in step with disk; without
                // clear() the deleted paths would be written back.
                downedPics.clear();
                ForwardHelper.saveDownedPics(downedPics);
                // 表示清理完毕
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity was destroyed while files were being deleted, the dialog
                        // work is skipped; showing a dialog on a destroyed activity's window fails
                        // on Android.
                        if (isDestroyed())
                            return;
                        progressDialog.dismiss();
                        ForwardHelper.showTitledAlert(
                                OneKey.this,
                                "提示",
                                "清理完成！"
                                );
                    }
                });
            };
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key);
        // Full-screen mode is applied right after the layout is set and before initViews styles
        // the root view.
        ForwardHelper.applyFullScreen(this);

        initViews();
        // new Handler() binds to the current thread's looper, which is the main thread here, so
        // posted runnables run on the UI thread.
        handler = new Handler();

        // 朋友圈选择命令
        findViewById(R.id.rdoSingle).setOnClickListener(this);
        findViewById(R.id.rdoBatch).setOnClickListener(this);
        findViewById(R.id.rdoClone).setOnClickListener(this);
        findViewById(R.id.rdoFollow).setOnClickListener(this);

        // 启动、帮助、设置
        findViewById(R.id.btnService).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnSet).setOnClickListener(this);
        // With appType 2 the clone and follow options are hidden, leaving single and batch
        // visible.
        if (ForwardHelper.appType == 2) {
            findViewById(R.id.rdoClone).setVisibility(View.GONE);
            findViewById(R.id.rdoFollow).setVisibility(View.GONE);
        }

        // 设置选定的单选按钮
        RadioButton rb = null;
        // Maps the stored mode to a radio button; default covers OPSINGLE, OPNONE and any other
        // value. Example: OPNONE checks rdoSingle, and the block further down then stores
        // OPSINGLE, so screen and state agree.
        switch (ForwardHelper.actionCode) {
            case Constant.OpType.OPCLONE:
                rb = findViewById(R.id.rdoClone);
                break;
            case Constant.OpType.OPFOLLOW:
                rb = findViewById(R.id.rdoFollow);
                break;
            case Constant.OpType.OPBATCH:
                rb = findViewById(R.id.rdoBatch);
                break;
            default:
                rb = findViewById(R.id.rdoSingle);
                break;
        }
        rb.setChecked(true);

        // Opens the Help activity instead of an in-place dialog.
        findViewById(R.id.btnHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OneKey.this, Help.class);
                startActivity(i);
            }
        });
        findViewById(R.id.lblHelp01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAutoUpdateHelp();
            }
        });
        findViewById(R.id.lblHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message body comes from ForwardHelper.getCleanupHelp rather than being built
                // here.
                ForwardHelper.showTitledAlert(
                        OneKey.this,
                        "手机清理方法",
                        ForwardHelper.getCleanupHelp());
            }
        });
        findViewById(R.id.lblHelp02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServiceAutoCloseHelp();
            }
        });
        findViewById(R.id.lblHelp03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMembershipLimitHelp();
            }
        });
        findViewById(R.id.lblHelp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageBlurHelp();
            }
        });
        findViewById(R.id.lblHelp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditMomentsHelp();
            }
        });
        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuickForwardHelp();
            }
        });
        findViewById(R.id.lblHelp04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSameWechatHelp();
            }
        });
        findViewById(R.id.lblHelp0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForwardHelper.showForwardHelpDialog();
            }
        });
        findViewById(R.id.lblHelp05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToggleButtonHelp();
            }
        });
        findViewById(R.id.lblHelp5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOrderHelp();
            }
        });
        findViewById(R.id.lblHelp6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatDownloadHelp();
            }
        });
        findViewById(R.id.lblHelp7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotOriginalImageHelp();
            }
        });
        findViewById(R.id.lblHelp9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDouyinForwardHelp();
            }
        });
        findViewById(R.id.lblHelp19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForwardButtonHint();
            }
        });
        // setOnClickListener replaces any earlier listener, so this registration is the one
        // lblHelp4 keeps.
        findViewById(R.id.lblHelp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuickForwardHelp();
            }
        });

        // 没有初始化的话，则默认选择单个转发
        if (ForwardHelper.actionCode == Constant.OpType.OPNONE) {
            ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
        }

        // Only opens the confirmation dialog; the actual clearing starts from that dialog's Clear
        // button.
        findViewById(R.id.btnClearPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearPicDialog();
            }
        });
    }

    /**
     * 权限检查反馈函数，当用户不再提示的时候，需要进行提示，引导用户自行开启
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled. grantResults is ignored, and the decision reads the
        // current permission state instead.
        if (requestCode == 2) {
            // 两个权限都需要判断
            boolean hasError = true;
            // A permission counts as blocked when it is denied and no rationale would be shown.
            // Example: WRITE granted and READ denied with rationale still allowed gives hasError
            // false, and the recheck then routes to onPermissionsMissing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                // 用户选择了【不再提示】
                hasError = true;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                // 用户选择了【不再提示】
                hasError = true;
            } else {
                hasError = false;
            }
            if (hasError) {
                // 提示用户重新安装并授予权限
                ForwardHelper.showTitledAlert(this, "提示", "您（先前）选择了【禁止】且【不再提示】，导致不能显示权限授予界面<br/><br/>" +
                        "请卸载并重新安装本应用，重新授予存储权限！");
            } else {
                // 已有权限
                checkPermissionsAndProceed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupting only signals the thread; code that does not check the interrupt flag keeps
        // running.
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    @Override
    public void onClick(View view) {
        if (clickLocked) {
            // 锁定按钮
            return;
        }
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
        if (view.getId() == R.id.rdoSingle) {
            // Each radio button needs a content description in the layout; getContentDescription()
            // returning null would throw on toString().
            ForwardHelper.floatingLabel = findViewById(R.id.rdoSingle).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPSINGLE;
        } else if (view.getId() == R.id.rdoBatch) {
            ForwardHelper.floatingLabel = findViewById(R.id.rdoBatch).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPBATCH;
        } else if (view.getId() == R.id.rdoClone) {
            ForwardHelper.floatingLabel = findViewById(R.id.rdoClone).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPCLONE;
        } else if (view.getId() == R.id.rdoFollow) {
            ForwardHelper.floatingLabel = findViewById(R.id.rdoFollow).getContentDescription().toString();
            ForwardHelper.actionCode = Constant.OpType.OPFOLLOW;
        } else if (view.getId() == R.id.btnService) {
            // Returns early while a permission is missing; the request that checkPrerequisites
            // started is handled later by the permission and activity callbacks.
            if (!checkPrerequisites()) return;

            // Re-reads the checked radio in the order single, batch, follow, with clone as the
            // fallback when none of those three is checked.
            RadioButton rd = findViewById(R.id.rdoSingle);
            if (rd.isChecked()) {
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

            // When the service is off, the settings screen opens and the method returns without
            // refreshing the floating view; when it is on, execution falls through to the refresh
            // below.
            if (!ForwardHelper.isServiceRunning()) {
                UriPathUtils.openServiceSettings(this);
                return;
            } else {
                ForwardHelper.showTitledAlert(
                        OneKey.this,
                        "请开始转发",
                        "请参考《使用说明》和《操作演示》，执行朋友圈转发！"
                );
            }
        } else if (view.getId() == R.id.btnSvrQus) {
            // Returns without touching the floating view, as do the settings and help branches
            // below.
            ForwardHelper.showForwardHelpDialog();
            return;
        } else if (view.getId() == R.id.btnSet) {
            // 设置按钮
            Log.i("启动","启动3");
            // Opens the settings activity; the floating view is not refreshed.
            Intent i = new Intent(this, OneKeySet.class);
            startActivity(i);
            view.setEnabled(true);
            return;
        } else if (view.getId() == R.id.btnHelp) {
            UriPathUtils.showTransferHelp(this);
            return;
        } else {
            return;
        }
        // Reached only after a mode radio tap, or a service tap while the service is running, so
        // the floating view always reflects the actionCode and label just written.
        ForwardHelper.updateFloatingView(true);
    }
}
