package com.jd.pay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.jd.util.LogUtil;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import app.forward.ForwardHelper;
import app.remote.SaleService;

/**
 * The order text of an Alipay app payment: its parameters URL-encoded, then "&sign=" and their
 * RSA (SHA1) or RSA2 (SHA256) signature.
 */
public class OrderUtil {
    /** Creates the member's order on the web service and pays it in Alipay: the pay status ("9000" paid), null when no order was made. */
    public static String createAndPay(Activity activity, double money, String subject, int num1, int num3, int num12) {
        String appId = ForwardHelper.getTaskSettings().appId;
        String order = SaleService.createOrder(appId + System.currentTimeMillis(), appId, money, subject, num1, num3, num12);
        return order == null ? null : new PayResult(new PayTask(activity).payV2(order, true)).getResultStatus();
    }

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, float fee) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", appId);
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + fee
                + "\",\"subject\":\"一键转发授权\",\"out_trade_no\":\"" + System.currentTimeMillis() + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    public static String buildOrderParam(Map<String, String> params) {
        return join(params, true);
    }

    /** "sign=..." over the parameters as they are; the key is PKCS#8 in Base64. "" when it can't sign. */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        try {
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(join(params, false).getBytes("UTF-8"));
            return "sign=" + URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            LogUtil.err(e);
            return "";
        }
    }

    private static String join(Map<String, String> params, boolean encode) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            try {
                text.append(param.getKey()).append('=').append(encode ? URLEncoder.encode(param.getValue(), "UTF-8") : param.getValue());
            } catch (Exception e) {
                text.append(param.getValue());
            }
        }
        return text.toString();
    }
}
