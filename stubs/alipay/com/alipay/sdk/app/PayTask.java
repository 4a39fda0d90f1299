/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry here, and no payment
 * can be made from this build): every payment answers unpaid, resultStatus "6001" (cancelled by the
 * user), which the callers read as not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
