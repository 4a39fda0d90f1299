/*
 * Stand-in for the app's .asmx web service (the real one can't be had here): answers the SOAP 1.1
 * calls of app.remote.* and com.jd.cls.*Svr on <base>/<Svc>.asmx from a Store kept in a data folder.
 * Licence, registration, card, payment and membership operations are refused with HTTP 403, and every
 * Sale, Customer and Product it sends reads as expired or zero in its licence fields. Files put in
 * <data>/download are served as <base>/download/<name> (a Version's Path, the new-version APK).
 */
package stub.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStub {
    static final String PAST = "2000-01-01T00:00:00";
    static final String PRODUCT = "OneKey";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Reply shapes per table: Name[:type][=default][?], type s (default), i, b, d or t (date); ? = sent only when stored. */
    static final Map<String, List<String[]>> SHAPES = new HashMap<>();
    /** Plain operations: "kind Table Field=param ..." (param: request name, a|b = first non-empty, 'constant, @now); ";" chains steps. */
    static final Map<String, String> OPS = new HashMap<>();

    static {
        shape("Sale", "Address,Alipay,AllDiscount:d,Code,CreateDate:t,EffectDate:t,TransDate:t,OssDate:t,Email,Mm,Name,"
                + "MonthDiscount:d,Password,Product,Ratio:d,Tel,OssId:i=-1,OssCheck:b,Question:i,Answer,SuperSale=NaN,"
                + "OssOwner=NaN,Imei,OssStatus:b,OssMark,Fee:d,IsAgent:b,IsSmaller:b,SubName?,AppType:i,CloudCnt:i,Port:i,Ip");
        shape("Customer", "Imei,IfEver:b,EffectDate:t,RegDate:t,Status:b,IfSale:b,IsSmaller:b,Sale,Password,TrialCount:i,"
                + "OssSale,Mark,OssType:b,OssStatus:b,OssEffect:t,TranImei,TranDate:t");
        shape("Product", "Code,Name,Description,AllDiscount:d,AllFee:d,MonthDiscount:d,MonthFee:d,AppId1,Pid1,PrivateKey1,"
                + "Target_id1,SendMail,SendPwd,IfSend:b,IsPublish:b,ReceiveMail,ExportFee:d,HelloFee:d,TransFee:d,FreeDate:t,"
                + "SysDate:t,NewVer,FreeLimit:i,Ratio1:i,Ratio3:i,Ratio6:i,Ratio12:i,Ratio24:i,RatioEver:i,IsCheck:b,"
                + "TrialMode:b,TrialCount:i,OssFee:i,OssLimit:i,Kefu,SaleFee:i,Add1:i,Add3:i,Add12:i,DownPath,ResFee:b,"
                + "ResUserUp:i,ResGroupUp:i,ResUserDown:i,ResGroupDown:i,PromptJd:b,RootMark:b,Mark4:b,Mark5:b,Mark6:b,Mark7:b");
        shape("Team", "Id,Title,Master,Oss:i=1,AllowUp:b");
        shape("TeamMember", "Id,TeamId,Member,Nick");
        shape("OssCheck", "Id:i,Sale,Imei,Reason,ApplyDate:t,CheckDate:t,Checked:b,Result:b");
        shape("Oss", "Id:i,Server,OssId,OssKey,Bucket");
        shape("Version", "Id,ProductCode,Ver,Reason,Path,VerDate:t");
        shape("WxUser", "Id,Sale,WxId,Des,SupplyDate:t");
        shape("WxGroup", "Id,Sale,Des,Path,SupplyDate:t");
        shape("WxItem", "Title,PkName");

        ops("refuse", "AddSale4", "AddSale5", "AddSale6", "ModifySale1", "SetOssGrant", "SetSuper", "Login", "CreateOrder",
                "CreateOrderNew", "ChangeTel", "ModifyCustomer", "UseCard3", "ChangeSale1");
        ops("fault", "GetOrderById");
        ops("empty", "GetBalancesBySale", "GetRatiosBySale", "GetMmVers");
        ops("const 0", "isSub", "GetBalanceFee");
        StringBuilder sums = new StringBuilder("const ");
        for (String s : "11,10,31,30,61,60,121,120".split(","))
            sums.append(el("Sum" + s, "0"));
        ops(sums.toString(), "GetCardStatics");
        // SaleSvr.asmx
        ops("get Sale Code=id", "GetSaleById");
        ops("list Sale OssOwner=ossOwner", "GetSalesByOssOwner");
        ops("list Sale SuperSale=super", "GetSalesBySuper");
        ops("mod Sale Code=code Ip=ip Port=port", "ModifySaleIp");
        ops("mod Sale Code=code OssStatus='false OssOwner='NaN", "ForbitOss");
        ops("del Sale Code=id|code", "DeleteSale");
        ops("del TeamMember Member=sale", "DeleteMember");
        // TeamSvr.asmx, TeamMemberSvr.asmx
        ops("list Team", "GetAllTeams");
        ops("add Team Title=title Master=master AllowUp=allowUp Oss='1", "AddTeam");
        ops("mod Team Id=id Title=title Master=master AllowUp=allowUp", "ModifyTeam");
        ops("del Team Id=id; del TeamMember TeamId=id", "DeleteTeamById");
        ops("add TeamMember TeamId=teamId Member=member Nick=nick", "AddTeamMember");
        ops("mod TeamMember Id=id Nick=nick", "ModifyTeamMember");
        ops("del TeamMember Id=id", "DeleteTeamMemberById");
        ops("list TeamMember TeamId=teamId", "GetTeamMembersByTeam");
        // CustomerLogSvr, ProductSvr, VersionSvr, WxItemSvr, OssSvr
        ops("add CustomerLog Imei=imei Ver=ver LogType=logType LogDate=@now", "AddLog");
        ops("get Product Code=id", "GetProductById");
        ops("get Version Ver=ver", "GetVersionByVer");
        ops("list WxItem", "GetWxItems");
        ops("get Oss Id=id", "GetOssById");
        ops("list Oss", "GetOsses");
        // WxUserSvr.asmx, WxGroupSvr.asmx
        ops("list WxUser Sale=sale", "GetWxUsersBySale");
        ops("list WxUser WxId=wxId", "GetWxUserByWxId");
        ops("list WxUser Id=id", "GetWxUserById");
        ops("add WxUser Sale=sale WxId=wxId Des=des SupplyDate=@now", "AddWxUser");
        ops("mod WxUser Id=id WxId=wxId Des=des", "ModifyWxUser");
        ops("del WxUser Id=id", "DelWxUserById");
        ops("list WxGroup Sale=sale", "GetWxGroupsBySale");
        ops("list WxGroup Id=id", "GetWxGroupById");
        ops("add WxGroup Sale=sale Des=des Path=path SupplyDate=@now", "AddWxGroup");
        ops("mod WxGroup Id=id Des=des Path=path", "ModifyWxGroup");
        ops("del WxGroup Id=id", "DelWxGroupById");
    }

    private final HttpServer server;
    private final Store store;

    private WebServiceStub(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    public static WebServiceStub start(int port, File dataDir) throws IOException {
        Store store = new Store(dataDir);
        if (store.isEmpty()) {
            store.insert("Product", map("Code", PRODUCT, "Name", "OneKey", "Description", "OneKey forwarding (stand-in)",
                    "AllDiscount", "1", "AllFee", "198", "MonthDiscount", "1", "MonthFee", "20", "AppId1", "stand-in",
                    "Pid1", "stand-in", "PrivateKey1", "stand-in", "Target_id1", "stand-in", "SendMail", "stand-in@localhost",
                    "SendPwd", "stand-in", "IfSend", "false", "IsPublish", "true", "ReceiveMail", "stand-in@localhost",
                    "ExportFee", "1", "HelloFee", "1", "TransFee", "1", "NewVer", "1.0", "SaleFee", "10", "OssFee", "10",
                    "OssLimit", "100", "Kefu", "Customer service: stand-in, no contact here", "DownPath", "",
                    "ResUserUp", "1", "ResGroupUp", "1", "ResUserDown", "1", "ResGroupDown", "1"));
            store.insert("Oss", map("Id", "1", "Server", System.getProperty("oss.endpoint", "http://localhost:8090/"),
                    "OssId", "stand-in-id", "OssKey", "stand-in-key", "Bucket", "onekey"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebServiceStub stub = new WebServiceStub(server, store);
        server.createContext("/", stub::serve);
        server.createContext("/download/", ex -> sendFile(ex, new File(new File(dataDir, "download"), new File(ex.getRequestURI().getPath()).getName())));
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public Store store() {
        return store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "target/webservice-data");
        WebServiceStub stub = start(port, dir);
        System.out.println("Web service stand-in at http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + stub.port() + "/<Svc>.asmx, data in " + dir.getAbsolutePath());
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        String body;
        try {
            if (!ex.getRequestURI().getPath().endsWith(".asmx"))
                throw new Stop(404, "no such service");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element req = child(child(f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement(), "Body"), null);
            String op = req.getLocalName();
            String ns = req.getNamespaceURI() == null ? "http://tempuri.org/" : req.getNamespaceURI();
            Map<String, String> p = new HashMap<>();
            for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element)
                    p.put(n.getLocalName(), "true".equals(((Element) n).getAttributeNS(XSI, "nil")) ? "" : n.getTextContent());
            }
            String result = call(op, p);
            body = envelope("<" + op + "Response xmlns=\"" + esc(ns) + "\">"
                    + (result == null ? "" : el(op + "Result", result)) + "</" + op + "Response>");
        } catch (Stop s) {
            status = s.status;
            body = s.getMessage();
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        if (status == 500) {
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(body) + "</faultstring></soap:Fault>");
        } else if (status != 200) {
            type = "text/plain; charset=utf-8";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    /** The content of OpResult, or null for an operation without a result. */
    String call(String op, Map<String, String> p) {
        String desc = OPS.get(op);
        if (desc != null) {
            String result = null;
            for (String step : desc.split(";"))
                result = run(op, step.trim(), p);
            return result;
        }
        switch (op) {
        case "GetSaleByImei2": {
            String imei = p.getOrDefault("imei", "");
            int appType = num(p.get("appType"));
            String code = appType > 0 ? imei + appType : imei;
            if (imei.isEmpty())
                throw new Stop(500, "no imei");
            Map<String, String> anon = null;
            for (Map<String, String> s : store.rows("Sale")) {
                if (code.equals(s.get("Code")))
                    anon = s;
                else if (imei.equals(s.get("Imei")) && !s.getOrDefault("Code", "").matches(Pattern.quote(imei) + "\\d*"))
                    return fields("Sale", s);
            }
            if (anon == null)
                anon = store.insert("Sale", map("Code", code, "Imei", imei, "Product", PRODUCT, "SuperSale", "NaN",
                        "OssOwner", "NaN", "OssId", "-1", "CloudCnt", "0", "AppType", String.valueOf(appType),
                        "IsSmaller", p.getOrDefault("isSmaller", "false"), "CreateDate", now()));
            return fields("Sale", anon);
        }
        case "ModifyCloudCnt": {
            int delta = num(p.get("cloudCnt"));
            if (delta > 0)
                throw new Stop(403, "refused: coins cannot be added");
            Map<String, String> s = found(first("Sale", "Code", p.get("code")));
            store.update("Sale", "Code", s.get("Code"), map("CloudCnt", String.valueOf(Math.max(0, num(s.get("CloudCnt")) + delta))));
            return null;
        }
        case "ApplyOss": {
            Map<String, String> owner = found(first("Sale", "Code", p.get("ossSale")));
            Map<String, String> applicant = found(first("Sale", "Code", p.get("applySale")));
            if (Boolean.parseBoolean(owner.get("OssCheck")))
                store.insert("OssCheck", map("Owner", owner.get("Code"), "Sale", applicant.get("Code"), "Imei",
                        applicant.getOrDefault("Imei", ""), "Reason", p.getOrDefault("reason", ""), "ApplyDate", now(),
                        "Checked", "false", "Result", "false"));
            else
                store.update("Sale", "Code", applicant.get("Code"), map("OssOwner", owner.get("Code"), "OssStatus", "true"));
            return null;
        }
        case "CheckApply1": {
            Map<String, String> check = found(first("OssCheck", "Id", p.get("id")));
            String result = String.valueOf(Boolean.parseBoolean(p.get("result")));
            store.update("OssCheck", "Id", check.get("Id"), map("Checked", "true", "Result", result, "CheckDate", now()));
            if (result.equals("true"))
                store.update("Sale", "Code", check.get("Sale"), map("OssOwner", check.get("Owner"), "OssStatus", "true"));
            return null;
        }
        case "GetChecksBySale": {
            String checked = String.valueOf(num(p.get("tag")) != 0);
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> c : store.rows("OssCheck")) {
                if (p.getOrDefault("sale", "").equals(c.get("Owner")) && checked.equals(c.get("Checked")))
                    sb.append(el("OssCheck", fields("OssCheck", c)));
            }
            return sb.toString();
        }
        case "GetMyTeams": {
            String id = p.getOrDefault("id", "");
            List<Map<String, String>> members = store.rows("TeamMember");
            Set<String> teamIds = new HashSet<>();
            for (Map<String, String> m : members) {
                if (id.equals(m.get("Member")))
                    teamIds.add(m.get("TeamId"));
            }
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> t : store.rows("Team")) {
                if (id.isEmpty() || !id.equals(t.get("Master")) && !teamIds.contains(t.get("Id")))
                    continue;
                StringBuilder ms = new StringBuilder();
                for (Map<String, String> m : members) {
                    if (t.get("Id").equals(m.get("TeamId")))
                        ms.append(el("TeamMember", fields("TeamMember", m)));
                }
                sb.append(el("MyTeam", el("Team", fields("Team", t)) + el("Members", ms.toString())));
            }
            return sb.toString();
        }
        case "GetCustomerById": {
            Map<String, String> c = customer(p.get("imei"), Boolean.parseBoolean(p.get("ifCreate")));
            return fields("Customer", found(c));
        }
        case "GetSysParm1":
        case "GetSysParm3": {
            StringBuilder sb = new StringBuilder(el("SysNow", now()));
            Map<String, String> c = customer(p.get("imei"), true);
            if (c != null)
                sb.append(el("Customer", fields("Customer", c)));
            Map<String, String> product = first("Product", "Code", PRODUCT);
            if (product != null)
                sb.append(el("Product", fields("Product", product)));
            Map<String, String> sale = first("Sale", "Code", p.get("sale"));
            if (sale != null) {
                sb.append(el("Sale", fields("Sale", sale)));
                Map<String, String> sup = first("Sale", "Code", sale.get("SuperSale"));
                if (sup != null)
                    sb.append(el("SuperSale", fields("Sale", sup)));
                Map<String, String> up = first("Oss", "Id", sale.get("OssId"));
                if (up != null)
                    sb.append(el("UpOss", fields("Oss", up)));
                Map<String, String> owner = first("Sale", "Code", sale.get("OssOwner"));
                Map<String, String> down = owner == null ? null : first("Oss", "Id", owner.get("OssId"));
                if (down != null && Boolean.parseBoolean(sale.get("OssStatus")))
                    sb.append(el("DownOss", fields("Oss", down)));
            }
            Map<String, String> version = product == null ? null : first("Version", "Ver", product.get("NewVer"));
            if (version != null)
                sb.append(el("Version", fields("Version", version)));
            return sb.toString();
        }
        case "IsResBeUsed":
            return String.valueOf(first("ResRec", "ResId", p.get("id")) != null);
        case "GetWxUsers":      // the member gets the resources others supplied: recorded in ResRec
        case "GetWxGroups":
        case "GetUserRes":
        case "GetGroupRes": {
            String table = op.contains("User") ? "WxUser" : "WxGroup";
            String member = p.getOrDefault(op.startsWith("GetWx") ? "sale" : "member", "");
            Set<String> ids = new HashSet<>();
            for (Map<String, String> r : store.rows("ResRec")) {
                if (member.equals(r.get("Member")))
                    ids.add(r.get("ResId"));
            }
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> r : store.rows(table)) {
                boolean get = op.startsWith("GetWx") && !member.equals(r.get("Sale")) && !ids.contains(r.get("Id"));
                if (get)
                    store.insert("ResRec", map("Member", member, "ResId", r.get("Id")));
                if (get || !op.startsWith("GetWx") && ids.contains(r.get("Id")))
                    sb.append(el(table, fields(table, r)));
            }
            return sb.toString();
        }
        default:
            throw new Stop(500, "unknown operation " + op);
        }
    }

    private String run(String op, String desc, Map<String, String> p) {
        String[] w = desc.split(" ");
        switch (w[0]) {
        case "refuse":
            throw new Stop(403, "refused: " + op + " is not available from this stand-in");
        case "fault":
            throw new Stop(500, "not found");
        case "empty":
            return "";
        case "const":
            return desc.substring(6);
        }
        String table = w[1];
        Map<String, String> vals = new LinkedHashMap<>();
        for (int i = 2; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            vals.put(w[i].substring(0, eq), value(w[i].substring(eq + 1), p));
        }
        if (w[0].equals("add")) {
            store.insert(table, vals);
            return null;
        }
        if (w[0].equals("del") || w[0].equals("mod")) {
            String key = vals.keySet().iterator().next();
            String id = vals.remove(key);
            if (w[0].equals("del"))
                store.delete(table, key, id);
            else if (store.update(table, key, id, vals) == 0)
                throw new Stop(500, "not found");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : store.rows(table)) {
            boolean match = true;
            for (Map.Entry<String, String> e : vals.entrySet())
                match &= e.getValue().equals(r.getOrDefault(e.getKey(), ""));
            if (match && w[0].equals("get"))
                return fields(table, r);
            if (match)
                sb.append(el(table, fields(table, r)));
        }
        if (w[0].equals("get"))
            throw new Stop(500, "not found");
        return sb.toString();
    }

    private static String value(String expr, Map<String, String> p) {
        if (expr.startsWith("'"))
            return expr.substring(1);
        if (expr.equals("@now"))
            return now();
        for (String name : expr.split("\\|")) {
            if (p.get(name) != null && !p.get(name).isEmpty())
                return p.get(name);
        }
        return "";
    }

    private Map<String, String> customer(String imei, boolean create) {
        Map<String, String> c = first("Customer", "Imei", imei);
        if (c == null && create && imei != null && !imei.isEmpty())
            c = store.insert("Customer", map("Imei", imei, "RegDate", now()));
        return c;
    }

    private Map<String, String> first(String table, String key, String value) {
        if (value == null || value.isEmpty())
            return null;
        for (Map<String, String> r : store.rows(table)) {
            if (value.equals(r.get(key)))
                return r;
        }
        return null;
    }

    private static Map<String, String> found(Map<String, String> row) {
        if (row == null)
            throw new Stop(500, "not found");
        return row;
    }

    /** The record's fields in its reply shape, licence fields forced to expired or zero. */
    static String fields(String table, Map<String, String> row) {
        Map<String, String> r = new HashMap<>(row);
        if (table.equals("Sale")) {
            r.putAll(map("EffectDate", PAST, "TransDate", PAST, "OssDate", PAST, "IsAgent", "false"));
        } else if (table.equals("Customer")) {
            r.putAll(map("EffectDate", PAST, "RegDate", PAST, "OssEffect", PAST, "TranDate", PAST, "IfEver", "false", "TrialCount", "0"));
        } else if (table.equals("Product")) {
            r.putAll(map("FreeDate", PAST, "SysDate", now(), "TrialMode", "false", "TrialCount", "0", "FreeLimit", "0"));
        }
        StringBuilder sb = new StringBuilder();
        for (String[] f : SHAPES.get(table)) {
            String v = r.get(f[0]);
            if (v == null && f[3] != null)
                continue;
            if (v == null || v.isEmpty() && !f[1].equals("s"))
                v = f[2];
            sb.append(el(f[0], esc(v)));
        }
        return sb.toString();
    }

    private static void shape(String table, String spec) {
        List<String[]> fields = new ArrayList<>();
        for (String f : spec.split(",")) {
            String opt = f.endsWith("?") ? "?" : null;
            f = f.replace("?", "");
            int eq = f.indexOf('=');
            String def = eq > 0 ? f.substring(eq + 1) : null;
            f = eq > 0 ? f.substring(0, eq) : f;
            int colon = f.indexOf(':');
            String type = colon > 0 ? f.substring(colon + 1) : "s";
            f = colon > 0 ? f.substring(0, colon) : f;
            if (def == null)
                def = type.equals("s") ? "" : type.equals("b") ? "false" : type.equals("t") ? PAST : "0";
            fields.add(new String[] {f, type, def, opt});
        }
        SHAPES.put(table, fields);
    }

    private static void ops(String desc, String... names) {
        for (String name : names)
            OPS.put(name, desc);
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String el(String name, String inner) {
        return "<" + name + ">" + inner + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        }
        throw new Stop(500, "no " + (localName == null ? "operation" : localName) + " element in the request");
    }

    static class Stop extends RuntimeException {
        final int status;

        Stop(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
