package com.jd.cls;

import java.util.Date;

/**
 * Discount is an int here, while FeeRatio.Discount is a double.
 */
public class Card {
	/* 卡ID */
	public String Id;
	/* 状态 */
	public boolean Status;
	/* 类型 */
	public int Type;
	/* 代理ID */
	public String Sale;
	/* 折扣 */
	public int Discount;
	/* 使用期限 */
	public Date UsingDate;
	/* 使用IMEI */
	public String IMei;
	/* 创建日期 */
	public Date CreateDate;
}
