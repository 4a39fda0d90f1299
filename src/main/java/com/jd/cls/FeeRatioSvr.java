/*
 * Fetches the fee ratios of a sale code from the FeeRatioSvr.asmx SOAP service and converts each
 * returned item into a FeeRatio through getFeeRatio. Failures are logged and return whatever list
 * has been built so far instead of throwing.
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

public class FeeRatioSvr {

	/**
	 * Shared static endpoint, set when the class loads and rewritten by each getRatiosBySale call.
	 */
	static String endPoint;

	static {
		endPoint = ForwardHelper.getWebServicePath() + "FeeRatioSvr.asmx";
	}

	public static List<FeeRatio> getRatiosBySale(String sale) {
		List<FeeRatio> ratios = new ArrayList<FeeRatio>();
		// Recomputing it here makes each request use the current service path rather than the one
		// at class load.
		endPoint = ForwardHelper.getWebServicePath() + "FeeRatioSvr.asmx";
		try {
			endPoint = ForwardHelper.getWebServicePath() + "FeeRatioSvr.asmx";
			String action = ForwardHelper.namespaceUri+"GetRatiosBySale";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"GetRatiosBySale");

			obj.addProperty("sale", sale);

			SoapSerializationEnvelope evlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			evlope.dotNet = true;
			evlope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(action, evlope);

			SoapObject resu2 = (SoapObject) evlope.bodyIn;
			SoapObject resu = (SoapObject) resu2.getProperty(0);

			for (int i = 0; i < resu.getPropertyCount(); i++) {
				// getFeeRatio has no catch of its own, so one bad item ends the loop and only the
				// ratios added before it are returned.
				ratios.add(getFeeRatio((SoapObject) resu.getProperty(i)));
			}
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}

		return ratios;
	}

	private static FeeRatio getFeeRatio(SoapObject obj) {
		FeeRatio r = new FeeRatio();

		r.Discount = Double.parseDouble(obj.getProperty("Discount").toString());
		r.Id = obj.getProperty("Id").toString();
		r.Month = Integer.parseInt(obj.getProperty("Month").toString());
		r.SaleCode = obj.getProperty("SaleCode").toString();
		return r;
	}

}
