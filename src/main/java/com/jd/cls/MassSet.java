package com.jd.cls;

import java.io.Serializable;
import java.util.ArrayList;

public class MassSet implements Serializable {
    public String sendedLabel; //已发标签们
    public int selMode = 0; //选择模式
    //0全部 1首字母 2标签 3分组
    public ArrayList<String> labels; //选择的标签们
    public char lastChar; //根据首字母群发 群发时最后的首字母
    public ArrayList<String> groups; //选择的好友分组们
    public boolean isMassGroup; //是否群发到群


    public String des; //群发备注
    public int max = 200; //群发数量限制
    public ArrayList<String> pics;
    public ArrayList<String> filters; //过滤词们

    public String lastNick; //群发时已经发到的用户
    public String lastLabel; //群发时已经发到标签了

    public String lastNickLabel; //群发时已经发到的用户 没有姓名 用标签显示

    public boolean isAutoSel=false;

    public MassSet(){

    }
}
