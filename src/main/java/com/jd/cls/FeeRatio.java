/*
 * Plain record of one fee ratio: its sale code, month count and discount.
 */
package com.jd.cls;

public class FeeRatio {
	public String Id;
	public String SaleCode;
	public int Month;
	public double Discount;
}
