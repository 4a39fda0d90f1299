/*
 * Lets the user obtain a grant either by paying through Alipay or by sending a friend an encoded
 * request code and later accepting the code the friend returns. initViews picks which of two
 * layouts to show, using a persisted FriendBuy flag and GrantUtil.grantType; onClick then handles
 * every button and radio tap. Friend-buy state is kept in shared preferences under SendToFriend
 * and FriendBuy: shareToFriend writes it, and accepting or discarding a code clears it. A
 * successful grant is stored with GrantUtil.saveGrant and appended to a record file by saveRecord,
 * and payment results come back from a worker thread through payHandler.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jd.onekey.R;
import com.jd.util.Codec;
import com.jd.util.CodeViewer;
import com.jd.util.FileUtil;
import com.jd.util.GrantUtil;
import com.jd.util.UiUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BuyGrant extends com.jd.pub.BaseActivity implements View.OnClickListener {
    /**
     * Holds a whole-number fee; every reader parses it with Integer.parseInt, so any non-integer
     * text fails those parses.
     */
    EditText feeInput;
    Button buyButton;
    Button friendButton;
    Button cancelButton;
    EditText grantInput;
    Button okButton;
    Button celButton;
    Button resendButton;
    Button discardButton;
    TextView tvNo;
    TextView tvNo1;
    RadioGroup limitGroup;
    RadioButton noLimitRadio;
    RadioButton limitRadio;
    ConstraintLayout buyLayout;
    ConstraintLayout receiveLayout;

    /**
     * Copy of the FriendBuy preference read once in initViews; the click handlers update the
     * preference but not this field.
     */
    boolean isFriendBuy = false;

    /**
     * Appends one record to the "buy" file: the type line, then either the plan, a timestamp and
     * the fee for BUY, or four fields of the decoded returned code for any other type. Any
     * exception is caught and printed, so a failed write never reaches the caller.
     */
    private void saveRecord(String type) {
        String path = FileUtil.getPath("buy") + "";
        try {
            File dFile = new File(path);
            if (!dFile.exists()) {
                dFile.createNewFile();
            }
            RandomAccessFile randomFile = new RandomAccessFile(path, "");
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // The previous record ends without a newline, so this newline closes its last line
            // before the new record starts.
            if (fileLength > 0) {
                randomFile.write("\n".getBytes());
            }
            randomFile.write(type.getBytes());
            randomFile.write("\n".getBytes());
            if (type.equals("BUY")) {
                if (noLimitRadio.isChecked()) {
                    randomFile.write("UNLIMITED".getBytes());
                } else {
                    randomFile.write("LIMITED".getBytes());
                }
                randomFile.write("\n".getBytes());
                randomFile.write(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()).getBytes());
                randomFile.write("\n".getBytes());
                randomFile.write(feeInput.getText().toString().getBytes());
            } else {
                // Reads indices 1 to 4, so the decoded code needs at least five '|'-separated
                // fields. Those after the first are the plan, fee and time that shareToFriend
                // wrote, then whatever follows the sent text.
                String ticket = Codec.decode(grantInput.getText().toString());
                String[] arr = ticket.split("\\|");
                randomFile.write(arr[1].getBytes());
                randomFile.write("\n".getBytes());
                randomFile.write(arr[2].getBytes());
                randomFile.write("\n".getBytes());
                randomFile.write(arr[3].getBytes());
                randomFile.write("\n".getBytes());
                randomFile.write(arr[4].getBytes());
            }
            randomFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tvNo1 = (TextView) findViewById(R.id.txtNo1);
        tvNo = (TextView) findViewById(R.id.txtNo);
        tvNo.setText("" + GrantUtil.userNo);
        tvNo1.setText("" + GrantUtil.userNo);
        feeInput = (EditText) findViewById(R.id.txtFee);
        feeInput.setEnabled(false);
        feeInput.setText("10");
        grantInput = (EditText) findViewById(R.id.txtGrant);
        limitRadio = (android.widget.RadioButton) findViewById(R.id.rdoLimit);
        limitRadio.setText("");
        noLimitRadio = (android.widget.RadioButton) findViewById(R.id.rdoNoLimit);
        buyButton = (Button) findViewById(R.id.btnBuy);
        friendButton = (Button) findViewById(R.id.btnFriend);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        celButton = (Button) findViewById(R.id.btnCel);
        resendButton = (Button) findViewById(R.id.btnResend);
        discardButton = (Button) findViewById(R.id.btnDiscard);


        noLimitRadio.setOnClickListener(this);
        limitRadio.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        celButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        friendButton.setVisibility(android.view.View.GONE);
        buyLayout = (ConstraintLayout) findViewById(R.id.clBuy);
        receiveLayout = (ConstraintLayout) findViewById(R.id.clReceive);

        // A pending friend request survives restarts: while FriendBuy is true the screen opens
        // straight on the receive layout.
        isFriendBuy = getSharedPreferences("", MODE_PRIVATE).getBoolean("FriendBuy", false);

        if (isFriendBuy) {
            receiveLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        } else if (GrantUtil.grantType.equals("UNLIMITED")) {
            limitRadio.setEnabled(false);
            limitRadio.setVisibility(View.GONE);
            noLimitRadio.setEnabled(false);
            noLimitRadio.setText("" + (int) (10.0f - GrantUtil.getPaidFee()) + "元（APP升级以后的差价）");
            limitGroup = (RadioGroup) findViewById(R.id.grp);
            limitGroup.setEnabled(false);
            feeInput.setText("" + (int) (10.0f - GrantUtil.getPaidFee()));
            feeInput.setEnabled(false);
        }
    }

    /**
     * Builds "userNo|plan|fee|epochMillis" and encodes it with Codec. It stores the code as
     * SendToFriend, sets FriendBuy so the receive layout comes back on the next launch, and shows
     * the code for the user to pass on.
     */
    private void shareToFriend() {
        // The plan follows limitRadio only, so any state other than limitRadio checked counts as
        // UNLIMITED.
        String type = (limitRadio.isChecked() ? "LIMITED" : "UNLIMITED");
        String plain = GrantUtil.userNo + "|" + type + "|" + feeInput.getText().toString() + "|" + new Date().getTime();
        String code = Codec.encode(plain);
        SharedPreferences.Editor editor = getSharedPreferences("", MODE_PRIVATE).edit();
        editor.putString("SendToFriend", code);
        editor.putBoolean("FriendBuy", true);
        editor.commit();
        CodeViewer.show(this, "", code, null, -1);
    }

    /**
     * The fee was already checked to parse as a positive int before this call; it is widened to
     * float for pay.
     */
    private void startPayment() {
        PayHelper helper = new PayHelper();
        helper.pay(Integer.parseInt(feeInput.getText().toString()));
    }

    @Override
    public void onClick(android.view.View view) {
        int id = view.getId();
        if (id == R.id.btnCancel || id == R.id.btnCel) {
            finish();
        } else if (id == R.id.rdoNoLimit) {
            // The unlimited plan has a fixed fee of 10, so the field is reset and locked. Choosing
            // the limited plan unlocks it with the same default.
            feeInput.setEnabled(false);
            feeInput.setText("10");
        } else if (id == R.id.rdoLimit) {
            feeInput.setEnabled(true);
            feeInput.setText("10");
        } else if (id == R.id.btnBuy) {
            try {
                // Text that does not parse and values of zero or less get the same toast, and
                // payment never starts.
                if (Integer.parseInt(feeInput.getText().toString()) <= 0) {
                    UiUtil.showToast(this, "费用必须是大于0的整数！");
                    return;
                }
            } catch (Exception ex) {
                UiUtil.showToast(this, "费用必须是大于0的整数！");
                return;
            }
            startPayment();
        } else if (id == R.id.btnOk) {
            if (grantInput.getText().toString().equals("")) {
                UiUtil.showToast(this, "");
            } else {
                SharedPreferences config = getSharedPreferences("", MODE_PRIVATE);
                // Both codes are decoded so the comparison is on plain text. When nothing was
                // sent, the stored default is what gets decoded.
                String sent = Codec.decode(config.getString("SendToFriend", ""));
                String receive = Codec.decode(grantInput.getText().toString());
                // the returned code must extend the code that was sent to the friend
                if (receive.length() > sent.length() && receive.startsWith(sent)) {
                    // The check is for "UNLIMITED" because "LIMITED" is a substring of it and
                    // would match both plans.
                    if (sent.contains("UNLIMITED")) {
                        GrantUtil.saveGrant("UNLIMITED", 10);
                    } else {
                        // Field 2 of the sent text is the fee. Example: sent "42|LIMITED|5|<time>"
                        // grants LIMITED with 5.
                        GrantUtil.saveGrant("LIMITED", Integer.parseInt(sent.split("\\|")[2]));
                    }
                    // Runs after the grant is saved; it reads the returned code from grantInput,
                    // which still holds the accepted text.
                    saveRecord("FRIENDBUY");
                    AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage("已获取授权许可！")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Clearing both keys means the next launch opens on the buy
                                    // layout again instead of this receive layout.
                                    SharedPreferences.Editor editor = getSharedPreferences("", MODE_PRIVATE).edit();
                                    editor.putString("SendToFriend", "");
                                    editor.putBoolean("FriendBuy", false);
                                    editor.commit();
                                    // finish only schedules the close, so GrantUtil.reload still
                                    // runs in this callback.
                                    BuyGrant.this.finish();
                                    GrantUtil.reload();
                                }
                            });
                    confirmDlg.show();
                } else {
                    UiUtil.showToast(this, "");
                }
            }
        } else if (id == R.id.btnFriend) {
            try {
                if (Integer.parseInt(feeInput.getText().toString()) <= 0) {
                    UiUtil.showToast(this, "费用必须是大于0的整数！");
                    return;
                }
            } catch (Exception ex) {
                UiUtil.showToast(this, "费用必须是大于0的整数！");
                return;
            }
            shareToFriend();

            receiveLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        } else if (id == R.id.btnResend) {
            // Shows the stored request code again without making a new one, so its timestamp and
            // the prefix check stay the same.
            SharedPreferences config = getSharedPreferences("", MODE_PRIVATE);
            String sent = config.getString("SendToFriend", null);
            CodeViewer.show(this, "", sent, null, -1);
        } else if (id == R.id.btnDiscard) {
            // Removing both keys drops the pending request, so a code returned for it no longer
            // passes the prefix check.
            SharedPreferences.Editor editor = getSharedPreferences("", MODE_PRIVATE).edit();
            editor.remove("SendToFriend");
            editor.remove("FriendBuy");
            editor.commit();
            buyLayout.setVisibility(View.VISIBLE);
            receiveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_grant);
        initViews();
    }

    /**
     * Inner class, so its callbacks can reach the activity's views and finish it. Its Handler is
     * bound to the looper of the thread that creates it, which is the main thread when created
     * from onClick.
     */
    class PayHelper {

        static final String RSA2_PRIVATE = "";
        static final String RSA_PRIVATE = "";

        public void pay(float fee) {

            if (TextUtils.isEmpty("") || (TextUtils.isEmpty("") && TextUtils.isEmpty(""))) {
                UiUtil.showToast(BuyGrant.this, "需要配置APPID | RSA_PRIVATE");
                return;
            }

            boolean rsa2 = (RSA2_PRIVATE.length() > 0);
            // The order parameters and their signature must use the same rsa2 flag, which also
            // picks the key passed to getSign.
            Map<String, String> params = com.jd.pay.OrderUtil.buildOrderParamMap("", rsa2, fee);
            String orderParam = com.jd.pay.OrderUtil.buildOrderParam(params);

            String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
            String sign = com.jd.pay.OrderUtil.getSign(params, privateKey, rsa2);
            // Final so the worker Runnable can capture it; the signature is appended after the
            // parameters, joined by '&'.
            final String orderInfo = orderParam + "&" + sign;

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BuyGrant.this);
                    // payV2 blocks until the payment flow ends, so it runs on its own thread and
                    // the result is passed back by message rather than touching views here.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("", result.toString());

                    Message msg = new Message();
                    // what = 1 is the only value payHandler acts on; anything else falls through
                    // to default and is ignored.
                    msg.what = 1;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        private Handler payHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        @SuppressWarnings("unchecked")
                        com.jd.pay.PayResult payResult = new com.jd.pay.PayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // Only the status "9000" leads to a grant; any other status shows a toast
                        // and leaves the grant unchanged.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // The radios are read when the result arrives, not when payment
                            // started, so changing them mid-payment changes which grant is saved.
                            if (limitRadio.isChecked()) {
                                GrantUtil.saveGrant("LIMITED", Integer.parseInt(feeInput.getText().toString()));
                                saveRecord("BUY");
                                GrantUtil.grantType = "LIMITED";
                            } else {
                                // The unlimited grant is always saved as 10, even when only the
                                // difference was charged.
                                GrantUtil.saveGrant("UNLIMITED", 10);
                                GrantUtil.grantType = "UNLIMITED";
                                saveRecord("BUY");
                            }
                            AlertDialog.Builder successDlg = new AlertDialog.Builder(BuyGrant.this)
                                    .setTitle("")
                                    .setMessage("支付成功，感谢您的支持！")
                                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            BuyGrant.this.finish();
                                        }
                                    });
                            successDlg.show();
                        } else {
                            UiUtil.showToast(BuyGrant.this, "");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // here.
                return false;
            }
        });
    }
}
