/*
 * Fetches version information from the VersionSvr web service and converts the reply into a
 * Version. getNewVersion sends only the ver argument and returns null on a SOAP fault or any
 * failure. Otherwise it passes the first result element to getVersion, which copies the fields and
 * parses the date.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.text.SimpleDateFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VersionSvr {
	static String endPoint = ForwardHelper.getWebServicePath() + "VersionSvr.asmx";

	public static Version getNewVersion(String productCode, String ver) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "VersionSvr.asmx";
			final String SOAP_ACTION = ForwardHelper.namespaceUri
					+ "GetVersionByVer";
			final String METHOD_NAME = "GetVersionByVer";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("ver", ver);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			// A fault reply arrives as a SoapFault in bodyIn. Returning null here keeps the cast
			// below from failing.
			if (envelope.bodyIn instanceof SoapFault)
				return null;

			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getVersion(result);

		} catch (ConnectException e) {
			// Connection failures are logged only when ForwardHelper.debugBuild is set.
			if (ForwardHelper.debugBuild) {
				LogUtil.err(e);
			}
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return null;
	}

	/**
	 * Any missing property or unparsable date is thrown to the caller. In getNewVersion that is
	 * logged and gives null.
	 */
	public static Version getVersion(SoapObject soap) throws Exception {
		final Version v = new Version();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		v.Id = soap.getProperty("Id").toString();
		v.ProductCode = soap.getProperty("ProductCode").toString();
		v.Ver = soap.getProperty("Ver").toString();
		v.Reason = soap.getProperty("Reason").toString();
		v.Path = soap.getProperty("Path").toString();
		// Only the first ten characters, the yyyy-MM-dd prefix of a longer timestamp, are parsed.
		// A shorter string throws StringIndexOutOfBoundsException.
		v.VerDate = sdf.parse(soap.getProperty("VerDate").toString()
				.substring(0, 10));

		return v;
	}

}
