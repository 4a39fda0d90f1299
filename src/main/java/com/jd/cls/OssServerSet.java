package com.jd.cls;

//网盘服务量设置
public class OssServerSet {
    public String id; //存储服务ID 接入不一样的服务
    public String server; //服务的地址
    public String bucket; //桶
    public String upOrDown;//上行还是下行
    public String pwd; //密码
}
