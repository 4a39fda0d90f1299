/*
 * Static client calls to the SaleSvr.asmx SOAP service, which create, look up, change and delete
 * Sale records and their related links. Each call rebuilds the shared endPoint from
 * ForwardHelper.getWebServicePath(). It wraps its arguments in a SoapObject named after the remote
 * operation under ForwardHelper.namespaceUri, sends it in a SOAP 1.1 envelope, and turns the reply
 * or any exception into a plain return value. Single-record lookups pass the reply's first
 * property to getSale, which maps named properties onto a new Sale; list lookups run getSale on
 * each child of the first property. Except in getSale, failures never reach the caller: they
 * become null, 0, false, an empty list or ForwardHelper.getLocalSale(). Connection refusals are
 * logged only when ForwardHelper.debugBuild is set, or not at all, while other exceptions always
 * go to LogUtil.err.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SaleSvr {

	/**
	 * Shared service URL. Every method overwrites it before building its transport, so the value
	 * set at class load only lasts until the first call.
	 */
	static String endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";

	public static Sale getSaleById(String id)
	{
		try {
			// Recomputed on each call, so a changed ForwardHelper.getWebServicePath() takes effect
			// on the next request.
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
			// The SOAPAction header is the namespace followed by the operation name, and it has to
			// name the same operation as the SoapObject built on the next line.
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetSaleById";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "GetSaleById");
			rpc.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the request in the form an ASMX service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			// call blocks until the reply is parsed into envelope.bodyIn. A network failure throws
			// here instead, and the catch blocks below translate it.
			httpTransportSE.call(SOAP_ACTION, envelope);

			// A server-side error arrives as a SoapFault in bodyIn rather than as an exception, so
			// it has to be ruled out before the cast to SoapObject.
			if (envelope.bodyIn instanceof SoapFault) {
				return null;
			} else {
				// The reply's first property holds the serialized Sale; a reply with no properties
				// means the service found nothing, and the caller gets null.
				SoapObject body = (SoapObject) envelope.bodyIn;
				if (body.getPropertyCount() == 0)
					return null;
				else {
					if (body.getPropertyCount() == 0)
						return null;
					else
						return getSale((SoapObject) body.getProperty(0));
				}
			}
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
			// A network failure returns ForwardHelper.getLocalSale() instead of null, so a caller
			// cannot tell this fallback apart from a fresh server result.
			return ForwardHelper.getLocalSale();
		}
		catch (SocketException se)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(se);
			return ForwardHelper.getLocalSale();
		}
		catch (Exception e){
			// Any other failure ends here, including a reply whose fields make getSale throw; it
			// is always logged and also falls back to the local Sale.
			LogUtil.err(e);
			return ForwardHelper.getLocalSale();
		}
	}
	
	/**
	 * 看登陆的代理是否是输入的代理的下级并返回级别
	 * @param superSale
	 * @param subSale
	 * @return
	 */
	public static int isSub(String superSale, String subSale)
	{
		// Stays 0 for a fault, an empty reply or any exception. Otherwise the first reply property
		// is parsed as an int, so a reply of "2" returns 2.
		int ret = 0;
		
		try {
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "isSub";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "isSub");
			rpc.addProperty("superSale", superSale);
			rpc.addProperty("subSale", subSale);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				return 0;
			} else {
				SoapObject body = (SoapObject) envelope.bodyIn;
				// A non-numeric first property makes parseInt throw NumberFormatException, which
				// the generic catch logs, leaving the result at 0.
				if (body.getPropertyCount() == 0)
					return 0;
				else {
					if (body.getPropertyCount() == 0)
						return 0;
					else
						ret = Integer.parseInt(body.getProperty(0).toString());
				}
			}
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
		}
		catch (Exception e){
			LogUtil.err(e);
		}
		return ret;
	}
		
	/**
	 * Looks up a Sale by imei together with superSale, isSmaller and appType, with the same fault,
	 * empty-reply and fallback handling as getSaleById. It has no separate SocketException branch,
	 * so any socket error other than a refused connection is logged unconditionally before falling
	 * back to ForwardHelper.getLocalSale().
	 */
	public static Sale getSaleByImei2(String imei,String superSale,boolean isSmaller,int appType)
	{
		try {
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetSaleByImei2";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "GetSaleByImei2");
			rpc.addProperty("imei", imei);
			rpc.addProperty("superSale", superSale);
			// The property names must match the service's parameter names exactly; the boolean and
			// int values go out as typed properties.
			rpc.addProperty("isSmaller", isSmaller);
			rpc.addProperty("appType", appType);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				return null;
			} else {
				SoapObject body = (SoapObject) envelope.bodyIn;
				if (body.getPropertyCount() == 0)
					return null;
				else {
					if (body.getPropertyCount() == 0)
						return null;
					else
						return getSale((SoapObject) body.getProperty(0));
				}
			}
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
			return ForwardHelper.getLocalSale();
		}
		catch (Exception e){
			LogUtil.err(e);
			return ForwardHelper.getLocalSale();
		}
	}


	/**
	 * Succeeds only when call returns and bodyIn is not a SoapFault. The rest of the reply is
	 * ignored, and any exception gives false.
	 */
	public static boolean deleteMember(String sale)
	{
		try
		{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "DeleteMember";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "DeleteMember");
			rpc.addProperty("sale", sale);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			return !(envelope.bodyIn instanceof SoapFault);
		}
		catch(ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
			return false;
		}
		catch (Exception e){
			LogUtil.err(e);
			return false;
		}
	}

	/**
	 * Builds a new Sale from one serialized record by property name. A malformed number throws
	 * NumberFormatException from parseDouble or parseInt. Only the four dates are guarded here, so
	 * any other mapping error reaches the caller. Within this class, every caller wraps the call
	 * in its own catch.
	 */
	public static Sale getSale(SoapObject soapSale)
	{
		endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
		Sale sale = new Sale();
		// Replies give timestamps with a T between the date and the time. Replacing the T with a
		// space makes them match this pattern, and parse ignores any text left after the seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		sale.Address = soapSale.getProperty("Address").toString();
		sale.Alipay = soapSale.getProperty("Alipay").toString();
		// parseDouble accepts text such as "0.85" or "1E2"; empty or non-numeric text throws.
		sale.AllDiscount = Double.parseDouble(soapSale.getProperty("AllDiscount").toString());
		sale.Code = soapSale.getProperty("Code").toString() ;
		// All four dates share one try, so a failure stops the rest: if EffectDate cannot be
		// parsed, TransDate and OssDate keep Sale's defaults. The Sale is still returned with
		// every other field filled.
		try
		{
			sale.CreateDate = sdf.parse(soapSale.getProperty("CreateDate").toString().replace("T", " "));
			sale.EffectDate = sdf.parse(soapSale.getProperty("EffectDate").toString().replace("T", " "));
			sale.TransDate = sdf.parse(soapSale.getProperty("TransDate").toString().replace("T", " "));
			sale.OssDate = sdf.parse(soapSale.getProperty("OssDate").toString().replace("T", " "));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sale.Email = soapSale.getProperty("Email").toString();
		sale.Mm = soapSale.getProperty("Mm").toString();
		sale.Name = soapSale.getProperty("Name").toString();
		sale.MonthDiscount = Double.parseDouble(soapSale.getProperty("MonthDiscount").toString());
		sale.Password = soapSale.getProperty("Password").toString();
		sale.Product = soapSale.getProperty("Product").toString();
		sale.Ratio = Double.parseDouble(soapSale.getProperty("Ratio").toString());
		sale.Tel = soapSale.getProperty("Tel").toString();
		sale.OssId = Integer.parseInt(soapSale.getProperty("OssId").toString());
		// parseBoolean gives true only for "true" in any letter case. Any other text, such as "1",
		// becomes false rather than failing.
		sale.OssCheck = Boolean.parseBoolean(soapSale.getProperty("OssCheck").toString());				
		sale.Question = Integer.parseInt(soapSale.getProperty("Question").toString());
		sale.Answer = soapSale.getProperty("Answer").toString();
		sale.SuperSale = soapSale.getProperty("SuperSale").toString();
		sale.OssOwner = soapSale.getProperty("OssOwner").toString();
		sale.Imei = soapSale.getProperty("Imei").toString();
		sale.OssStatus = Boolean.parseBoolean(soapSale.getProperty("OssStatus").toString());
		sale.OssMark = soapSale.getProperty("OssMark").toString();
		sale.Fee = Double.parseDouble(soapSale.getProperty("Fee").toString());
		sale.IsAgent = Boolean.parseBoolean(soapSale.getProperty("IsAgent").toString());
		sale.IsSmaller = Boolean.parseBoolean(soapSale.getProperty("IsSmaller").toString());
		// SubName may be absent from a reply, and then it copies Name. Name therefore has to be
		// assigned before this point.
		if (ForwardHelper.hasSoapProperty(soapSale, "SubName"))
			sale.SubName = soapSale.getProperty("SubName").toString();
		else
			sale.SubName = sale.Name;
		// AppType and CloudCnt must be present as integer text, or the whole mapping throws.
		sale.AppType = Integer.parseInt(soapSale.getProperty("AppType").toString());
		sale.CloudCnt = Integer.parseInt(soapSale.getProperty("CloudCnt").toString());	
		return sale;
	}

	/**
	 * Returns 1 when call returns normally and 0 when it throws; bodyIn is not inspected.
	 */
	public static int setOssGrant(String code,int month)
	{
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	

			String SOAP_ACTION = ForwardHelper.namespaceUri + "SetOssGrant";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "SetOssGrant");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			rpc.addProperty("code", code);
			rpc.addProperty("month", month);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			return 1;
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
			return 0;

		}
		catch (Exception e){
			LogUtil.err(e);
			return 0;
		}
	}
	
	/**
	 * Sends newSale, oldSale and imei to the Login operation and discards the reply. Failures are
	 * only logged, so nothing tells the caller whether the call went through.
	 */
	public static void login(String newSale,String oldSale,String imei)
	{
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	

			String SOAP_ACTION = ForwardHelper.namespaceUri + "Login";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "Login");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			rpc.addProperty("newSale", newSale);
			rpc.addProperty("oldSale", oldSale);
			rpc.addProperty("imei", imei);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
		}
		catch (Exception e){
			LogUtil.err(e);
		}
	}
	
	/**
	 * Returns the first reply property as text, or null on any exception. A fault reply makes the
	 * cast to SoapObject throw ClassCastException, so it also ends in null.
	 */
	public static String createOrder(String orderId,String sale,double money,String subject,int num1,int num3,int num12)
	{
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	

			String SOAP_ACTION = ForwardHelper.namespaceUri + "CreateOrder";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "CreateOrder");

			rpc.addProperty("orderId", orderId);
			rpc.addProperty("sale", sale);
			// money is sent as its Java string form, so 12.5 goes out as "12.5" and 10 as "10.0".
			rpc.addProperty("money", money+"");
			rpc.addProperty("subject", subject);
			rpc.addProperty("num1",num1);
			rpc.addProperty("num3",num3);
			rpc.addProperty("num12",num12);
			// host tells the service ForwardHelper.getServerUrl() alongside the order fields.
			rpc.addProperty("host",ForwardHelper.getServerUrl());
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			
			SoapObject soapFee = (SoapObject) envelope.bodyIn;
			String ret = soapFee.getProperty(0).toString();
			return ret;
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
		}
		catch (Exception e){
			LogUtil.err(e);
		}
		return null;
	}
		
	/**
	 * 修改账号云端使用个数
	 * @param code 帐号
	 * @param cloudCnt 云端使用个数
	 * @return 
	 */
	public static boolean modifyCloudCnt(String code,int cloudCnt)
	{		
		// true means only that call returned without throwing. A refused connection returns false
		// without being logged.
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	

			String SOAP_ACTION = ForwardHelper.namespaceUri + "ModifyCloudCnt";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "ModifyCloudCnt");

			rpc.addProperty("code", code);
			rpc.addProperty("cloudCnt", cloudCnt); 

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch(ConnectException ce)
		{
			return false;
		}
		catch (Exception e){
			LogUtil.err(e);
			return false;
		}
	}
	
	public static boolean addSale4(Sale sale)
	{
		try{
			// Sends ForwardHelper.getAppTag() as product instead of sale.Product; the other fields
			// are read from the given Sale. true means call returned normally, and the reply is
			// not checked.
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddSale4";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "AddSale4");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			rpc.addProperty("code", sale.Code);
			rpc.addProperty("password", sale.Password); 
			rpc.addProperty("product", ForwardHelper.getAppTag());
			rpc.addProperty("question", sale.Question);
			rpc.addProperty("answer", sale.Answer);
			rpc.addProperty("imei", sale.Imei);
			rpc.addProperty("superSale", sale.SuperSale);
			rpc.addProperty("isSmaller", sale.IsSmaller);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}
		
	public static boolean addSale5(Sale sale)
	{
		try{
			// Same request as addSale4 with sale.AppType added as appType.
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddSale5";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "AddSale5");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			rpc.addProperty("code", sale.Code);
			rpc.addProperty("password", sale.Password); 
			rpc.addProperty("product", ForwardHelper.getAppTag());
			rpc.addProperty("question", sale.Question);
			rpc.addProperty("answer", sale.Answer);
			rpc.addProperty("imei", sale.Imei);
			rpc.addProperty("superSale", sale.SuperSale);
			rpc.addProperty("isSmaller", sale.IsSmaller);
			rpc.addProperty("appType", sale.AppType);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}
		
	/**
	 * 注册帐号接口
	 * @param code 新帐号
	 * @param name 帐号名称
	 * @param product 帐号绑定的产品
	 * @param appType 应用类型
	 * @param feeMode 收费方式
	 * @return
	 */
	public static boolean addSale6(String code,String name,String product,int appType,boolean feeMode)
	{
		// Unlike addSale4 and addSale5, this takes plain arguments and passes product through as
		// given. The result is true whenever call returns normally.
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddSale6";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "AddSale6");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			rpc.addProperty("code",code);
			rpc.addProperty("name", name); 
			rpc.addProperty("product", product);
			rpc.addProperty("appType", appType);
			rpc.addProperty("feeMode", feeMode);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}
	
	public static boolean deleteSale(String code)
	{
		// true whenever call returns normally; the reply is not checked.
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "DeleteSale";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "DeleteSale");
			rpc.addProperty("code", code);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}
	
	public static boolean applyOss(String applySale,String ossSale,String reason)
	{
		// Sends applySale, ossSale and reason. true whenever call returns normally, false on any
		// exception.
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ApplyOss";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "ApplyOss");
			rpc.addProperty("applySale", applySale);
			rpc.addProperty("ossSale", ossSale);
			rpc.addProperty("reason", reason);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}
	
	public static boolean forbitOss(String code)
	{
		// As in deleteMember, success here also needs a reply that is not a SoapFault.
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ForbitOss";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "ForbitOss");
			rpc.addProperty("code", code);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
			httpTransportSE.call(SOAP_ACTION, envelope);
			return !(envelope.bodyIn instanceof SoapFault);
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch(Exception ex)
		{
			LogUtil.err(ex);
			return false;
		}
	}

	/**
	 * Sends the Sale's current fields under its existing code together with newCode. true means
	 * call returned normally.
	 */
	public static boolean modifySale1(Sale sale, String newCode) {
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ModifySale1";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "ModifySale1");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			rpc.addProperty("code", sale.Code);
			rpc.addProperty("newCode", newCode); 
			rpc.addProperty("password", sale.Password);
			rpc.addProperty("question", sale.Question);
			rpc.addProperty("answer", sale.Answer);
			rpc.addProperty("superSale", sale.SuperSale);
			rpc.addProperty("ossOwner", sale.OssOwner);
			rpc.addProperty("imei", sale.Imei);
			// Dates go out as yyyy/MM/dd, so the time of day is dropped. A null date makes format
			// throw, which the generic catch turns into false.
			rpc.addProperty("effectDate", sdf.format(sale.EffectDate));
			rpc.addProperty("transDate", sdf.format(sale.TransDate));
			rpc.addProperty("ossDate", sdf.format(sale.OssDate));
			rpc.addProperty("ossId", sale.OssId);
			rpc.addProperty("ossCheck", sale.OssCheck);
			rpc.addProperty("ossMark", sale.OssMark);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			return true;
		}
		catch (ConnectException ce)
		{
			return false;
		}
		catch (Exception e){
			LogUtil.err(e);
			return false;
		}
	}

	/**
	 * A fault returns null, and a null or empty body or any exception returns an empty list.
	 * Otherwise the first property is a container, and each of its children is mapped by getSale.
	 */
	public static List<Sale> getSalesByOssOwner(String ossOwner) {
		List<Sale> sales = null;
		try	{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetSalesByOssOwner";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "GetSalesByOssOwner");
			rpc.addProperty("ossOwner", ossOwner);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			if (envelope.bodyIn instanceof SoapFault)
				return null;
			else
			{
				SoapObject body = (SoapObject) envelope.bodyIn;
				if (body == null || body.getPropertyCount() == 0)
					return new ArrayList<Sale>();
				else
				{
					sales = new ArrayList<Sale>();
					// If any child fails to map, the exception aborts the loop and the method
					// returns an empty list, not the records mapped so far.
					SoapObject soapSales = (SoapObject) body.getProperty(0);
					for(int i=0;i< soapSales.getPropertyCount();++i)
					{
						Sale sale = getSale((SoapObject) soapSales.getProperty(i));
						if (sale != null)
							sales.add(sale);
					}
				}
			}
		}
		catch(ConnectException ce)
		{
			return new ArrayList<Sale>();
		}
		catch (Exception e){
			LogUtil.err(e);
			return new ArrayList<Sale>();
		}
		return sales;
	}
	
	/**
	 * Same reply handling as getSalesByOssOwner. The request parameter here is named super rather
	 * than superSale.
	 */
	public static List<Sale> getSalesBySuper(String superSale) {
		List<Sale> sales = null;
		try	{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";

			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetSalesBySuper";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "GetSalesBySuper");
			rpc.addProperty("super", superSale);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			if (envelope.bodyIn instanceof SoapFault)
				return null;
			else
			{
				SoapObject body = (SoapObject) envelope.bodyIn;
				if (body == null || body.getPropertyCount() == 0)
					return new ArrayList<Sale>();
				else
				{
					sales = new ArrayList<Sale>();
					SoapObject soapSales = (SoapObject) body.getProperty(0);
					for(int i=0;i< soapSales.getPropertyCount();++i)
					{
						Sale sale = getSale((SoapObject) soapSales.getProperty(i));
						if (sale != null)
							sales.add(sale);
					}
				}
			}
		}
		catch(ConnectException ce)
		{
			return new ArrayList<Sale>();
		}
		catch (Exception e){
			LogUtil.err(e);
			return new ArrayList<Sale>();
		}
		return sales;
	}

	/**
	 * Sends superSale, subSale and mark to SetSuper. Returns 1 when call returns normally and 0 on
	 * any exception, without inspecting bodyIn.
	 */
	public static int setSuper(String superSale,String subSale,String mark)
	{
		try{
			endPoint = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";	

			String SOAP_ACTION = ForwardHelper.namespaceUri + "SetSuper";
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, "SetSuper");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			rpc.addProperty("superSale", superSale);
			rpc.addProperty("subSale", subSale);
			rpc.addProperty("mark", mark);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);

			httpTransportSE.call(SOAP_ACTION, envelope);
			return 1;
		}
		catch (ConnectException ce)
		{
			if (ForwardHelper.debugBuild)//如果是测试 
				LogUtil.err(ce);
			return 0;

		}
		catch (Exception e){
			LogUtil.err(e);
			return 0;
		}
	}
}
