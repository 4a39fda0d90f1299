/*
 * Sends one log entry with an IMEI, a version string and a log-type flag to the
 * CustomerLogSvr.asmx SOAP service and ignores the reply. Failures never reach the caller:
 * connection errors are logged only in debug builds, other exceptions always.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CustomerLogSvr {
	public static void AddLog(String imei, String ver, boolean logType) {
		try {
			String endPoint = ForwardHelper.getWebServicePath()
					+ "CustomerLogSvr.asmx";
			String action = ForwardHelper.namespaceUri+"AddLog";
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri,"AddLog");

			obj.addProperty("imei", imei);
			obj.addProperty("ver", ver);
			obj.addProperty("logType", logType);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(obj);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			// The call blocks until the HTTP exchange finishes, so on Android it must run off the
			// main thread.
			ht.call(action, envelope);
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}
	
}
