/*
 * Serializable record of two strings, a last-operation time, a deletion flag, a counter and a
 * string history.
 */
package com.jd.cls;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AddCount implements Serializable {
	public String dt;
	public String wx;
	public Date lastOpTime;
	//用户手动删除类型 true 删除的
	public boolean type;
	public int number;
	public List<String> his;	
}
