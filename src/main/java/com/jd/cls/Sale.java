package com.jd.cls;

import java.io.Serializable;
import java.util.Date;

public class Sale implements Serializable {
    public String Code;
    public String Name;
    public String SuperSale;
    public String Tel;
    public String Password;
    public Date CreateDate;
    public Date EffectDate;
    public double Fee;
    public boolean IsSmaller;
    public boolean IsAgent;
    public String Product;

    public String Email;
    public double Ratio;
    public String SubName;
    public String Address;
    public String Imei;

    public double AllDiscount; //总代理折扣
    public double MonthDiscount; //总代理折扣 月

    public int AppType = 1; //客户端 1移动端 2PC端
    public int CloudCnt = 5;
    public String Alipay; //支付宝账号
    public int FreeLimit; //是否包月 应该是天数 0为否 大于今天日期为包月
    public Date TransDate; //转发会员日期

    public boolean OssCheck; //是否nas或cdn需要审核
    public boolean OssStatus; //当nas或cdn需要审核时 后台确定的状态
    public Date OssDate; //日期
    public String OssMark; //nas或cdn时 测试标识 需要审核是由此不为空 Imei不为空 一般为预格式化后的imei 有可能是几个 通过,separate
    public String OssOwner; //nas或cdn申请的发送者
    public int OssId; //nas或cdn申请的审核ID
    public String Mm; //nas或cdn申请的备注
    public int IsOlderUser; //是否老用户

    public String Answer; //密码找回答案
    public int Question; //密码找回问题id



    public Sale(){

    }
}
