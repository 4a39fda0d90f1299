package com.jd.cls;

import android.content.Context;
import android.os.Handler;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import app.remote.OssService;
import app.remote.SoapService;
import com.jd.util.LogUtil;

public class MmVerSvr {
	/**
	 * The start-up parameters under the old names; null on a fault or any failure.
	 */
	public static SysParm getSysParm1(Context context, Handler handler) {
		try {
			SoapObject result = SoapService.fetchSysParm("GetSysParm1");
			if (result == null)
				return null;
			SysParm parm = new SysParm();
			parm.sysNow = result.getProperty("SysNow").toString();
			if (ForwardHelper.hasSoapProperty(result, "Customer"))
				parm.Customer = CustomerSvr.getCustomer((SoapObject) result.getProperty("Customer"));
			parm.Product = ProductSvr.getProduct((SoapObject) result.getProperty("Product"));
			if (ForwardHelper.hasSoapProperty(result, "Version"))
				parm.Version = VersionSvr.getVersion((SoapObject) result.getProperty("Version"));
			if (ForwardHelper.hasSoapProperty(result, "Sale"))
				parm.Sale = SaleSvr.getSale((SoapObject) result.getProperty("Sale"));
			if (ForwardHelper.hasSoapProperty(result, "SuperSale"))
				parm.SuperSale = SaleSvr.getSale((SoapObject) result.getProperty("SuperSale"));
			if (ForwardHelper.hasSoapProperty(result, "UpOss"))
				parm.UpOss = OssSvr.toOss(OssService.parseOss((SoapObject) result.getProperty("UpOss")));
			if (ForwardHelper.hasSoapProperty(result, "DownOss"))
				parm.DownOss = OssSvr.toOss(OssService.parseOss((SoapObject) result.getProperty("DownOss")));
			return parm;
		} catch (ConnectException e) {
			if (ForwardHelper.debugBuild)
				LogUtil.err(e);
		} catch (Exception e) {
			LogUtil.err(e);
		}
		return null;
	}

	/**
	 * Asks for the WeChat version records; the app keeps none of them.
	 */
	public static void GetMmVers() {
		try {
			SoapObject obj = new SoapObject(ForwardHelper.namespaceUri, "GetMmVers");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(obj);
			new HttpTransportSE(ForwardHelper.getWebServicePath() + "MmVerSvr.asmx").call(ForwardHelper.namespaceUri + "GetMmVers", envelope);
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}
}
