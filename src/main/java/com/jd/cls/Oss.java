package com.jd.cls;

import java.io.Serializable;

public class Oss implements Serializable {
	public int Id;
	public String Server;
	public String OssId;
	public String OssKey;
	public String Bucket;
}
