/*
 * Wraps a SOAP 1.1 web service that reads and edits WxUser records, with one static method per
 * remote operation. Each public method builds a SoapObject named after the remote method, adds its
 * string arguments as named properties and sends it through HttpTransportSE to the shared endPoint
 * URL. Read methods take the first property of the response body and pass it to the private
 * getWxUsers parser. Write methods report success as soon as the call returns. Any failure is
 * logged and turned into an empty list or false, so no exception reaches the caller.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WxUserSvr {
	/**
	 * Shared static URL set once when the class loads and reassigned by every method before it
	 * sends a request.
	 */
	static String endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";

	public static List<WxUser> getWxUsers(String sale) {
		try {
			// The endpoint is rebuilt from ForwardHelper.getWebServicePath() before every call, so a URL
			// changed after class loading is used from the next call on.
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "GetWxUsers";
			// The SOAP action header is the service namespace followed by the method name, which
			// is the form ASMX services match requests against.
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("sale", sale);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// With dotNet set, ksoap2 writes the parameters in the form ASP.NET web services
			// expect; without it the server may not bind "sale" to its argument.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			// bodyIn is the parsed response body, and its property 0 is the method's result
			// element that holds one child per record; if the body is not a SoapObject, the cast
			// throws and the catch returns an empty list.
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);
			// This resolves to the private SoapObject overload, not to this method again, because
			// the argument is a SoapObject.
			return getWxUsers(result);
		} catch (Exception e) {
			LogUtil.err(e);
			// An empty list stands for both "no matching users" and "the request failed", so
			// callers cannot tell the two apart.
			return new ArrayList<WxUser>();
		}
	}

	/**
	 * Same request flow as getWxUsers but calls the remote GetWxUsersBySale method with the same
	 * "sale" parameter.
	 */
	public static List<WxUser> getWxUsersBySale(String sale) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "GetWxUsersBySale";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("sale", sale);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);
			return getWxUsers(result);
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<WxUser>();
		}
	}

	/**
	 * Looks users up by their wxId and returns a list, so a caller wanting one user has to check
	 * for zero or several entries.
	 */
	public static List<WxUser> getWxUserByWxId(String wxId) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "GetWxUserByWxId";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("wxId", wxId);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);
			return getWxUsers(result);
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<WxUser>();
		}
	}

	/**
	 * Sends the record id as a string property named "id" and parses the reply with the shared
	 * record parser.
	 */
	public static List<WxUser> getWxUserById(String id) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "GetWxUserById";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);
			return getWxUsers(result);
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<WxUser>();
		}
	}

	/**
	 * Sends "member" rather than "sale" but expects the same record layout in the reply.
	 */
	public static List<WxUser> getUserRes(String member) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "GetUserRes";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("member", member);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);
			return getWxUsers(result);
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<WxUser>();
		}
	}

	public static boolean addWxUser(String sale, String wxId, String des) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "AddWxUser";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("sale", sale);
			rpc.addProperty("wxId", wxId);
			rpc.addProperty("des", des);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			// True only means the call completed without an exception; the response body is never
			// read, so a server-side "not added" result still yields true.
			return true;
		} catch (ConnectException e) {
			return false;
		} catch (Exception e) {
			LogUtil.err(e);
			return false;
		}
	}

	public static boolean delWxUserById(String id) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "DelWxUserById";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			return true;
		} catch (ConnectException e) {
			return false;
		} catch (Exception e) {
			LogUtil.err(e);
			return false;
		}
	}

	/**
	 * Updates wxId and des of the record with the given id; sale is not sent, so it cannot be
	 * changed here.
	 */
	public static boolean modifyWxUser(String id, String wxId, String des) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			String methodName = "ModifyWxUser";
			String soapAction = ForwardHelper.namespaceUri + methodName;
			SoapObject rpc = new SoapObject(ForwardHelper.namespaceUri, methodName);
			rpc.addProperty("id", id);
			rpc.addProperty("wxId", wxId);
			rpc.addProperty("des", des);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE transport = new HttpTransportSE(endPoint);
			transport.call(soapAction, envelope);
			return true;
		} catch (ConnectException e) {
			return false;
		} catch (Exception e) {
			LogUtil.err(e);
			return false;
		}
	}

	/**
	 * Builds one WxUser per child of the result element, reading the Id, Sale, WxId, Des and
	 * SupplyDate fields. If any record lacks one of these fields, or has a SupplyDate shorter than
	 * ten characters, the exception discards the whole list and an empty list is returned.
	 */
	private static List<WxUser> getWxUsers(SoapObject result) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxUserSvr.asmx";
			List<WxUser> wxUsers = new ArrayList<WxUser>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject so = (SoapObject) result.getProperty(i);
				WxUser wxUser = new WxUser();
				wxUser.Id = so.getProperty("Id").toString();
				wxUser.Sale = so.getProperty("Sale").toString();
				wxUser.WxId = so.getProperty("WxId").toString();
				wxUser.Des = so.getProperty("Des").toString();
				// Keeps only the first ten characters of the returned timestamp, the date part of
				// a value formatted like yyyy-MM-ddThh:mm:ss.
				wxUser.SupplyDate = so.getProperty("SupplyDate").toString().substring(0, 10);
				wxUsers.add(wxUser);
			}
			return wxUsers;
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<WxUser>();
		}
	}
}
