/*
 * Serializable record of user fields, all held as strings.
 */
package com.jd.cls;

import java.io.Serializable;

public class WxUser implements Serializable {
	public String Id;
	public String WxId;
	public String Des;
	public String SupplyDate;
	public String Sale;
}
