package com.jd.cls;

import java.io.Serializable;

//群发进度
public class MassProgress implements Serializable {
    public String sendedLabel; //已发标签们

    public String lastNick; //群发时已经发到的用户
    public String lastLabel; //群发时已经发到标签了
    public char lastChar; //根据首字母群发 群发时最后的首字母
    public boolean fromLabel;

    public boolean isAutoSel=false;

    public MassProgress(){

    }
}
