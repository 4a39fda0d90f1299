package com.jd.onekey.adapter;

import com.jd.cls.OssCheck;

public class ApplyCheckItem {
    public boolean checked;
    public OssCheck apply;
}
