/*
 * Fetches one card order by id from the CardOrder.asmx SOAP service and maps the reply into a
 * CardOrder. getCardOrderById sends the request and hands the first item of the response to
 * getCardOrder, which is public so other responses with the same fields can reuse it. Either
 * method yields null instead of throwing when the call, the reply or the parsing fails.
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

public class CardOrderSvr {
	public static CardOrder getCardOrderById(String id) {
		try {
			String endPoint = ForwardHelper.getWebServicePath()
					+ "CardOrder.asmx";
			String action = ForwardHelper.namespaceUri+"GetOrderById";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,
					"GetOrderById");

			obj.addProperty("id", id);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			// A server fault arrives as a SoapFault body rather than as an exception, so it is
			// checked before the cast below.
			if(evlope.bodyIn instanceof SoapFault)
			{
				return null;
			} 
			
			SoapObject resu = (SoapObject) evlope.bodyIn;
			if (resu.getPropertyCount()!= 0) { 
				if(resu.getPropertyCount() == 0)
					return null;
				return getCardOrder((SoapObject) resu.getProperty(0));
			}
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}

		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public static CardOrder getCardOrder(SoapObject obj) {
		try {
			CardOrder c = new CardOrder();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			c.Id = obj.getProperty("Id").toString();
			c.Sale = obj.getProperty("Sale").toString();
			c.Status = Integer.parseInt(obj.getProperty("Status").toString());
			// Any missing field or any number or date that fails to parse drops the whole order to
			// null through the catch below.
			c.OrderDate = df.parse(obj.getProperty("OrderDate").toString()
					.replace("T", " "));
			c.Num0 = Integer.parseInt(obj.getProperty("Num0").toString());
			c.Num1 = Integer.parseInt(obj.getProperty("Num1").toString());
			c.Num3 = Integer.parseInt(obj.getProperty("Num3").toString());
			c.Num12 = Integer.parseInt(obj.getProperty("Num12").toString());

			return c;
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return null;
	}
}
