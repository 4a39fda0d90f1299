/*
 * Stand-in for the ksoap2 library: writes the outgoing SoapObject as a SOAP 1.1 envelope and reads
 * a reply into bodyIn (a SoapObject tree, or a SoapFault).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are written in the operation's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String writeRequest() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(sb, request);
            sb.append("</").append(request.getName()).append('>');
        } else {
            sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(sb, request);
            sb.append("</n0:").append(request.getName()).append('>');
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** body is the first element inside soap:Body. */
    public void readBody(Element body) {
        if ("Fault".equals(body.getLocalName())) {
            bodyIn = new SoapFault(childText(body, "faultcode"), childText(body, "faultstring"));
        } else {
            bodyIn = toObject(body);
        }
    }

    private static String childText(Element element, String name) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static SoapObject toObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), toValue((Element) n));
            }
        }
        return object;
    }

    private static Object toValue(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return toObject(element);
            }
        }
        String text = element.getTextContent();
        if (text.isEmpty()) {
            return toObject(element);
        }
        return new SoapPrimitive(text);
    }
}
