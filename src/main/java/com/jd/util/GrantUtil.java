package com.jd.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import app.forward.ForwardHelper;

/**
 * The grant bought on this phone (BuyGrant): its type ("LIMITED", "UNLIMITED" or "" for none), the
 * fee paid, and the phone's user number that purchase codes carry.
 */
public class GrantUtil {
    public static String userNo;
    public static String grantType;
    private static int paidFee;

    static {
        reload();
    }

    static SharedPreferences getPreferences() {
        return ForwardHelper.appContext.getSharedPreferences("Grant", Context.MODE_PRIVATE);
    }

    public static void reload() {
        SharedPreferences prefs = getPreferences();
        userNo = prefs.getString("UserNo", "");
        if (userNo.isEmpty()) {
            userNo = String.valueOf(10000000 + new Random().nextInt(90000000));
            prefs.edit().putString("UserNo", userNo).apply();
        }
        grantType = prefs.getString("GrantType", "");
        paidFee = prefs.getInt("PaidFee", 0);
    }

    public static int getPaidFee() {
        return paidFee;
    }

    public static void saveGrant(String type, int fee) {
        getPreferences().edit().putString("GrantType", type).putInt("PaidFee", fee).apply();
    }
}
