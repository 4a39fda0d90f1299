/*
 * Calls the customer service at CustomerSvr.asmx. getCustomerById fetches one record and hands its
 * first child to parseCustomer, which converts the named elements into a Customer. changeTel and
 * modifyCustomer send updates and report only whether the call threw. Every request follows the
 * same steps: the endpoint comes from ForwardHelper.getWebServicePath(),
 * ForwardHelper.namespaceUri prefixes both the SOAP action and the request element, and a SOAP 1.1
 * envelope with dotNet set goes out through a blocking HttpTransportSE.call. hasProperty lets
 * parseCustomer skip optional elements without failing.
 */
package app.remote;

import java.net.ConnectException;
import java.text.SimpleDateFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

public class CustomerClient {
/**
 * checkRole is sent as ifCreate. Any failure returns null, and every exception, not only
 * connection errors, is logged only when ForwardHelper.debugBuild is set.
 */
public static Customer getCustomerById(String imei,boolean checkRole)
{
	
	
	
	try {
		
		
		String endpoint = ForwardHelper.getWebServicePath()+"CustomerSvr.asmx"; 

		String jsMethod = ForwardHelper.namespaceUri+"GetCustomerById";
		SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetCustomerById");
		request.addProperty("imei", imei);
		request.addProperty("ifCreate", checkRole);
			
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelope.dotNet=true; 
		envelope.setOutputSoapObject(request); 
		
		//create HttpTransportSE object
		HttpTransportSE ht=new HttpTransportSE(endpoint);
		
		ht.call(jsMethod, envelope);
		SoapObject result = null;
		// A fault reply returns null here instead of reaching the SoapObject cast below.
		if (envelope.bodyIn instanceof SoapFault) {
			return null;
		}
		else
			result = (SoapObject)envelope.bodyIn;
		if(result!=null&&result.getPropertyCount()!=0)
		{
			// The reply body wraps the customer record as its first child; parseCustomer reads
			// that inner object, not the wrapper.
			result = (SoapObject)result.getProperty(0);
			return parseCustomer(result);
		}
		else
			return null;
		
	} catch (Exception e) {
		if(ForwardHelper.debugBuild)
			LogUtil.err(e);
		return null;
	}
}

/**
 * Returns null if any required element is missing or malformed; the stack trace is printed and not
 * passed to LogUtil.
 */
public static Customer parseCustomer(SoapObject result)
{
	 try {
		 Customer cus = new Customer();
		 
		 
		 // A new SimpleDateFormat per call means concurrent callers never share one, since the
		 // class is not thread-safe.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		 cus.imei = result.getProperty("Imei").toString();
		 // Boolean.parseBoolean never throws: any text other than true, ignoring case, becomes
		 // false.
		 cus.ifEver = Boolean.parseBoolean(result.getProperty("IfEver").toString());
		 // Only the first ten characters are parsed, which is the yyyy-MM-dd part of a value
		 // shaped like yyyy-MM-ddTHH:mm:ss. A value shorter than ten characters throws, and the
		 // whole parse returns null.
		 cus.effectDate = sdf.parse(result.getProperty("EffectDate").toString().substring(0,10));
		 cus.regDate = sdf.parse(result.getProperty("RegDate").toString().substring(0,10));
		 cus.status = Boolean.parseBoolean(result.getProperty("Status").toString());
		 cus.ifSale = Boolean.parseBoolean(result.getProperty("IfSale").toString());
		 cus.isSmaller = Boolean.parseBoolean(result.getProperty("IsSmaller").toString());
		 cus.sale = result.getProperty("Sale").toString();
		 cus.password = result.getProperty("Password").toString();
		 // TrialCount must be an integer string or the whole parse fails.
		 cus.trialCount = Integer.parseInt(result.getProperty("TrialCount").toString());
		 
		 // the following fields are only read; a malformed one fails the parse
		 if(hasProperty(result,"OssSale"))
			 result.getProperty("OssSale").toString();
		 if(hasProperty(result,"Mark"))
			 result.getProperty("Mark").toString();
		 Boolean.parseBoolean(result.getProperty("OssType").toString());
		 Boolean.parseBoolean(result.getProperty("OssStatus").toString());
		 sdf.parse(result.getProperty("OssEffect").toString().substring(0,10));
		 
		if(hasProperty(result,"TranImei"))
			result.getProperty("TranImei").toString();
		// TranDate is required, unlike the elements guarded by hasProperty above.
		cus.tranDate = sdf.parse(result.getProperty("TranDate").toString().substring(0,10));
		
		 	
			return	cus;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Returns true once the call completes without an exception. The reply is not read, so true does
 * not confirm that the service applied the change.
 */
public static boolean changeTel(String oriTel,String newTel)
{
	try
	{
	String endpoint = ForwardHelper.getWebServicePath()+"CustomerSvr.asmx"; 

	String jsMethod = ForwardHelper.namespaceUri+"ChangeTel";
	SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "ChangeTel");
	request.addProperty("oriTel", oriTel);
	request.addProperty("newTel", newTel);
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;
	envelope.setOutputSoapObject(request);

	// create HttpTransportSE object
	HttpTransportSE ht = new HttpTransportSE(endpoint);
	ht.call(jsMethod, envelope);
	return true;
	}
	catch (Exception e) {
		if(ForwardHelper.debugBuild)
			LogUtil.err(e);
	}
	return false;
}
/**
 * Dates are sent as the strings given, with no formatting. Connection failures are logged only
 * when ForwardHelper.debugBuild is set, while other errors are always logged.
 */
public static boolean modifyCustomer(String imei,String sale,boolean ifEver,String effectDate,String regDate,String password,boolean status,boolean ifSale,int trialCount)
{
	try
	{
		
		String endpoint = ForwardHelper.getWebServicePath()+"CustomerSvr.asmx"; 

		String jsMethod = ForwardHelper.namespaceUri+"ModifyCustomer";
		SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "ModifyCustomer");
		request.addProperty("imei", imei);
		request.addProperty("sale", sale);
		request.addProperty("effectDate", effectDate);
		request.addProperty("regDate", regDate);
		request.addProperty("ifEver", ifEver);
		
		request.addProperty("password", password);
		request.addProperty("status", status);
		request.addProperty("ifSale", ifSale);
		request.addProperty("trialCount", trialCount);
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// create HttpTransportSE object
		HttpTransportSE ht = new HttpTransportSE(endpoint);
		ht.call(jsMethod, envelope);
		return true;
	
	}
	catch(ConnectException ce)
	{
		if(ForwardHelper.debugBuild)
		{
			LogUtil.err(ce);
		}
	}
	catch (Exception e) {
	    LogUtil.err(e);
		
	}
	return false;
}


/**
 * Tests for a named element by attempting the lookup. Any exception it throws counts as absent, so
 * this method itself never throws.
 */
private static boolean hasProperty(SoapObject result,String lable)
{
	boolean found = false;
	try
	{
	Object temp = result.getProperty(lable);
	found = true;
	}catch(Exception e){}
	return found;
}
}
