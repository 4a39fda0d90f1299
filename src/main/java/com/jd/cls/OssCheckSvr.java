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

            if (envelope.bodyIn instanceof SoapFault) return false;

            return true;
        } catch (ConnectException e) {
            if (ForwardHelper.debugBuild) LogUtil.err(e);
        } catch (Exception e) {
            LogUtil.err(e);
        }

        return false;
    }

    public static List<OssCheck> getChecksBySale(String phone,int tag) {
        try {
            String nameSpace = ForwardHelper.namespaceUri;
            String methodName = "GetChecksBySale";

            endPoint = ForwardHelper.getWebServicePath() + "OssCheckSvr.asmx";
            String soapAction = nameSpace + methodName;


            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("sale", phone);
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

                    List<OssCheck> mails = new ArrayList<>();
                    for (int i = 0; i < page.getPropertyCount(); i++) {
                        SoapObject node = (SoapObject) page.getProperty(i);

                        OssCheck mail;
                        mail = getOssCheck(node);

                        if (mail != null) mails.add(mail);
                    }

                    return mails;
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
            OssCheck mail = new OssCheck();

            mail.Id=Integer.parseInt(node.getProperty("Id").toString());
            mail.Sale=(node.getProperty("Sale").toString());
            mail.Imei=(node.getProperty("Imei").toString());
            mail.Reason=(node.getProperty("Reason").toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mail.ApplyDate = parseDate(node, "ApplyDate", sdf);
            mail.CheckDate = parseDate(node, "CheckDate", sdf);
            mail.Checked=Boolean.parseBoolean(node.getProperty("Checked").toString());
            mail.Result=Boolean.parseBoolean(node.getProperty("Result").toString());

            return mail;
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
