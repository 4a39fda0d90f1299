package com.jd.onekey.adapter;

public class ProjectItem {
    public boolean isText;
    public String content;
}
