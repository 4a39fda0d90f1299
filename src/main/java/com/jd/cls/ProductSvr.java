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

//产品列表服务
public class ProductSvr {

    public static Product getProductInfo(final String code) {
        try {
            String endPoint = ForwardHelper.getWebServicePath() + "ProductSvr.asmx";
            String nameSpace = ForwardHelper.namespaceUri;
            String methodName = "GetProductById";

            String soapAction = nameSpace + methodName;


            SoapObject rpc = new SoapObject(nameSpace, methodName);
            rpc.addProperty("id", code);

            //设置调用的方法
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(endPoint);

            //调用WebService
            ht.call(soapAction, envelope);

            if ((envelope.bodyIn instanceof SoapFault)) {

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                if(result==null || result.getPropertyCount() == 0)return null;
                if(result.getPropertyCount() != 0) {
                    return getProduct((SoapObject) result.getProperty(0));
                }
            }
        } catch (ConnectException e) {
            if (ForwardHelper.debugBuild) LogUtil.err(e);
        } catch (Exception e) {
            LogUtil.err(e);
        }

        return null;
    }

    public static Product getProduct(SoapObject node){
        try {
            Product product = new Product();

            product.Code=(node.getProperty("Code").toString());
            product.Name=(node.getProperty("Name").toString());
            product.Description=(node.getProperty("Description").toString());

            product.AllDiscount=Double.parseDouble(node.getProperty("AllDiscount").toString());
            product.AllFee=Double.parseDouble(node.getProperty("AllFee").toString());
            product.MonthDiscount=Double.parseDouble(node.getProperty("MonthDiscount").toString());
            product.MonthFee=Double.parseDouble(node.getProperty("MonthFee").toString());
            product.AppId1=(node.getProperty("AppId1").toString());
            product.Pid1=(node.getProperty("Pid1").toString());
            product.PrivateKey1=(node.getProperty("PrivateKey1").toString());
            product.Target_id1=(node.getProperty("Target_id1").toString());

            product.SendMail=(node.getProperty("SendMail").toString());
            product.SendPwd=(node.getProperty("SendPwd").toString());
            product.IfSend=Boolean.parseBoolean(node.getProperty("IfSend").toString());
            product.IsPublish=Boolean.parseBoolean(node.getProperty("IsPublish").toString());
            product.ReceiveMail=(node.getProperty("ReceiveMail").toString());

            product.ExportFee=Double.parseDouble(node.getProperty("ExportFee").toString());
            product.HelloFee=Double.parseDouble(node.getProperty("HelloFee").toString());
            product.TransFee=Double.parseDouble(node.getProperty("TransFee").toString());

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                product.FreeDate = sdf.parse(node.getProperty("FreeDate").toString().substring(0, 10));
                product.SysDate = sdf.parse(node.getProperty("SysDate").toString().substring(0, 10));
            }catch (Exception e){
                LogUtil.err(e);
            }
            product.NewVer=(node.getProperty("NewVer").toString());

            product.FreeLimit=Integer.parseInt(node.getProperty("FreeLimit").toString());
            product.Ratio1=Integer.parseInt(node.getProperty("Ratio1").toString());
            product.Ratio3=Integer.parseInt(node.getProperty("Ratio3").toString());
            product.Ratio6=Integer.parseInt(node.getProperty("Ratio6").toString());
            product.Ratio12=Integer.parseInt(node.getProperty("Ratio12").toString());
            product.Ratio24=Integer.parseInt(node.getProperty("Ratio24").toString());
            product.RatioEver=Integer.parseInt(node.getProperty("RatioEver").toString());
            product.IsCheck=Boolean.parseBoolean(node.getProperty("IsCheck").toString());
            product.TrialMode=Boolean.parseBoolean(node.getProperty("TrialMode").toString());
            product.TrialCount=Integer.parseInt(node.getProperty("TrialCount").toString());
            product.OssFee=Integer.parseInt(node.getProperty("OssFee").toString());
            product.OssLimit=Integer.parseInt(node.getProperty("OssLimit").toString());

            product.Kefu=(node.getProperty("Kefu").toString());
            product.SaleFee=Integer.parseInt(node.getProperty("SaleFee").toString());

            if(ForwardHelper.hasSoapProperty(node,"Add1")) {
                product.Add1 = Integer.parseInt(node.getProperty("Add1").toString());
                product.Add3 = Integer.parseInt(node.getProperty("Add3").toString());
                product.Add12 = Integer.parseInt(node.getProperty("Add12").toString());
            }
            product.DownPath = node.getProperty("DownPath").toString();

            product.ResFee= Boolean.parseBoolean(node.getProperty("ResFee").toString());
            product.ResUserUp= Integer.parseInt(node.getProperty("ResUserUp").toString());
            product.ResGroupUp= Integer.parseInt(node.getProperty("ResGroupUp").toString());
            product.ResUserDown= Integer.parseInt(node.getProperty("ResUserDown").toString());
            product.ResGroupDown= Integer.parseInt(node.getProperty("ResGroupDown").toString());
            product.PromptJd=Boolean.parseBoolean(node.getProperty("PromptJd").toString());
            product.RootMark=Boolean.parseBoolean(node.getProperty("RootMark").toString());
            product.Mark4=Boolean.parseBoolean(node.getProperty("Mark4").toString());
            product.Mark5=Boolean.parseBoolean(node.getProperty("Mark5").toString());
            product.Mark6=Boolean.parseBoolean(node.getProperty("Mark6").toString());
            product.Mark7=Boolean.parseBoolean(node.getProperty("Mark7").toString());

            return product;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
