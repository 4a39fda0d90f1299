package app.remote;

import java.net.ConnectException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Client for the SaleSvr.asmx SOAP service. Every call builds a SOAP 1.1 request, posts it to
 * serviceUrl and turns failures into a sentinel return value, so callers never see an exception.
 */
public class SaleService {
    /**
     * Shared by all calls and reassigned by most of them. The value is whatever the last writer
     * stored.
     */
    static String serviceUrl;

    static {
        // Gives serviceUrl a value before any method runs. getSalesByOssOwner depends on this,
        // since it never rebuilds the URL itself.
        serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
    }

    /**
     * Returns null on a SOAP fault or an empty response. On any exception it returns
     * ForwardHelper.getTaskSettings() instead, so callers must handle three kinds of result.
     */
    public static LicenseInfo getSaleByImei(String imei, String superSale, boolean isSmaller, int appType) {
        try {
            // Rebuilt on every call so a change to ForwardHelper's web service path takes effect
            // without restarting.
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "GetSaleByImei2";
            // The SOAPAction is the namespace followed directly by the method name.
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("imei", imei);
            rpc.addProperty("superSale", superSale);
            rpc.addProperty("isSmaller", isSmaller);
            rpc.addProperty("appType", appType);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write parameters in the form an .asmx endpoint expects. Without
            // it the server receives the parameters as missing.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);
            ht.call(SOAP_ACTION, soapEnvelope);
            // A fault comes back as a SoapFault in bodyIn rather than as a SoapObject. It must be
            // checked before the cast below.
            if(soapEnvelope.bodyIn instanceof SoapFault){
                return null;
            }

            SoapObject result = (SoapObject) soapEnvelope.bodyIn;
            if(result.getPropertyCount() == 0 || result.getPropertyCount() == 0){
                return null;
            }

            //返回数据
            return parseSale((SoapObject)result.getProperty(0));
        }catch(ConnectException ex){
            // A ConnectException is logged only while ForwardHelper.debugBuild is true. Other
            // exceptions are always logged.
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
            // The fallback value comes from ForwardHelper, not from this response.
            return ForwardHelper.getTaskSettings();
        }catch(Exception ex){
            LogUtil.err(ex);
            return ForwardHelper.getTaskSettings();
        }
    }

    /**
     * Builds a LicenseInfo from one response element, reading properties by name. A non-numeric value in
     * any field read with parseInt or parseDouble throws out of this method, and the caller's
     * catch handles it. SubName is the only property checked for presence.
     */
    public static LicenseInfo parseSale(SoapObject e){
        serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
        LicenseInfo mSale = new LicenseInfo();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //地址
        mSale.address = e.getProperty("Address").toString();
        //支付宝账号
        String aliPay = e.getProperty("Alipay").toString();
        //总折扣
        double allDiscount = Double.parseDouble(e.getProperty("AllDiscount").toString());
        //代码
        mSale.appId = e.getProperty("Code").toString();
        //创建日期
        try {
            // The service sends a 'T' between date and time. Replacing it with a space matches the
            // "yyyy-MM-dd HH:mm:ss" pattern. All four dates share one try, so the first date that
            // fails to parse leaves it and every later date unset.
            mSale.startDate = format.parse(e.getProperty("CreateDate").toString().replace("T", " "));
            //生效日期
            mSale.expireDate = format.parse(e.getProperty("EffectDate").toString().replace("T", " "));
            //迁区日期
            mSale.sysDate = format.parse(e.getProperty("TransDate").toString().replace("T", " "));
            //OSS日期
            mSale.freeDate = format.parse(e.getProperty("OssDate").toString().replace("T", " "));
        }
        catch (Exception ex){
            // A date failure does not reject the record. The LicenseInfo is still returned with some
            // dates null.
            ex.printStackTrace();
        }
        //邮箱
        String email = e.getProperty("Email").toString();
        //Mm
        mSale.mm = e.getProperty("Mm").toString();
        //姓名
        mSale.productName = e.getProperty("Name").toString();
        //月折扣
        double monthDiscount = Double.parseDouble(e.getProperty("MonthDiscount").toString());
        //密码
        mSale.privateKey = e.getProperty("Password").toString();
        //产品
        String Product = e.getProperty("Product").toString();
        //系数
        double Ratio = Double.parseDouble(e.getProperty("Ratio").toString());
        //电话
        mSale.phone = e.getProperty("Tel").toString();
        //OssId
        mSale.ossId = Integer.parseInt(e.getProperty("OssId").toString());
        //OssCheck
        mSale.ossCheck = Boolean.parseBoolean(e.getProperty("OssCheck").toString());
        //密保
        mSale.questionIndex = Integer.parseInt(e.getProperty("Question").toString());
        //密保答案
        mSale.answer = e.getProperty("Answer").toString();
        //上级
        mSale.superId = e.getProperty("SuperSale").toString();
        //迁区人
        mSale.altAppId = e.getProperty("OssOwner").toString();
        //IMEI
        mSale.deviceId = e.getProperty("Imei").toString();

        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
        // including "1", becomes false.
        mSale.ossEnabled = Boolean.parseBoolean(e.getProperty("OssStatus").toString());

        mSale.displayText = e.getProperty("OssMark").toString();

        mSale.ratio = Double.parseDouble(e.getProperty("Fee").toString());

        mSale.isAgent = Boolean.parseBoolean(e.getProperty("IsAgent").toString());

        mSale.isSmaller = Boolean.parseBoolean(e.getProperty("IsSmaller").toString());

        // When SubName is absent, the sub name falls back to the already parsed name.
        if(ForwardHelper.hasSoapProperty(e, "SubName")){
            mSale.subName = e.getProperty("SubName").toString();
        }
        else{
            mSale.subName = mSale.productName;
        }
        mSale.minCount = Integer.parseInt(e.getProperty("AppType").toString());
        mSale.maxCount = Integer.parseInt(e.getProperty("CloudCnt").toString());
        mSale.port = Integer.parseInt(e.getProperty("Port").toString());
        mSale.ip = e.getProperty("Ip").toString();
        return mSale;
    }

    /**
     * Returns the integer the service sends back. It returns 0 on a fault, an empty response or
     * any exception, so 0 cannot be told apart from an error.
     */
    public static int isSub(String superSale, String subSale){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "isSub";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("superSale", superSale);
            rpc.addProperty("subSale", subSale);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);
            ht.call(SOAP_ACTION, soapEnvelope);
            if(soapEnvelope.bodyIn instanceof SoapFault){
                return 0;
            }
            SoapObject result = (SoapObject) soapEnvelope.bodyIn;
            if(result.getPropertyCount() == 0 || result.getPropertyCount() == 0){
                return 0;
            }
            // Throws NumberFormatException if the service sends non-integer text. The catch turns
            // that into 0.
            return Integer.parseInt(result.getProperty(0).toString());
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return 0;
    }

    /**
     * Returns the first response property as text, or null on any failure.
     */
    public static String createOrder(String orderId, String sale, double money,
                                     String subject, int num1, int num3, int num12){
        try
        {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "CreateOrderNew";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("productCode", ForwardHelper.getAppTag());
            rpc.addProperty("orderId", orderId);
            rpc.addProperty("sale", sale);

            // Sent as text built by Double.toString. For example, 12.5 becomes "12.5" and 100
            // becomes "100.0". Values of 10,000,000 or more switch to exponent form, so 10000000
            // becomes "1.0E7".
            rpc.addProperty("money", "" + money);
            rpc.addProperty("subject", subject);

            rpc.addProperty("num1", num1);
            rpc.addProperty("num3", num3);
            rpc.addProperty("num12", num12);

            rpc.addProperty("host", ForwardHelper.getServerUrl());

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            // There is no SoapFault check here. A fault fails this cast, and the generic catch
            // logs it and returns null.
            SoapObject result = (SoapObject) soapEnvelope.bodyIn;

            return result.getProperty(0).toString();
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return null;
    }

    /**
     * Returns true once the HTTP call completes. The response body is never read, so true does not
     * show what the server decided.
     */
    public static boolean addSale(LicenseInfo mAddSale){
        try
        {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "AddSale5";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("code", mAddSale.appId);

            rpc.addProperty("password", mAddSale.privateKey);

            rpc.addProperty("product", ForwardHelper.getAppTag());

            rpc.addProperty("question", mAddSale.questionIndex);
            rpc.addProperty("answer", mAddSale.answer);

            rpc.addProperty("imei", mAddSale.deviceId);
            rpc.addProperty("superSale", mAddSale.superId);
            rpc.addProperty("isSmaller", mAddSale.isSmaller);
            rpc.addProperty("appType", mAddSale.minCount);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){

        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        // A ConnectException reaches here without being logged. Any other exception is logged
        // first.
        return false;
    }

    /**
     * Like addSale, the result only reflects whether the call completed.
     */
    public static boolean modifySale(LicenseInfo mModifingSale, String newCode){
        try
        {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "ModifySale1";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("code", mModifingSale.appId);
            rpc.addProperty("newCode", newCode);
            rpc.addProperty("password", mModifingSale.privateKey);

            rpc.addProperty("question", mModifingSale.questionIndex);
            rpc.addProperty("answer", mModifingSale.answer);

            rpc.addProperty("superSale", mModifingSale.superId);
            rpc.addProperty("ossOwner", mModifingSale.altAppId);
            rpc.addProperty("imei", mModifingSale.deviceId);
            // Dates go out as "yyyy/MM/dd", so the time of day is dropped. A null date, which
            // parseSale can leave behind, throws here, and the method returns false.
            rpc.addProperty("effectDate", format1.format(mModifingSale.expireDate));
            rpc.addProperty("transDate", format1.format(mModifingSale.sysDate));
            rpc.addProperty("ossDate", format1.format(mModifingSale.freeDate));
            rpc.addProperty("ossId", mModifingSale.ossId);
            rpc.addProperty("ossCheck", mModifingSale.ossCheck);
            rpc.addProperty("ossMark", mModifingSale.displayText);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * True once the call completes. A ConnectException is logged only while ForwardHelper.debugBuild is
     * true.
     */
    public static boolean deleteMember(String sale){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "DeleteMember";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("sale", sale);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * True once the call completes. A ConnectException returns false without being logged.
     */
    public static boolean modifyCloudCount(String code, int cloudCnt){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "ModifyCloudCnt";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("code", code);
            rpc.addProperty("cloudCnt", cloudCnt);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Same contract as modifyCloudCount: true after the call, false on any exception.
     */
    public static boolean modifySaleIp(String code, String ip, int port){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "ModifySaleIp";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("code", code);
            rpc.addProperty("ip", ip);
            rpc.addProperty("port", port);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Same contract as modifyCloudCount: true after the call, false on any exception.
     */
    public static boolean applyOss(String applySale, String ossSale, String reason){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "ApplyOss";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("applySale", applySale);
            rpc.addProperty("ossSale", ossSale);
            rpc.addProperty("reason", reason);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Like addSale, returns true once the call completes, without reading a response.
     */
    public static boolean addSaleByName(String code, String name, String product, int appType, boolean isSmaller){
        try
        {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "AddSale6";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("code", code);
            rpc.addProperty("name", name);
            rpc.addProperty("product", product);
            rpc.addProperty("appType", appType);
            // The isSmaller flag travels under the server's parameter name "feeMode".
            rpc.addProperty("feeMode", isSmaller);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Returns 1 once the call completes and 0 on any exception. The response is not read.
     */
    public static int setOssGrant(String code, int month){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "SetOssGrant";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("code", code);
            rpc.addProperty("month", month);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return 1;
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return 0;
    }

    /**
     * Gives no result to the caller. A failure is only logged, and only while ForwardHelper.debugBuild
     * is true for connection errors.
     */
    public static void login(String newSale, String oldSale, String imei){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "Login";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("newSale", newSale);
            rpc.addProperty("oldSale", oldSale);
            rpc.addProperty("imei", imei);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
    }

    /**
     * True once the call completes. A ConnectException returns false without being logged.
     */
    public static boolean deleteSale(String id){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "DeleteSale";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("id", id);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Returns 1 after the call and 0 on any exception. The response is not read.
     */
    public static int setSuper(String superSale, String subSale, String mark){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "SetSuper";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");

            rpc.addProperty("superSale", superSale);
            rpc.addProperty("subSale", subSale);
            rpc.addProperty("mark", mark);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return 1;
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return 0;
    }

    /**
     * Calls the server method spelled "ForbitOss". The name must match the server exactly.
     */
    public static boolean forbidOss(String code){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "ForbitOss";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            rpc.addProperty("code", code);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);

            ht.call(SOAP_ACTION, soapEnvelope);

            return true;
        }
        catch(ConnectException ex){
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return false;
    }

    /**
     * Same result rules as getSaleByImei: null on a fault or empty response, and
     * ForwardHelper.getTaskSettings() on any exception.
     */
    public static LicenseInfo getSaleById(String id){

        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "GetSaleById";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("id", id);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);
            ht.call(SOAP_ACTION, soapEnvelope);
            if(soapEnvelope.bodyIn instanceof SoapFault){
                return null;
            }

            SoapObject result = (SoapObject) soapEnvelope.bodyIn;
            if(result.getPropertyCount() == 0 || result.getPropertyCount() == 0){
                return null;
            }

            //返回数据
            return parseSale((SoapObject)result.getProperty(0));
        }
        catch(ConnectException ex){
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
            return ForwardHelper.getTaskSettings();
        }
        catch(SocketException ex){
            // ConnectException is a subclass of SocketException, so its catch must stay first.
            // This catch takes the remaining socket errors.
            if(ForwardHelper.debugBuild) LogUtil.err(ex);
            return ForwardHelper.getTaskSettings();
        }
        catch(Exception ex){
            LogUtil.err(ex);
            return ForwardHelper.getTaskSettings();
        }
    }

    /**
     * Returns null on a SOAP fault and an empty list in every other failure or empty case. Callers
     * must check for both.
     */
    public static List<LicenseInfo> getSalesByOssOwner(String ossOwner){
        try {
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "GetSalesByOssOwner";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("ossOwner", ossOwner);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            // serviceUrl is not rebuilt here, so this call posts to whatever path the static
            // initializer or the latest other call stored.
            HttpTransportSE ht = new HttpTransportSE(serviceUrl);
            ht.call(SOAP_ACTION, soapEnvelope);
            if(soapEnvelope.bodyIn instanceof SoapFault){
                return null;
            }

            SoapObject result = (SoapObject) soapEnvelope.bodyIn;     //webMethod返回的结果

            if(result!=null&&result.getPropertyCount()!=0){

                List<LicenseInfo> list = new ArrayList<>();
                // The list of records is the first child of the result. Each of its properties is
                // one sale.
                SoapObject jianbies = (SoapObject)result.getProperty(0);

                // If any element fails to parse, the exception leaves the loop and the method
                // returns an empty list, dropping records that already parsed.
                for(int i=0;i<jianbies.getPropertyCount();i++){
                    LicenseInfo mSale = parseSale((SoapObject)jianbies.getProperty(i));
                    if(mSale != null){
                        list.add(mSale);
                    }
                }
                return list;
            }
            return new ArrayList<>();
        }
        catch(ConnectException ex){
            // Connection failures are not logged here. They just yield an empty list.
            return new ArrayList<>();
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Same null and empty-list rules as getSalesByOssOwner, but it rebuilds serviceUrl first.
     */
    public static List<LicenseInfo> getSalesBySuper(String superSale){
        try {
            serviceUrl = ForwardHelper.getWebServicePath() + "SaleSvr.asmx";
            String NAMESPACE = ForwardHelper.namespaceUri;
            String METHOD_NAME = "GetSalesBySuper";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            // The server parameter is named "super", not "superSale".
            rpc.addProperty("super", superSale);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(rpc);

            HttpTransportSE ht = new HttpTransportSE(serviceUrl);
            ht.call(SOAP_ACTION, soapEnvelope);

            if(soapEnvelope.bodyIn instanceof SoapFault){
                return null;
            }

            SoapObject result = (SoapObject) soapEnvelope.bodyIn;     //webMethod返回的结果

            if(result!=null&&result.getPropertyCount()!=0){

                List<LicenseInfo> list = new ArrayList<>();
                SoapObject jianbies = (SoapObject)result.getProperty(0);

                for(int i=0;i<jianbies.getPropertyCount();i++){
                    LicenseInfo mSale = parseSale((SoapObject)jianbies.getProperty(i));
                    if(mSale != null){
                        list.add(mSale);
                    }
                }
                return list;
            }
            return new ArrayList<>();
        }
        catch(ConnectException ex){
            return new ArrayList<>();
        }
        catch(Exception ex){
            LogUtil.err(ex);
        }
        return new ArrayList<>();
    }


}
