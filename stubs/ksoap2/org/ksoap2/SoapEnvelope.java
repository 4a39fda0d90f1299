/*
 * Stand-in for the ksoap2 library (not served by any registry here): the part of its API that the
 * app's SOAP clients call, written from those callers. SOAP 1.1 only.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
