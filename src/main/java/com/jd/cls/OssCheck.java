package com.jd.cls;

import java.util.Date;

public class OssCheck {
    public int Id;
    public String Sale;
    public String Imei;
    public String Reason;
    public Date ApplyDate;
    public Date CheckDate;
    public boolean Checked;
    public boolean Result;

    public OssCheck(){

    }
}
