/*
 * Fetches one order from CardOrder.asmx and reduces it to a SaleCounter whose count holds the
 * order's Status. getOrderById sends the SOAP request and passes the first child of the reply to
 * parseOrder. parseOrder reads every expected element, so a missing or malformed one makes it
 * return null. Connection failures are logged only when ForwardHelper.debugBuild is set; other
 * errors are always logged.
 */
package app.remote;

import java.net.ConnectException;
import java.text.SimpleDateFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

public class OrderClient {
	 public static SaleCounter getOrderById(String imei) {
		 try
			{
		 String endpoint = ForwardHelper.getWebServicePath()+"CardOrder.asmx"; 

				String jsMethod = ForwardHelper.namespaceUri+"GetOrderById";
				SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetOrderById");
				// The argument is sent under the element name id.
				request.addProperty("id", imei);
					
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				
				envelope.dotNet=true; 
				envelope.setOutputSoapObject(request); 
				
				//create HttpTransportSE object
				HttpTransportSE ht=new HttpTransportSE(endpoint);
				
				ht.call(jsMethod, envelope);
				SoapObject result = null;
				// A fault reply ends the call with null before the cast to SoapObject.
				if (envelope.bodyIn instanceof SoapFault) {
					return null;
				}
				else
					result = (SoapObject)envelope.bodyIn;
				if(result.getPropertyCount()!=0&&result.getPropertyCount()!=0)
				{
					result = (SoapObject)result.getProperty(0);
					return parseOrder(result);
				}
				else
					return null;
			}
		 catch(ConnectException ce)
		 {
			 if(ForwardHelper.debugBuild)
			 {
				 LogUtil.err(ce);
			 }
			 return null;
		 }	
			catch(Exception e)
			{
		       LogUtil.err(e);
		       return null;
			}
	 }
	 public static SaleCounter parseOrder(SoapObject result)
	 {
		 try {
			 SaleCounter cus = new SaleCounter();
			 
			 
			 // The pattern has a space where the service value has a T; the replace below bridges
			 // the two.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			 // only Status is kept; the other fields are read so that a missing or malformed one fails the parse
			 result.getProperty("Id").toString();
			 result.getProperty("Sale").toString();
			 
			 cus.count = Integer.parseInt(result.getProperty("Status").toString());
			 
			 // Turns yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss. DateFormat.parse(String)
			 // ignores any text after the seconds, such as a fraction.
			 sdf.parse(result.getProperty("OrderDate").toString().replace("T", " "));
			
			 Integer.parseInt(result.getProperty("Num0").toString());
			 Integer.parseInt(result.getProperty("Num1").toString());
			 Integer.parseInt(result.getProperty("Num3").toString());
			 Integer.parseInt(result.getProperty("Num12").toString());
			 
			 return cus;
		} catch (Exception e) {
			LogUtil.err(e);
			return null;
		}
		
	 }

}
