/*
 * Serializable member record that TeamMemberClient and TeamClient fill from reply elements.
 */
package app.remote;

import java.io.Serializable;

public class TeamMember implements Serializable 
{
public String id;
public String teamId;
public String member;
public String nick;
}
