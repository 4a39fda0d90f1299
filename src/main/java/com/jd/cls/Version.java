/*
 * Serializable record of one product version returned by the version service.
 */
package com.jd.cls;

import java.io.Serializable;
import java.util.Date;

public class Version implements Serializable {

	public String Id;
	public String ProductCode;
	public String Ver;
	public Date VerDate;
	public String Reason;
	public String Path;

}
