/*
 * Holds an app's name, package and version; the strings default to empty and the code to zero.
 */
package com.jd.cls;

public class AppInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
}
