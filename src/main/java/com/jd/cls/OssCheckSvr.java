package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OssCheckSvr {
    static String endPoint = ForwardHelper.getWebServicePath() + "OssCheckSvr.asmx";

    public static boolean checkApply1(final int id, final boolean result) {
        try {
            String nameSpace = ForwardHelper.namespaceUri;
            String methodName = "CheckApply1";

            endPoint = ForwardHelper.getWebServicePath() + "OssCheckSvr.asmx";
            String soapAction = nameSpace + methodName;


            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("id", id);
            rpc.addProperty("result", result);

            //设置调用的方法
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(endPoint);

            //调用WebService
            ht.call(soapAction, envelope);

            return !(envelope.bodyIn instanceof SoapFault);
        } catch (ConnectException e) {
            if (ForwardHelper.debugBuild) LogUtil.err(e);
        } catch (Exception e) {
            LogUtil.err(e);
        }

        return false;
    }

    public static List<OssCheck> getChecksBySale(String sale,int tag) {
        try {
            String nameSpace = ForwardHelper.namespaceUri;
            String methodName = "GetChecksBySale";

            endPoint = ForwardHelper.getWebServicePath() + "OssCheckSvr.asmx";
            String soapAction = nameSpace + methodName;


            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("sale", sale);
            rpc.addProperty("tag", tag);

            //设置调用的方法
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(endPoint);

            //调用WebService
            ht.call(soapAction, envelope);

            if ((envelope.bodyIn instanceof SoapFault)) {
                return null;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                if(result.getPropertyCount() == 0)return null;
                if(result.getPropertyCount() != 0) {
                    SoapObject page = (SoapObject) result.getProperty(0);

                    List<OssCheck> checks = new ArrayList<>();
                    for (int i = 0; i < page.getPropertyCount(); i++) {
                        SoapObject node = (SoapObject) page.getProperty(i);

                        OssCheck check;
                        check = getOssCheck(node);

                        if (check != null) checks.add(check);
                    }

                    return checks;
                }
            }
            return null;
        } catch (ConnectException e) {
            if (ForwardHelper.debugBuild) LogUtil.err(e);
        } catch (Exception e) {
            LogUtil.err(e);
        }

        return null;
    }

    private static OssCheck getOssCheck(SoapObject node){
        try {
            OssCheck check = new OssCheck();

            check.Id=Integer.parseInt(node.getProperty("Id").toString());
            check.Sale=(node.getProperty("Sale").toString());
            check.Imei=(node.getProperty("Imei").toString());
            check.Reason=(node.getProperty("Reason").toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            check.ApplyDate = parseDate(node, "ApplyDate", sdf);
            check.CheckDate = parseDate(node, "CheckDate", sdf);
            check.Checked=Boolean.parseBoolean(node.getProperty("Checked").toString());
            check.Result=Boolean.parseBoolean(node.getProperty("Result").toString());

            return check;
        }catch (Exception e){
            LogUtil.err(e);
        }

        return null;
    }

    private static Date parseDate(SoapObject node, String name, SimpleDateFormat sdf) {
        try {
            return sdf.parse(node.getProperty(name).toString().substring(0,10));
        } catch (Exception e) {
            return null;
        }
    }
}
