package com.jd.cls;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable without an explicit serialVersionUID, so changing the fields breaks reading
 * instances serialized earlier.
 */
public class Customer implements Serializable   {
	/* 手机序列号@key */
	public String Imei;
	/* 生效日期 */
	public Date EffectDate;
	/* 产品是否是永久开放 */
	public boolean IfEver;
	/* 密码 */
	public String Password;
	/* 注册日期 */
	public Date RegDate;
	/* Imei是否冻结 */
	public boolean Status;
	/* Imei对应的代理ID */
	public String Sale;
	/* 代理是否冻结 */
	public boolean IfSale;
	/* 试用版次数 */
	public int TrialCount;
	/* 备注 */
	public String Mark;
	/* 下级的代理ID */
	public String OssSale;
	/* 0：教育 1：代理 */
	public boolean OssType;
	/* 下级的代理冻结0：否1：是 */
	public boolean OssStatus;
	/* 教育授权的日期 */
	public Date OssEffect;
	/* 转机后的Imei */
	public String TranImei;
	/* 转机的日期 */
	public Date TranDate;
	/* 是不是Smaller */
	public boolean IsSmaller;
}
