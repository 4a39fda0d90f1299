/*
 * Fetches the list of WxItem entries from the WxItemSvr web service. getWxItems sends a request
 * with no arguments, takes the first child of the response body and hands it to the private
 * parser, which reads Title and PkName from each row.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WxItemSvr {

	static String endPoint = ForwardHelper.getWebServicePath() + "WxItemSvr.asmx";

	public static List<WxItem> getWxItems() {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "WxItemSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetWxItems";
			String METHOD_NAME = "GetWxItems";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getWxItems(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<WxItem>();
	}

	/**
	 * Any row that is not an object or lacks a property throws. The error is logged and an empty
	 * list replaces everything parsed so far, just as a failed call does in getWxItems.
	 */
	private static List<WxItem> getWxItems(SoapObject soap) {
		try {

			List<WxItem> list = new ArrayList<WxItem>();

			int size = soap.getPropertyCount();
			for (int i = 0; i < size; i++) {

				SoapObject so = (SoapObject) soap.getProperty(i);
				WxItem p = new WxItem();
				p.Title = so.getProperty("Title").toString();
				p.PkName = so.getProperty("PkName").toString();
				list.add(p);

			}

			return list;

		} catch (Exception ex) {
			LogUtil.err(ex);
		}
		return new ArrayList<WxItem>();
	}

}
