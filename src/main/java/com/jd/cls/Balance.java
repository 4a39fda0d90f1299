/*
 * Plain record of one fee balance entry, filled in by BalanceSvr.getBalance.
 */
package com.jd.cls;

import java.util.Date;

public class Balance {
	public String Id;
	public String SaleCode;
	public Date BalanceDate;
	public int Fee;
	public boolean IfBalanced;
	public Date BeginDate;
	public Date EndDate;
}
