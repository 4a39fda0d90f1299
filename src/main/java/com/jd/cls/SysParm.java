/*
 * Serializable holder for sysNow plus Customer, Product, two Sale, two Oss, Version and MmVer
 * records.
 */
package com.jd.cls;

import java.io.Serializable;

public class SysParm implements Serializable{
	public String sysNow;
	public Customer Customer;
	public Product Product;
	public Sale Sale;
	public Sale SuperSale;
	public Oss UpOss;
	public Oss DownOss;
	public Version Version;
	public MmVer MmVer; 
}
