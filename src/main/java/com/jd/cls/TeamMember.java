/*
 * Serializable row linking a Member and Nick to a team by TeamId.
 */
package com.jd.cls;

import java.io.Serializable;

public class TeamMember implements Serializable {
	public String Id;
	public String TeamId;
	public String Member;
	public String Nick;
}
