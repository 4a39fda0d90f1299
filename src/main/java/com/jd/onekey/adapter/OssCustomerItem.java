package com.jd.onekey.adapter;

import com.jd.cls.Sale;

public class OssCustomerItem {
    public boolean checked;
    public Sale sale;
}
