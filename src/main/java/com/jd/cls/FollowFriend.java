/*
 * Serializable record of an id, a nickname and two integer counters that default to zero.
 */
package com.jd.cls;

import java.io.Serializable;

public class FollowFriend implements Serializable {
	public String WxId;
	public String Nick;
	public int FromWx = 0;
	public int ToWx = 0;
}
