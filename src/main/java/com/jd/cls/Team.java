/*
 * Serializable team record: Id, Master, Title, an Oss number and AllowUp.
 */
package com.jd.cls;

import java.io.Serializable;

public class Team implements Serializable{
	public String Id;
	public String Master;
	public String Title;
	public int Oss;
	public boolean AllowUp;
}
