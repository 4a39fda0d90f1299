package com.jd.cls;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

public class ResRecSvr {
	/**
	 * Whether a member uses the WeChat account or group with this id; false on any failure.
	 */
	public static boolean isResBeUsed(String id) {
		try {
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri, "IsResBeUsed");
			obj.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(obj);
			new HttpTransportSE(ForwardHelper.getWebServicePath() + "ResRecSvr.asmx").call(ForwardHelper.namespaceUri + "IsResBeUsed", envelope);
			if (envelope.bodyIn instanceof SoapFault)
				return false;
			SoapObject result = (SoapObject) envelope.bodyIn;
			return result.getPropertyCount() != 0 && Boolean.parseBoolean(result.getProperty(0).toString());
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return false;
	}
}
