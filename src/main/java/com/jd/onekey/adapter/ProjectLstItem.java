package com.jd.onekey.adapter;

import java.util.Date;

public class ProjectLstItem {
    public String path;
    public String content;
    public Date createDate;
}
