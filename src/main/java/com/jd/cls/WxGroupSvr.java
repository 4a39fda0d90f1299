/*
 * Client for the WxGroup web service. Four query methods send one argument each and share the
 * private getWxGroups parser, while add, modify and delete return a success flag. Every public
 * method recomputes the shared endPoint, builds a SOAP 1.1 request with .NET serialization and
 * sends it with HttpTransportSE. Query failures, including fault replies that break the cast of
 * bodyIn, are logged and become an empty list. The flag methods return true once the call finishes
 * without an exception.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WxGroupSvr {
	/**
	 * Shared across the class and reassigned by each public method before use, so the current web
	 * service path is read at call time.
	 */
	static String endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";

	public static List<WxGroup> getWxGroups(String typeId) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetWxGroups";
			String METHOD_NAME = "GetWxGroups";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			// typeId is sent under the name sale, the same property name getWxGroupsBySale uses,
			// although the two calls target different service methods.
			request.addProperty("sale", typeId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			// bodyIn is the response element, and its first child holds the group rows handed to
			// the parser.
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getWxGroups(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<WxGroup>();
	}

	public static List<WxGroup> getWxGroupsBySale(String SaleId) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetWxGroupsBySale";
			String METHOD_NAME = "GetWxGroupsBySale";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("sale", SaleId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getWxGroups(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<WxGroup>();
	}

	/**
	 * Returns a list even for a single id. It is empty when nothing matches or the call fails;
	 * otherwise it holds whatever rows the service sent.
	 */
	public static List<WxGroup> getWxGroupById(String Id) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetWxGroupById";
			String METHOD_NAME = "GetWxGroupById";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("id", Id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getWxGroups(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<WxGroup>();
	}

	public static List<WxGroup> getGroupRes(String member) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetGroupRes";
			String METHOD_NAME = "GetGroupRes";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			// GetGroupRes is queried by member, but its rows are parsed as WxGroup records, like
			// the other queries.
			request.addProperty("member", member);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getWxGroups(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<WxGroup>();
	}

	public static boolean addWxGroup(String Sale, String Des, String path) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddWxGroup";
			String METHOD_NAME = "AddWxGroup";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("sale", Sale);
			request.addProperty("des", Des);
			request.addProperty("path", path);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			// The response is not read, so true only means the call completed.
			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			// A ConnectException reaches the empty handler above and returns false without
			// logging. Other failures are logged first.
			LogUtil.err(e);
		}
		return false;

	}

	/**
	 * Turns each child of soap into a WxGroup in response order, reading Id, Sale, Des, Path and
	 * SupplyDate as strings. One malformed row, missing property or non-object child throws, and
	 * then the whole list is discarded for an empty one.
	 */
	private static List<WxGroup> getWxGroups(SoapObject soap) {
		try {

			List<WxGroup> list = new ArrayList<WxGroup>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			int size = soap.getPropertyCount();
			for (int i = 0; i < size; i++) {

				SoapObject so = (SoapObject) soap.getProperty(i);
				WxGroup p = new WxGroup();
				p.Id = so.getProperty("Id").toString();
				p.Sale = so.getProperty("Sale").toString();
				p.Des = so.getProperty("Des").toString();
				p.Path = so.getProperty("Path").toString();
				// Keeps only the first ten characters of the returned value, the yyyy-MM-dd
				// prefix, as a string. A value shorter than ten characters throws and empties the
				// whole result.
				p.SupplyDate = so.getProperty("SupplyDate").toString()
						.substring(0, 10);
				list.add(p);

			}

			return list;

		} catch (Exception ex) {
			LogUtil.err(ex);
		}
		return new ArrayList<WxGroup>();
	}

	public static boolean delWxGroupById(String Id) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "DelWxGroupById";
			String METHOD_NAME = "DelWxGroupById";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			// Deletion is by id only. As with the other flag methods, success is judged only by
			// the call not throwing.
			request.addProperty("id", Id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return false;

	}

	/**
	 * Only des and path are sent with the id; the group's sale value is not part of this request.
	 */
	public static boolean modifyWxGroup(String Id, String Des, String path) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "WxGroupSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ModifyWxGroup";
			String METHOD_NAME = "ModifyWxGroup";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("id", Id);
			request.addProperty("des", Des);
			request.addProperty("path", path);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return false;

	}

}
