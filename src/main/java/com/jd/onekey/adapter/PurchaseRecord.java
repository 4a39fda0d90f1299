package com.jd.onekey.adapter;

import java.util.Date;

/**
 * A line of the purchase file: the code as stored, and the account, price and time it carries.
 */
public class PurchaseRecord {
    public String code;
    public String account;
    public int price;
    public Date time;
}
