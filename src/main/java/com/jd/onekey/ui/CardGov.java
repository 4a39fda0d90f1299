/*
 * Shows the user's recharge-card counts and opens the screens for buying, transferring and
 * redeeming cards. onCreate wires the buttons, builds the main-thread handler and calls
 * loadCardData. loadCardData shows a blocking progress dialog and fetches the stats on a worker
 * thread, which posts the result back to the handler. The handler closes the dialog and calls
 * showCardInfo only on success. When the buy, sale or use screen returns RESULT_OK, the stats are
 * loaded again so the counts stay current.
 */
package com.jd.onekey.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;
import app.remote.CardClient;
import app.remote.CardStats;
import app.remote.LicenseInfo;

public class CardGov extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate before the first loadCardData call, because the worker thread posts to
     * it and would fail on a null handler.
     */
    Handler handler;
    /**
     * Holds only the most recent dialog: each load replaces it, and the handler dismisses
     * whichever one is current.
     */
    private ProgressDialog progressDialog;

    private TextView txtInfo;
    private Button btnSale, btnUse, btnCancel, btnBuy, btnBuyAlbum, btnSq;

    /**
     * Picks between two texts by isPremium. Both show, for monthly, quarterly and yearly cards,
     * one count labelled available and one labelled recharged. Non-premium users also see service
     * terms and a short buy-then-recharge note. Premium users instead see how to get cards from
     * the person who recommended the app and what cards can be used for.
     */
    private void showCardInfo(CardStats msg) {
        String html;
        if (!ForwardHelper.isPremium()) {
            html = ForwardHelper.wrapBold("会员服务说明<br/>")
                    + "1、购买月卡、季卡或年卡，您可以获得本软件相应期限的使用权限<br/>"
                    + "2、本软件仅支持支付宝的在线充值，如果其它支付方式，请联系客服<br/>"
                    + "3、在会员的有效使用（服务）期限内，您遇到问题，请联系客服，为您解决问题<br/><br/>"
                    + "<b>我的充值卡：</b><br/>"
                    + "月卡：可用 " + msg.sum10 + " 张，已充值 " + msg.sum11 + " 张<br/>"
                    + "季卡：可用 " + msg.sum30 + " 张，已充值 " + msg.sum31 + " 张<br/>"
                    + "年卡：可用 " + msg.sum120 + " 张，已充值 " + msg.sum121 + " 张<br/><br/>"
                    + ForwardHelper.wrapValue("充值流程：先购买充值卡，再充值<br/><br/>");
        } else {
            html = "<b>我的充值卡：</b><br/>"
                    + "月卡：可用 " + msg.sum10 + " 张，已充值 " + msg.sum11 + " 张<br/>"
                    + "季卡：可用 " + msg.sum30 + " 张，已充值 " + msg.sum31 + " 张<br/>"
                    + "年卡：可用 " + msg.sum120 + " 张，已充值 " + msg.sum121 + " 张<br/><br/>"
                    + "<b>充值流程：</b><br/>"
                    + "1> 从给您推荐本软件的朋友获取（或购买）充值卡<br/>"
                    + "2> 充值<br/><br/>"
                    + "或者您提供会员账号给推荐本软件给您的朋友，委托他给您充值<br/><br/>"
                    + "<b>充值卡使用：</b><br/>"
                    + "1> 给自己或者其他人的会员充值<br/>"
                    + "2> 转让给其他会员";
        }
        String fmt = html;

        // The text is HTML markup, so it is converted to styled text before it reaches the
        // TextView.
        txtInfo.setText(ForwardHelper.fromHtml(fmt));
    }

    private void loadCardData() {
        this.progressDialog = new ProgressDialog(this);
        // Not cancelable, so the screen stays blocked until the handler dismisses the dialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle("请稍候");
        this.progressDialog.setMessage("正在获取后台数据...");
        this.progressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because the stats call may block. The result is also
                // kept in ForwardHelper.lastCardStats, and a message is posted only when it is non-null.
                ForwardHelper.lastCardStats = CardClient.getCardStats(ForwardHelper.getTaskSettings().appId);

                // A null result sends an empty message whose arg1 stays 0. The handler then only
                // closes the dialog and leaves the previous card text unchanged.
                if (ForwardHelper.lastCardStats != null) {
                    Message msg = new Message();
                    // arg1 set to 1 is the success flag the handler checks before casting obj to
                    // CardStats.
                    msg.arg1 = 1;
                    msg.obj = ForwardHelper.lastCardStats;
                    handler.sendMessage(msg);
                } else handler.sendEmptyMessage(0);
            }
        });

        thread.start();
    }

    private void showRechargeGuide() {
        String info = "1：购买充值卡<br/>2：充值<br/><br/>" + ForwardHelper.wrapBold("先购买充值卡，后充值：<br/>")
                + "您可以给其他会员充值而不仅仅给当前会员充值";

        // The dialog cannot be cancelled, so its only exit is the button, which always continues
        // to the purchase screen.
        AlertDialog.Builder titleBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        titleBuilder.setIcon(R.drawable.jd);
        titleBuilder.setCancelable(false);
        titleBuilder.setTitle("充值流程");
        titleBuilder.setMessage(ForwardHelper.fromHtml(info));

        // Inside the anonymous listener, this refers to the listener, so the activity is captured
        // here to build the Intent and start it for a result.
        final Activity that = this;
        titleBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int id) {
                dlg.dismiss();

                Intent intent = new Intent(that, BuyCard.class);
                // Request code 1 is matched in onActivityResult to refresh the counts after a
                // purchase.
                that.startActivityForResult(intent, 1);
            }
        });


        AlertDialog aboutDialog = titleBuilder.create();

        aboutDialog.show();
    }

    private void showReferralInfo() {
        String msg = "如果您有两台以上的手机：<br/>1：第一台手机正常安装，并注册会员<br/>"
                + "2：第一台手机执行【推荐给朋友】，获取下载链接<br/>"
                + "3：其它手机通过第一台手机提供的下载链接，下载并安装一键转发。如果已正常安装，可卸载后通过链接重新下载安装<br/>"
                + "4：其它手机在（每次）充值的时候，会自动奖励购买金额的25%给第一台手机的会员<br/>"
                + "5：第一台手机会员，在其会员中心，可查看\"我的奖励\"，并联系客户提现<br/>"
                + "6：邀请朋友下载安装，也可以获得朋友充值金额25%的奖励<br/><br/>"
                + ForwardHelper.wrapValue("注：您所获得的奖励，并不是折扣或差价，而是一键转发开发者的利润");

        ForwardHelper.showTitledAlert(this, "我要省钱", msg);
    }

    /**
     * Handles request codes 1, 2 and 3, matching the buy, sale and use launches. Any other code,
     * or any result other than RESULT_OK, leaves the shown data as it is.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean refresh = false;
        if (requestCode == 1) // buy
        {
            if (resultCode == RESULT_OK) {
                refresh = true;
            }
        } else if (requestCode == 2) // sale
        {
            if (resultCode == RESULT_OK) {
                refresh = true;
            }
        } else if (requestCode == 3) // use
        {
            if (resultCode == RESULT_OK) {
                refresh = true;
            }
        }

        if (refresh) {
            loadCardData();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Among the registered buttons, only btnCancel falls through to the
        // final branch.
        if (view.getId() == R.id.btnBuy) {
            showRechargeGuide();
        } else if (view.getId() == R.id.btnSale) {
            final Intent intent = new Intent(this, SaleCard.class);
            startActivityForResult(intent, 2);
        } else if (view.getId() == R.id.btnUse) {
            LicenseInfo setting = ForwardHelper.getTaskSettings();
            // An appId equal to the deviceId, or to the deviceId with appType appended (deviceId
            // "abc" and appType 2 give "abc2"), is treated as an unregistered user and is not
            // allowed to redeem cards.
            if (setting.appId.equals(setting.deviceId) || setting.appId.equals(setting.deviceId + ForwardHelper.appType)) {
                ForwardHelper.showTitledAlert(this, "请先注册会员", "匿名用户不能进行此操作！");
            } else {
                Intent intent = new Intent(this, UseCard.class);
                this.startActivityForResult(intent, 3);
            }
        } else if (view.getId() == R.id.btnBuyAlbum) {
            startActivity(new Intent(this, BuyAlbumGrant.class));
        } else if (view.getId() == R.id.btnSq) {
            showReferralInfo();
        } else {
            // Closing through this button always reports RESULT_OK to the caller, whether or not
            // anything changed.
            this.setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_gov);

        ForwardHelper.applyFullScreen(this);
        ForwardHelper.applyToView(this, R.id.csRoot);
        ForwardHelper.applyToViewById(this, R.id.csRoot);

        this.txtInfo = (TextView) findViewById(R.id.txtInfo);
        this.btnBuy = (Button) findViewById(R.id.btnBuy);
        this.btnSale = (Button) findViewById(R.id.btnSale);
        this.btnUse = (Button) findViewById(R.id.btnUse);
        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        this.btnBuyAlbum = (Button) findViewById(R.id.btnBuyAlbum);
        this.btnSq = (Button) findViewById(R.id.btnSq);

        this.btnCancel.setOnClickListener(this);
        this.btnUse.setOnClickListener(this);
        this.btnSale.setOnClickListener(this);
        this.btnBuy.setOnClickListener(this);
        this.btnBuyAlbum.setOnClickListener(this);
        this.btnSq.setOnClickListener(this);

        // 关闭推荐功能
        this.btnSq.setVisibility(View.INVISIBLE);

        if (ForwardHelper.isExpired()) {
            // GONE removes the button from the layout, whereas INVISIBLE elsewhere keeps its
            // space.
            this.btnBuyAlbum.setVisibility(View.GONE);
        }

        // Built on the main thread, so its callback runs there and may update views. Returning
        // false lets the Handler's own handleMessage run afterwards.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Guarded because the handler could in principle run before a dialog exists.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (msg.arg1 == 1) {
                    CardStats cardStats = (CardStats) msg.obj;
                    showCardInfo(cardStats);
                }
                return false;
            }
        });

        // Called only after the handler is assigned, because the worker thread posts its result to
        // that handler.
        loadCardData();

        if (ForwardHelper.isPremium()) {
            // Premium users get their cards from the person who recommended the app, so the buy
            // entry is hidden but keeps its layout space.
            this.btnBuy.setVisibility(View.INVISIBLE);
        }

        if (ForwardHelper.appType == 2) {
            this.btnBuyAlbum.setVisibility(View.GONE);
        }
    }
}
