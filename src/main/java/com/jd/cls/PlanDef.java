package com.jd.cls;

import java.io.Serializable;
import java.util.Date;

public class PlanDef implements Serializable {
    public String Path; //目录
    public Date Begin; //执行时间开始
    public Date End; //执行时间截止
    public Date BeginTime; //今天执行开始时间
    public int Interval; //时间间隔
    public int Des=0; //发往哪些分组 0所有 非0分组ID
    public String Mark; //识别码
}
