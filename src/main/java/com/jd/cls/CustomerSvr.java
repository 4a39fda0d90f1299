/*
 * Talks to the CustomerSvr.asmx SOAP service to change a phone number, update a customer record
 * and fetch a customer by IMEI. Each call builds a .NET-style SOAP 1.1 request at ForwardHelper's
 * service path; getCustomerById passes the first response item to getCustomer, which maps the
 * reply into a Customer and uses hasProp to skip properties the reply may omit. Results come back
 * as true or false, or as null, rather than as exceptions.
 */
package com.jd.cls;

import android.annotation.SuppressLint;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.text.SimpleDateFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CustomerSvr {

	public static boolean changeTel(String oriTel, String newTel) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CustomerSvr.asmx";
			String action = ForwardHelper.namespaceUri+"ChangeTel";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"ChangeTel");

			obj.addProperty("oriTel", oriTel);
			obj.addProperty("newTel", newTel);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			// True only means the call returned without an exception; the response body is never
			// read.
			return true;

		} catch (Exception e) {
			// Here every exception, connection-related or not, is logged only in debug builds.
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		}
		return false;
	}

	public static boolean modifyCustomer(String imei, String sale,
			boolean ifEver, String effectDate, String regDate, String password,
			boolean status, boolean ifSale, int trialCount) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CustomerSvr.asmx";
			String action = ForwardHelper.namespaceUri+"ModifyCustomer";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"ModifyCustomer");

			obj.addProperty("imei", imei);
			obj.addProperty("sale", sale);
			// The dates go out exactly as the caller's strings; no formatting is applied here.
			obj.addProperty("effectDate", effectDate);
			obj.addProperty("regDate", regDate);
			obj.addProperty("ifEver", ifEver);
			obj.addProperty("password", password);
			obj.addProperty("status", status);
			obj.addProperty("ifSale", ifSale);
			obj.addProperty("trialCount", trialCount);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			// As in changeTel, true only means that no exception was raised during the call.
			return true;

		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return false;
	}

	public static Customer getCustomerById(String imei, boolean ifAdd) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CustomerSvr.asmx";
			String action = ForwardHelper.namespaceUri+"GetCustomerById";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"GetCustomerById");

			obj.addProperty("imei", imei);
			obj.addProperty("ifCreate", ifAdd);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			if(evlope.bodyIn instanceof SoapFault)
			{
				return null;
			}

			SoapObject resu = (SoapObject) evlope.bodyIn;
			// A null or empty body returns null, the same result as a fault or a failed call.
			if (resu != null && resu.getPropertyCount()!= 0) {
				return getCustomer((SoapObject) resu.getProperty(0));
			}
		} catch (Exception e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		}

		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public static Customer getCustomer(SoapObject obj) {
		try {
			Customer c = new Customer();
			c.Imei = obj.getProperty("Imei").toString();
			c.IfEver = Boolean.parseBoolean(obj.getProperty("IfEver")
					.toString());
			// Only the first ten characters, the yyyy-MM-dd part, are parsed, so any time of day
			// is dropped; a value shorter than ten characters throws and the whole customer
			// becomes null.
			c.EffectDate = new SimpleDateFormat("yyyy-MM-dd").parse(obj
					.getProperty("EffectDate").toString().substring(0, 10));
			c.RegDate = new SimpleDateFormat("yyyy-MM-dd").parse(obj
					.getProperty("RegDate").toString().substring(0, 10));
			c.Status = Boolean.parseBoolean(obj.getProperty("Status")
					.toString());
			c.IfSale = Boolean.parseBoolean(obj.getProperty("IfSale")
					.toString());
			c.IsSmaller = Boolean.parseBoolean(obj.getProperty("IsSmaller")
					.toString());
			c.Sale = obj.getProperty("Sale").toString();
			c.Password = obj.getProperty("Password").toString();
			c.TrialCount = Integer.parseInt(obj.getProperty("TrialCount")
					.toString());

			// OssSale, Mark and TranImei are read only when present, while every other field is
			// mandatory and its absence makes the method return null.
			if (hasProp(obj, "OssSale"))
				c.OssSale = obj.getProperty("OssSale").toString();
			if (hasProp(obj, "Mark"))
				c.Mark = obj.getProperty("Mark").toString();
			// Boolean.parseBoolean yields false for any text other than a case-insensitive "true",
			// so an odd value silently becomes false.
			c.OssType = Boolean
					.parseBoolean(obj.getProperty("OssType").toString());
			c.OssStatus = Boolean.parseBoolean(obj.getProperty("OssStatus")
					.toString());
			c.OssEffect = new SimpleDateFormat("yyyy-MM-dd").parse(obj
					.getProperty("OssEffect").toString().substring(0, 10));
			if (hasProp(obj, "TranImei"))
				c.TranImei = obj.getProperty("TranImei").toString();

			c.TranDate = new SimpleDateFormat("yyyy-MM-dd").parse(obj
					.getProperty("TranDate").toString().substring(0, 10));

			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// getProperty throws when the response has no such property
	private static boolean hasProp(SoapObject obj, String p) {
		try {
			// Only whether the lookup succeeds matters; the value itself is discarded.
			obj.getProperty(p);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
