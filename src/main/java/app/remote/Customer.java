/*
 * Serializable record filled field by field by CustomerClient.parseCustomer; its dates keep only
 * the day part of the service values.
 */
package app.remote;

import java.io.Serializable;
import java.util.Date;

public class Customer implements Serializable {
 public String imei;
 
 public String sale;
 public Date effectDate;
 public Date regDate;
 public boolean ifEver;
 public boolean status;
 public boolean ifSale;
 public String password;
 public int trialCount;
 public boolean isSmaller;
 
 public Date tranDate;
}
