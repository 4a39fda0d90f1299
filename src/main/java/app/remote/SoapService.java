package app.remote;

import android.content.Context;
import android.os.Handler;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.cls.ProductSvr;
import com.jd.cls.VersionSvr;
import com.jd.util.LogUtil;

/**
 * Client for the start-up parameters of MmVerSvr.asmx: this device, the product, the member and its
 * OSS accounts in one call.
 */
public class SoapService {
	/**
	 * The reply's record for this device and member; null on a fault or any failure.
	 */
	public static SoapObject fetchSysParm(String method) throws Exception {
		SoapObject request = new SoapObject(ForwardHelper.namespaceUri, method);
		request.addProperty("imei", ForwardHelper.getDeviceId());
		request.addProperty("sale", ForwardHelper.getTaskSettings().appId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(ForwardHelper.getWebServicePath() + "MmVerSvr.asmx").call(ForwardHelper.namespaceUri + method, envelope);
		if (envelope.bodyIn instanceof SoapFault)
			return null;
		SoapObject result = (SoapObject) envelope.bodyIn;
		return result.getPropertyCount() == 0 ? null : (SoapObject) result.getProperty(0);
	}

	public static SaleBundle getSysParm3(Context context, Handler handler) {
		try {
			SoapObject result = fetchSysParm("GetSysParm3");
			if (result == null)
				return null;
			SaleBundle bundle = new SaleBundle();
			bundle.code = CustomerClient.parseCustomer((SoapObject) result.getProperty("Customer"));
			bundle.name = ProductSvr.getProduct((SoapObject) result.getProperty("Product"));
			if (ForwardHelper.hasSoapProperty(result, "Version"))
				bundle.password = VersionSvr.getVersion((SoapObject) result.getProperty("Version"));
			if (ForwardHelper.hasSoapProperty(result, "Sale"))
				bundle.superSale = SaleService.parseSale((SoapObject) result.getProperty("Sale"));
			if (ForwardHelper.hasSoapProperty(result, "SuperSale"))
				bundle.subSale = SaleService.parseSale((SoapObject) result.getProperty("SuperSale"));
			if (ForwardHelper.hasSoapProperty(result, "UpOss"))
				bundle.createDate = OssService.parseOss((SoapObject) result.getProperty("UpOss"));
			if (ForwardHelper.hasSoapProperty(result, "DownOss"))
				bundle.effectDate = OssService.parseOss((SoapObject) result.getProperty("DownOss"));
			return bundle;
		} catch (ConnectException ce) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(ce);
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return null;
	}
}
