/*
 * Serializable pair of Title and PkName filled in by WxItemSvr.
 */
package com.jd.cls;

import java.io.Serializable;

public class WxItem implements Serializable {
	public String Title;
	public String PkName;

}
