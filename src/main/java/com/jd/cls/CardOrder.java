package com.jd.cls;

import java.util.Date;

/**
 * Each Num field is a count, and CardOrderSvr fills all four from the response.
 */
public class CardOrder {
	/* 卡申请订单ID */
	public String Id;
	/* 代理ID */
	public String Sale;
	/* 状态 */
	public int Status;
	/* 生成日期 */
	public Date OrderDate;
	/* 申请1月卡数目 */
	public int Num1;
	/* 申请季卡数目 */
	public int Num3;
	/* 申请年卡数目 */
	public int Num12;
	/* 届退卡数目 */
	public int Num0;
}
