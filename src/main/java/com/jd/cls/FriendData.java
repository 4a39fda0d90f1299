/*
 * Holds three integer counters, all starting at zero.
 */
package com.jd.cls;

public class FriendData {
	public int photoCnt = 0;
	public int vedioCnt = 0;
	public int batchExportCnt= 0;
}
