/*
 * Wraps three operations of the CardSvr.asmx SOAP service: reading a sale code's card counters,
 * and two requests, useCard3 and changeSale1, that send parameters without reading any reply.
 * Every method builds a .NET-style SOAP 1.1 request at ForwardHelper's service path and makes a
 * blocking call. Failures are swallowed: connection errors are logged only in debug builds and
 * other exceptions always, so the two void calls give the caller no sign of success or failure.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CardSvr {
	public static CardStatics getCardStatics(String sale) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CardSvr.asmx";
			String action = ForwardHelper.namespaceUri+"GetCardStatics";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"GetCardStatics");

			obj.addProperty("sale", sale);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			SoapObject resu = (SoapObject) evlope.bodyIn;
			// A null body falls through to the final return null, and an empty body returns null
			// here.
			if (resu != null) {
				if (resu.getPropertyCount()== 0)
					return null;
				SoapObject res = (SoapObject) resu.getProperty(0);
				// All eight counters are required; if any is absent or not an integer, the
				// exception is caught and the method returns null instead of a partly filled
				// object.
				CardStatics c = new CardStatics();
				c.Sum11 = Integer.parseInt(res.getProperty("Sum11").toString());
				c.Sum10 = Integer.parseInt(res.getProperty("Sum10").toString());
				c.Sum31 = Integer.parseInt(res.getProperty("Sum31").toString());
				c.Sum30 = Integer.parseInt(res.getProperty("Sum30").toString());
				c.Sum61 = Integer.parseInt(res.getProperty("Sum61").toString());
				c.Sum60 = Integer.parseInt(res.getProperty("Sum60").toString());
				c.Sum121 = Integer.parseInt(res.getProperty("Sum121").toString());
				c.Sum120 = Integer.parseInt(res.getProperty("Sum120").toString());
				return c;
			}
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}

		return null;
	}

	public static void useCard3(String saleCode, int type, String desCode,String proCode) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CardSvr.asmx";
			String action = ForwardHelper.namespaceUri+"UseCard3";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"UseCard3");

			obj.addProperty("saleCode", saleCode);
			obj.addProperty("type", type);
			obj.addProperty("desCode", desCode);
			obj.addProperty("proCode", proCode);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			// Only the call is made; the response body is never read.
			ht.call(action, evlope);
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}

	public static void changeSale1(String fromSale, String toSale, int type,
			int num, int disCount) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "CardSvr.asmx";
			String action = ForwardHelper.namespaceUri+"ChangeSale1";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"ChangeSale1");

			obj.addProperty("fromSale", fromSale);
			obj.addProperty("toSale", toSale);
			obj.addProperty("type", type);
			obj.addProperty("num", num);
			// The property names are sent as the request's element names, so they must match the
			// service's ChangeSale1 argument names exactly.
			obj.addProperty("disCount", disCount);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}
}
