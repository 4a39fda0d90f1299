/*
 * Calls the BalanceSvr.asmx SOAP service to list a sale code's balance records and to read its
 * balance fee. Each method builds a .NET-style SOAP 1.1 request at the service path from
 * ForwardHelper, makes a blocking HTTP call, and turns the response body into plain values, with
 * getBalance converting each returned item into a Balance. Connection failures are logged only in
 * debug builds and any other exception always, and callers then get a fallback value rather than
 * an exception.
 */
package com.jd.cls;

import android.annotation.SuppressLint;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BalanceSvr {
	public static List<Balance> getBalancesBySale(String sale) {
		List<Balance> balances = new ArrayList<Balance>();

		try {
			String endPoint = ForwardHelper.getWebServicePath() + "BalanceSvr.asmx";
			String action = ForwardHelper.namespaceUri+"GetBalancesBySale";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"GetBalancesBySale");

			obj.addProperty("sale", sale);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);
 
			ht.call(action, evlope);
			
			SoapObject resu = (SoapObject) evlope.bodyIn;
			// An empty or missing body returns null, whereas a failed call returns the empty list,
			// so callers must handle both.
			if (resu == null || resu.getPropertyCount() == 0)
				return null;
			SoapObject res = (SoapObject) resu.getProperty(0);
			for (int i = 0; i < res.getPropertyCount(); i++) {
				// Items that fail to parse come back as null and are skipped, so one bad record
				// doesn't drop the rest.
				Balance c = getBalance((SoapObject) res.getProperty(i));
				if (c != null)
					balances.add(c);
			}
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}

		return balances;
	}

	public static int getBalanceFee(String sale) {
		try {
			String endPoint = ForwardHelper.getWebServicePath() + "BalanceSvr.asmx";
			String action = ForwardHelper.namespaceUri+"GetBalanceFee";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"GetBalanceFee");

			obj.addProperty("sale", sale);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);
			
			SoapObject resu = (SoapObject) evlope.bodyIn;
			// A null body, an empty body or any failure all give 0, so a zero fee can't be told
			// apart from an error.
			if (resu != null) {
				if (resu.getPropertyCount() == 0)
					return 0;
				return Integer.parseInt(((SoapPrimitive)resu.getProperty(0)).toString());
			}
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}

		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	private static Balance getBalance(SoapObject obj) {
		try {
			Balance b = new Balance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			b.Id = obj.getProperty("Id").toString();
			b.SaleCode = obj.getProperty("SaleCode").toString();
			// The T between date and time in the service timestamp is replaced by a space so the
			// text matches the pattern.
			b.BalanceDate = df.parse(obj.getProperty("BalanceDate").toString()
					.replace("T", " "));
			// The fee is parsed as a float and then truncated toward zero, so "12.9" becomes 12.
			b.Fee = (int)Float.parseFloat(obj.getProperty("Fee").toString()) ;
			b.IfBalanced = true;
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
