package com.jd.cls;

import java.io.Serializable;
import java.util.Date;

//产品定义
public class Product implements Serializable {
    public String Code;
    public String Name;
    public String Description;
    public double AllDiscount;
    public double AllFee;
    public double MonthDiscount;
    public double MonthFee;
    public String AppId1;
    public String Pid1;
    public String PrivateKey1;
    public String Target_id1;
    public String SendMail;
    public String SendPwd;
    public boolean IfSend;
    public boolean IsPublish;
    public double ExportFee;
    public double HelloFee;
    public double TransFee;
    public String ReceiveMail;
    public Date FreeDate;
    public Date SysDate;
    public String NewVer;

    public String PrivateKey;
    public String Target_id;
    public String Pid;
    public String AppId;

    public int FreeLimit;
    public int Ratio1;
    public int Ratio12;
    public int Ratio24;
    public int Ratio3;
    public int Ratio6;
    public int RatioEver;
    public boolean IsCheck; //群发是否开关
    public boolean TrialMode; //试用模式
    public int TrialCount;
    public int OssFee; //服务费 每个月
    public int OssLimit; //服务量 字节 3个接口
    public String Kefu;
    public int SaleFee; //销售解锁激活费

    public int Add1;
    public int Add3;
    public int Add12;

    public String DownPath; //下载地址

    public boolean ResFee;
    public int ResUserUp; //资源上行每个人
    public int ResGroupUp; //资源上行每个组
    public int ResUserDown; //资源下行每个人
    public int ResGroupDown; //资源下行每个组
    public boolean PromptJd;
    public boolean RootMark; //对国产4锁
    public boolean Mark4;
    public boolean Mark5;
    public boolean Mark6;
    public boolean Mark7;
    public Product(){

    }
}
