/*
 * Account screen that shows the member's login, license periods and coin count, and routes button
 * taps to login, purchase, withdrawal, agent setup and log sending. onCreate binds the views and
 * starts refreshUserInfo, which reloads the license record from the server on a worker thread and
 * then redraws labels and button visibility on the main thread through the shared handler. The
 * other network lookups follow the same worker-then-handler pattern. Child screens are opened with
 * request codes, and onActivityResult reruns the refresh whenever one of them returns RESULT_OK.
 * The agreement, privacy and log dialogs close only through their button.
 */
package com.jd.onekey.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.AlbumSync;
import app.forward.ForwardHelper;
import app.remote.BalanceRecord;
import app.remote.BalanceService;
import app.remote.LicenseInfo;
import app.remote.SaleService;

import com.jd.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserCenter5 extends AppCompatActivity implements View.OnClickListener {
    TextView labelGrant;
    TextView labelCommission;
    TextView labelService;
    TextView labelLoginId;
    Button btnLogin;
    Button btnBuy;
    Button btnWithdraw;
    Button btnPrivacy;
    Button btnAgreement;
    Button btnClose;
    Button btnMove;
    Button btnSetSuper;
    Button btnSubSale;

    Button btnWithdrawHistory;
    Button btnSendLog;

    /**
     * Created while the activity is constructed on the main thread, so runnables that worker
     * threads post here run on the main thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Shows the agreement text as HTML in a dialog that the back key and outside taps cannot
     * close.
     */
    private void showUserAgreement() {

        AlertDialog builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("用户服务协议")
                .setMessage(ForwardHelper.fromHtml(ForwardHelper.buildAgreementText()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .create();
                builder.setCancelable(false);
                builder.show();
                if(ForwardHelper.screenWidth > 0){
                    Window window = builder.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // When the screen width is known, the dialog is widened to that width minus 40
                    // and keeps its current height: a width of 1080 gives 1040.
                    int dialogWidth = ForwardHelper.screenWidth - 40;
                    window.setLayout(dialogWidth, params.height);
                }
    }
    /**
     * Same dialog pattern as showUserAgreement, showing the privacy policy text instead.
     */
    private void showPrivacyPolicy() {

        AlertDialog builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("隐私政策")
                .setMessage(ForwardHelper.fromHtml(ForwardHelper.getPrivacyPolicy()))
                .setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .create();
        builder.setCancelable(false);
        builder.show();
        if(ForwardHelper.screenWidth > 0){
            Window window = builder.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int dialogWidth = ForwardHelper.screenWidth - 40;
            window.setLayout(dialogWidth, params.height);
        }
    }
    /**
     * Runs the server fetch on a new thread and applies the result on the main thread via handler;
     * called from onCreate and after any child screen returns RESULT_OK.
     */
    private void refreshUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 服务器端重新读取一下
                try {
                    // 动态获取一下最新用户信息
                    LicenseInfo dynInfo = SaleService.getSaleById(ForwardHelper.getTaskSettings().appId);
                    // A null reply keeps the stored settings, so the labels below are drawn from
                    // the last saved record.
                    if (dynInfo != null) {
                        ForwardHelper.saveAppConfig(dynInfo);
                        ForwardHelper.updateExpireStatus();
                    }
                    // Posted even when the fetch returned null, so the screen redraws from stored
                    // settings unless an exception skipped this step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LicenseInfo taskInfo = ForwardHelper.getTaskSettings();
                            if(taskInfo == null)return;
                            // An appId that begins with the device id is shown as an anonymous
                            // member instead of the raw id; onClick uses the same test to block
                            // purchase and withdrawal.
                            labelLoginId.setText("会员账号：" + ( taskInfo.appId.startsWith(ForwardHelper.getDeviceId()) || taskInfo.appId.equals(ForwardHelper.getDeviceId() + ForwardHelper.appType) ? "匿名会员" : taskInfo.appId ));
                            // 显示授权期限
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            // Both sides are cut to the day, so a sysDate equal to today still
                            // counts as current and both expiry dates are shown; otherwise only
                            // the member expiry and the coin count appear, with wording chosen by
                            // package name.
                            if (ForwardHelper.truncateToDay(taskInfo.sysDate).getTime() >= ForwardHelper.truncateToDay(new Date()).getTime()) {
                                labelGrant.setText("一键转发授权至：" + sdf.format(taskInfo.expireDate) + "\n团队相册授权至：" + sdf.format(taskInfo.sysDate));
                            } else {
                                if(ForwardHelper.getAppPackage().equals("com.jd.easy")){
                                    labelGrant.setText("会员授权至：" + sdf.format(taskInfo.expireDate) + "\n\n简币（用于发圈素材上传）：" + taskInfo.maxCount  + "\n");
                                }else {
                                    labelGrant.setText("会员授权至：" + sdf.format(taskInfo.expireDate) + "\n\n简币（用于团队相册）：" + taskInfo.maxCount + "\n");
                                }
                            }
                            labelCommission.setText("我的提成：" + taskInfo.ratio + "元");
                            // The commission label, both withdrawal buttons and the vl3 view are
                            // hidden on every refresh, whatever the data says.
                            labelCommission.setVisibility(View.GONE);
                            btnWithdraw.setVisibility(View.GONE);
                            btnWithdrawHistory.setVisibility(View.GONE);
                            findViewById(R.id.vl3).setVisibility(View.GONE);
                            // Hidden first and shown again below only when every condition holds,
                            // so each refresh recomputes its visibility from scratch.
                            btnSetSuper.setVisibility(View.GONE);
                            // 是否显示设置上级代理按钮
                            if (ForwardHelper.getTaskSettings() != null) {
                                // yyyy/MM/dd strings sort in date order, so comparing them as
                                // strings checks the start date against a fixed cutoff. The span
                                // must exceed two days (172,800,000 ms): a start on day 1 with
                                // expiry on day 4 qualifies, expiry on day 3 does not.
                                if (sdf.format(taskInfo.startDate).compareTo("2022/05/20") >= 0 &&
                                        (ForwardHelper.truncateToDay(taskInfo.expireDate).getTime() - ForwardHelper.truncateToDay(taskInfo.startDate).getTime()) > 24 * 60 * 60 * 1000 * 2) {
                                    // No agent means an empty superId, the text NaN, or
                                    // sampleagent in any letter case.
                                    if (TextUtils.isEmpty(taskInfo.superId) || taskInfo.superId.equals("NaN") || taskInfo.superId.toLowerCase().equals("sampleagent")) {
                                        // 没有上级代理时，可以设置上级代理
                                        btnSetSuper.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }, 100);
                } catch (Exception ex) {
                    // A failure is only logged; no update is posted and the labels keep what they
                    // showed before.
                    LogUtil.err(ex);
                }
            }
        }).start();
    }
    /**
     * Confirm dialog for uploading the error log; the send runs on a new thread after the dialog
     * is dismissed, so the tap does not wait for it.
     */
    private void showSendLogDialog() {

        AlertDialog builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("发送错误日志")
                .setMessage(ForwardHelper.fromHtml("如果您手机上一键转发不能正常执行，您可以将错误日志发送给客服并联系客服，这样有助于客服解决您遇到的问题。"))
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.sendNow();
                            }
                        }).start();
                    }
                })
                .create();
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Fetches the withdrawal records for the current appId on a worker thread and shows them as
     * one HTML alert on the main thread.
     */
    private void showWithdrawHistory() {
        // 查询提现历史记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BalanceRecord> hisrs = BalanceService.listBalancesBySale(ForwardHelper.getTaskSettings().appId);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String hisrStr = "";
                // Entries are joined by two HTML line breaks, and the first entry starts the
                // string so there is no leading separator: two records give A<br/><br/>B.
                for (BalanceRecord record : hisrs) {
                    if (hisrStr.equals("")) hisrStr = sdf.format(record.balanceDate) + " 提现：" + record.fee + "元";
                    else
                        hisrStr += "<br/><br/>" + sdf.format(record.balanceDate) + " 提现：" + record.fee + "元";
                }
                // An empty list leaves the string empty, and it becomes the no-records message.
                if (hisrStr.equals("")) hisrStr = "没有提现记录！";
                final String history = hisrStr;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ForwardHelper.showTitledAlert(UserCenter5.this, "提现历史", history);
                    }
                }, 100);
            }
        }).start();
    }
    /**
     * With a real superior agent, looks that agent up by superId on a worker thread and shows its
     * name, phone and WeChat; otherwise, or when the lookup returns null, it points the user to
     * customer service.
     */
    private void showContactForWithdraw() {
        final LicenseInfo taskInfo = ForwardHelper.getTaskSettings();
        // Unlike the check in refreshUserInfo, sampleagent is matched here only in lower case.
        if (!TextUtils.isEmpty(taskInfo.superId) && !taskInfo.superId.equals("NaN") && !taskInfo.superId.equals("sampleagent")) {
            // 提示上级代理的姓名、电话和微信号
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final LicenseInfo sale = SaleService.getSaleById(ForwardHelper.getTaskSettings().superId);
                    if (sale != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The name shown is the agent record's productName field.
                                String hints = "提现请联系：<br/>姓名：" + sale.productName + "<br/>电话：" + sale.phone + "<br/>微信：" + sale.wechatId;
                                ForwardHelper.showTitledAlert(UserCenter5.this, "提示", hints);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The customer service contact is the product's Kefu field.
                                ForwardHelper.showTitledAlert(UserCenter5.this, "提示", "请联系客服" + ForwardHelper.getLocalProduct().Kefu);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Without an agent the alert is shown at once on the main thread, with no network
            // call.
            ForwardHelper.showTitledAlert(UserCenter5.this, "提示", "请联系客服" + ForwardHelper.getLocalProduct().Kefu + "，给您提现！");
        }
    }

    /**
     * Request codes: 1 for Login and MoveGrant, 2 for CardGov, 3 for SetSuper. A result other than
     * RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshUserInfo(); // 每次关闭都更新一下，无论登录还是授权
            // The button is hidden right away; the refresh started above finishes later,
            // recomputes visibility from the reloaded record, and can show the button again if
            // that record still has no agent.
            if (requestCode == 3) {
                // 设置了自己的上级代理，不能再设置
                btnSetSuper.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Dispatches by view id; btnHelp1 opens the privacy policy and btnHelp2 the agreement.
        if (view.getId() == R.id.btnClose) finish();
        else if (view.getId()==R.id.btnHelp1) showPrivacyPolicy();
        else if (view.getId()==R.id.btnHelp2) showUserAgreement();
        else if (view.getId()==R.id.btnLogin){
            intent=new Intent(this,Login.class);
            startActivityForResult(intent, 1);
        }
        else if (view.getId()==R.id.btnBuy){
            // Purchase, withdrawal and withdrawal history share this guard: anonymous accounts get
            // an alert and nothing opens.
            LicenseInfo taskInfo = ForwardHelper.getTaskSettings();
            if(taskInfo.appId.startsWith(ForwardHelper.getDeviceId()) ||
                    taskInfo.appId.equals(ForwardHelper.getDeviceId() + ForwardHelper.appType)){
                ForwardHelper.showTitledAlert(this, "请先注册会员", "匿名用户不能进行此操作！");
                return;
            }
            intent=new Intent(UserCenter5.this,CardGov.class);
            startActivityForResult(intent, 2);
        }
        else if (view.getId()==R.id.btnTx){
            LicenseInfo taskInfo = ForwardHelper.getTaskSettings();
            if(taskInfo.appId.startsWith(ForwardHelper.getDeviceId()) ||
                    taskInfo.appId.equals(ForwardHelper.getDeviceId() + ForwardHelper.appType)){
                ForwardHelper.showTitledAlert(this, "请先注册会员", "匿名用户不能进行此操作！");
                return;
            }
            // 提现
            showContactForWithdraw();
        }
        else if (view.getId()==R.id.btnTxHis){
            LicenseInfo taskInfo = ForwardHelper.getTaskSettings();
            if(taskInfo.appId.startsWith(ForwardHelper.getDeviceId()) ||
                    taskInfo.appId.equals(ForwardHelper.getDeviceId() + ForwardHelper.appType)){
                ForwardHelper.showTitledAlert(this, "请先注册会员", "匿名用户不能进行此操作！");
                return;
            }
            // 查询提现历史记录
            showWithdrawHistory();
        }
        else if (view.getId()==R.id.btnMove){
            intent=new Intent(UserCenter5.this,MoveGrant.class);
            startActivityForResult(intent, 1);
        }
        else if (view.getId()==R.id.btnSetSuper){
            intent=new Intent(UserCenter5.this,SetSuper.class);
            startActivityForResult(intent, 3);
        }
        else if (view.getId()==R.id.btnSubSale){
            intent=new Intent(UserCenter5.this,ListSubSale.class);
            // Opened without a request code, so returning from this screen does not trigger a
            // refresh.
            startActivity(intent);
        }
        else if (view.getId()==R.id.btnSendLog){
            showSendLogDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center5);
        ForwardHelper.applyToView(this, R.id.csRoot);
        ForwardHelper.applyToViewById(this, R.id.csRoot);

        labelLoginId = (TextView)findViewById(R.id.lblLoginId);
        labelGrant=(TextView)findViewById(R.id.lblGrant);
        labelService=(TextView)findViewById(R.id.lblKf);
        // Without the product record the screen cannot work. The early return leaves the remaining
        // views unbound and skips the refresh, and closing the dialog ends the activity.
        if(ForwardHelper.getLocalProduct() == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setIcon(R.drawable.jd);
            builder.setTitle("提示");
            builder.setMessage(ForwardHelper.fromHtml("连接服务器失败！<br/>请稍后重试！"));
            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
            return;
        }
        // Contacts are separated by full-width commas, and each one is put on its own line.
        labelService.setText("客服：\n" + ForwardHelper.getKefu().replace("，","\n"));
        labelCommission=(TextView)findViewById(R.id.lblTx);
        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnBuy=(Button)findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
        btnWithdraw=(Button)findViewById(R.id.btnTx);
        btnWithdraw.setOnClickListener(this);
        btnPrivacy=(Button)findViewById(R.id.btnHelp1);
        btnPrivacy.setOnClickListener(this);
        btnAgreement=(Button)findViewById(R.id.btnHelp2);
        btnAgreement.setOnClickListener(this);
        btnClose=(Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        btnMove=(Button)findViewById(R.id.btnMove);
        btnMove.setOnClickListener(this);
        btnSetSuper=(Button)findViewById(R.id.btnSetSuper);
        btnSetSuper.setOnClickListener(this);
        btnSubSale=(Button)findViewById(R.id.btnSubSale);
        btnSubSale.setOnClickListener(this);

        // The move-license button is always hidden on this screen.
        btnMove.setVisibility(View.GONE);

        btnWithdrawHistory=(Button)findViewById(R.id.btnTxHis);
        btnWithdrawHistory.setOnClickListener(this);

        btnSendLog=(Button)findViewById(R.id.btnSendLog);
        btnSendLog.setOnClickListener(this);

        // The bucket button is shown and wired only in a debug build. Its tap runs
        // the album sync directly on the UI thread.
        if(ForwardHelper.debugBuild) {
            findViewById(R.id.btnClearBuckets).setVisibility(View.VISIBLE);
            findViewById(R.id.btnClearBuckets).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlbumSync.clearBuckets();
                }
            });
        }

        // Started last because the update it posts touches the buttons bound above.
        refreshUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForwardHelper.updateFloatingView(false);
    }
}
