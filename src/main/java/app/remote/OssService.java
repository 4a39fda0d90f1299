package app.remote;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

/**
 * Client for OssSvr.asmx: the OSS storage accounts.
 */
public class OssService {
	private static SoapObject call(String method, String name, Object value) throws Exception {
		SoapObject request = new SoapObject(ForwardHelper.namespaceUri, method);
		if (name != null)
			request.addProperty(name, value);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(ForwardHelper.getWebServicePath() + "OssSvr.asmx").call(ForwardHelper.namespaceUri + method, envelope);
		if (envelope.bodyIn instanceof SoapFault)
			return null;
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getPropertyCount() == 0 ? null : (SoapObject) result.getProperty(0);
	}

	/**
	 * Null on a fault or any failure.
	 */
	public static OssInfo getOssById(int id) {
		try {
			SoapObject result = call("GetOssById", "id", id);
			return result == null ? null : parseOss(result);
		} catch (ConnectException ce) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(ce);
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return null;
	}

	/**
	 * An empty list on any failure.
	 */
	public static List<OssInfo> getOsses() {
		List<OssInfo> list = new ArrayList<OssInfo>();
		try {
			SoapObject result = call("GetOsses", null, null);
			for (int i = 0; result != null && i < result.getPropertyCount(); i++)
				list.add(parseOss((SoapObject) result.getProperty(i)));
		} catch (ConnectException ce) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(ce);
		} catch (Exception e) {
			LogUtil.err(e);
			list.clear();
		}
		return list;
	}

	public static OssInfo parseOss(SoapObject result) {
		OssInfo oss = new OssInfo();
		oss.id = Integer.parseInt(result.getProperty("Id").toString());
		oss.server = result.getProperty("Server").toString();
		oss.ossId = result.getProperty("OssId").toString();
		oss.ossKey = result.getProperty("OssKey").toString();
		oss.bucket = result.getProperty("Bucket").toString();
		return oss;
	}
}
