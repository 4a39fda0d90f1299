/*
 * Takes a code for a friend's account, charges for it and records the purchase. onCreate loads the
 * decoded lines of the "buy" file into existingPurchases. onClick decodes the input, refuses it
 * when it is empty or already bought, parses an amount from it and passes that to Payment.pay.
 * Payment calls PayTask on a worker thread and posts the result map back through a Handler. There,
 * a matching status calls saveOrder, which appends an encoded line to the same file and can open
 * it in CodeViewer.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.jd.onekey.R;
import com.jd.pay.OrderUtil;
import com.jd.pay.PayResult;
import com.jd.pub.BaseActivity;
import com.jd.util.Codec;
import com.jd.util.CodeViewer;
import com.jd.util.FileUtil;
import com.jd.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FriendBuy extends BaseActivity implements View.OnClickListener
{
    EditText inputField;
    Button payButton;
    Button cancelButton;
    float amount;
    String friendAccount;
    /**
     * Filled only once, in onCreate, and saveOrder does not add to it, so the duplicate check sees
     * just the file contents as they were when the screen opened.
     */
    private List<String> existingPurchases;

    private void startPayment(float price){
        new Payment().pay(price);
    }

    private void bindViews(){
        inputField = (EditText)findViewById(R.id.txtAsk);
        payButton = (Button)findViewById(R.id.btnPay);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * If the file is missing or unreadable, the catch leaves whatever was read so far, possibly
     * nothing, so no input is refused as already bought.
     */
    private void loadPurchases(){
        existingPurchases = new ArrayList<>();

        String filePath = FileUtil.getPath("buy") + "";
        try {
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
            String purchase = br.readLine();
            while (purchase != null){
                purchase= Codec.decode(purchase);
                existingPurchases.add(purchase);
                purchase = br.readLine();
            }
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveOrder(){
        // friendAccount here holds the decoded input set in onClick, joined with the current epoch
        // milliseconds before encoding.
        final String order = Codec.encode(friendAccount + "" + new Date().getTime());
        String filePath = FileUtil.getPath("buy") + "";

        try{
            File file = new File(filePath);

            if(!file.exists())
                file.createNewFile();

            final RandomAccessFile raf = new RandomAccessFile(filePath, "");

            // Seeking to the end makes the write an append. The newline goes in only when the file
            // already has content, so every record stays on its own line for loadPurchases and
            // BuyHistory to read.
            raf.seek(raf.length());
            if(raf.length() > 0)
                raf.write("\n".getBytes());
            raf.write(order.getBytes());
            raf.close();

            // Shown only after the record has been written, since an exception in writing skips
            // straight to the catch. The positive button opens the encoded order in CodeViewer
            // with request code 10.
            new AlertDialog.Builder(this).setTitle("").setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CodeViewer.show(FriendBuy.this, "", order, null, 10);
                        }
                    }).setNegativeButton("", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 10 passed to CodeViewer.show in saveOrder, so coming back from that viewer
        // closes this screen.
        if(requestCode == 10){
            FriendBuy.this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnCancel){
            finish();
            return;
        }

        if(inputField.getText().toString().equals("")){
            UiUtil.showToast(FriendBuy.this,"");
            return;
        }

        friendAccount = inputField.getText().toString();

        // check whether the friend account was already bought; a code that decodes to nothing is refused too
        friendAccount = Codec.decode(friendAccount);
        boolean exists = false;
        for (String record : existingPurchases){
            // This is a prefix test: an input that decodes to "ab" is refused when any stored
            // record starts with "ab", such as "abc".
            if (record.startsWith(friendAccount)){
                exists = true;
                break;
            }
        }
        if(exists || friendAccount.isEmpty()){
            UiUtil.showToast(FriendBuy.this,"");
            return;
        }

        // Index 2 of the split decoded text is parsed as the amount. Too few parts or a
        // non-numeric value throws here, outside any try.
        amount = Float.parseFloat(friendAccount.split("")[2]);

        startPayment(amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_buy);
        bindViews();
        loadPurchases();
    }

    class Payment{
        /**
         * Payment is built in startPayment, which runs from onClick on the main thread, so this
         * Handler is bound to the main looper, and the toasts and saveOrder run there.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        if (TextUtils.equals(resultStatus, "")) {
                            UiUtil.showToast(FriendBuy.this,"");
                            saveOrder();
                        } else {
                            UiUtil.showToast(FriendBuy.this,"");
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });

        public void pay(float amount) {
            String orderInfo = "";
            if (TextUtils.isEmpty("")
                    || (TextUtils.isEmpty("")&& TextUtils.isEmpty(""))) {
                UiUtil.showToast(FriendBuy.this,"");
                return;
            }
            String out_trade_no = "";
            boolean rsa2 = (out_trade_no.length() > 0);
            Map<String, String> params = OrderUtil.buildOrderParamMap(out_trade_no, rsa2, amount);
            String orderParam = OrderUtil.buildOrderParam(params);
            String sign = OrderUtil.getSign(params, rsa2 ? "" : "", rsa2);
            orderInfo = orderParam + "" + sign;

            final String payInfo = orderInfo;
            // payV2 returns the result map only when payment finishes, so it runs on its own
            // thread. The map travels as msg.obj under SDK_PAY_FLAG, and handleMessage casts it
            // back to a Map.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(com.jd.onekey.ui.FriendBuy.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Log.i("", result.toString());
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        private static final int SDK_PAY_FLAG = 1;
    }
}
