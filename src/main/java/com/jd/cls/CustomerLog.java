package com.jd.cls;

import java.util.Date;

/**
 * Plain holder for one log entry, whose fields are public and unchecked.
 */
public class CustomerLog {
	/* 自定义ID */
	public String Id;
	/* 手机序列号 */
	public String Imei;
	/* 记录时间 */
	public Date LogDate;
	/* 版本号 */
	public String Ver;
}
