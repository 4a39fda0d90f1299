/*
 * Serializable record of one group row built by WxGroupSvr.
 */
package com.jd.cls;

import java.io.Serializable;

public class WxGroup implements Serializable {
	public String Id;
	public String Des;
	public String Path;
	public String Sale;
	public String SupplyDate;
}
