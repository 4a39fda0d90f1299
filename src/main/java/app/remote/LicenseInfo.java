package app.remote;

import java.io.Serializable;
import java.util.Date;

/**
 * The member record (SaleSvr's Sale) under the names the screens use.
 */
public class LicenseInfo implements Serializable {
    public String appId;
    public String productName;
    public String subName;
    public String privateKey;
    public String phone;
    public String address;
    public String mm;
    public String deviceId;
    public String superId;
    public String altAppId;
    public String displayText;
    public String answer;
    public String ip;
    public String hint;
    public String remark;
    public String note;
    public String wechatId;
    public int questionIndex;
    public int ossId;
    public int minCount;
    public int maxCount;
    public int port;
    public double ratio;
    public boolean ossCheck;
    public boolean ossEnabled;
    public boolean isAgent;
    public boolean isSmaller;
    public Date startDate;
    public Date expireDate;
    public Date sysDate;
    public Date freeDate;
}
