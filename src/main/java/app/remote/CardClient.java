/*
 * Wraps three card operations of a SOAP web service in static blocking calls. Each call builds the
 * endpoint from ForwardHelper.getWebServicePath() plus CardSvr.asmx and uses
 * ForwardHelper.namespaceUri to name the operation for both the SOAP action and the request
 * element. It sends a SOAP 1.1 envelope with dotNet set and catches every exception. Only
 * getCardStats reads a reply, which it maps into a CardStats. useCard and changeSale send their
 * request and ignore whatever comes back, so callers cannot tell success from failure.
 */
package app.remote;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

public class CardClient
{
	public static CardStats getCardStats(String sale)
	{
		 try
			{
		 String endpoint = ForwardHelper.getWebServicePath()+ "CardSvr.asmx";

				// The SOAP action is the namespace followed by the same operation name given to
				// the request element below; rename both together.
				String jsMethod = ForwardHelper.namespaceUri+"GetCardStatics"; 
				SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetCardStatics");
				request.addProperty("sale", sale);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// dotNet makes ksoap2 encode the parameters in the style an ASMX service uses.
				envelope.dotNet=true; 				
				envelope.setOutputSoapObject(request); 
				

				HttpTransportSE ht=new HttpTransportSE(endpoint);
				ht.call(jsMethod, envelope);
				
				
				// bodyIn holds the reply body; its first child is the statistics record, whose
				// counts are read by element name below.
				SoapObject result = (SoapObject)envelope.bodyIn;
				
				if(result !=null&&result.getPropertyCount()!=0)
				{
					
					
					SoapObject st = (SoapObject)result.getProperty(0);
					CardStats stat = new CardStats();
					
					// Each count must be present and be an integer string. A missing element or
					// non-numeric text throws, and the generic handler logs it and returns null,
					// so one bad field loses the whole record.
					stat.sum11 = Integer.parseInt(st.getProperty("Sum11").toString());
					stat.sum10 = Integer.parseInt(st.getProperty("Sum10").toString());
					stat.sum31 = Integer.parseInt(st.getProperty("Sum31").toString());
					stat.sum30 = Integer.parseInt(st.getProperty("Sum30").toString());
					int temp = Integer.parseInt(st.getProperty("Sum61").toString());
					
					stat.sum60 = Integer.parseInt(st.getProperty("Sum60").toString());
					stat.sum121 = Integer.parseInt(st.getProperty("Sum121").toString());
					stat.sum120 = Integer.parseInt(st.getProperty("Sum120").toString());
					
					return stat;
				}
				else
					return null;
					
			}
		 catch(ConnectException ce)
		 {
			 // Connection failures are logged only once ForwardHelper.debugBuild is set; other
			 // exceptions are always logged.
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
	/**
	 * Sends the card use and discards the reply; failures are logged as in getCardStats and never
	 * reported to the caller.
	 */
	public static void useCard(String saleCode,int type,String desCode,String proCode)
	{
		 try
			{
		 String endpoint =ForwardHelper.getWebServicePath() + "CardSvr.asmx";
				String jsMethod = ForwardHelper.namespaceUri+"UseCard3"; 
				SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "UseCard3");
				request.addProperty("saleCode", saleCode);
				request.addProperty("type", type);
				request.addProperty("desCode", desCode);
				request.addProperty("proCode", proCode);
					
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				
				envelope.dotNet=true; 
				envelope.setOutputSoapObject(request); 
				
				HttpTransportSE ht=new HttpTransportSE(endpoint);
				ht.call(jsMethod, envelope);
			}
		 catch(ConnectException ce)
		 {
			 if(ForwardHelper.debugBuild)
			 {
				 LogUtil.err(ce);
			 }
			 return ;
		 }	
			catch(Exception e)
			{
		       LogUtil.err(e);
		       return ;
			}
	}
	/**
	 * Follows the pattern of useCard: all five arguments go as named properties and nothing is
	 * returned, so a failed change shows only in the log.
	 */
	public static void changeSale(String fromSale,String toSale,int type,int num,int disCount)
	{
		 try
			{
		 String endpoint = ForwardHelper.getWebServicePath()+ "CardSvr.asmx";

				String jsMethod = ForwardHelper.namespaceUri+"ChangeSale1"; 
				SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "ChangeSale1");
				request.addProperty("fromSale", fromSale);
				request.addProperty("toSale", toSale);
				request.addProperty("type", type);
				request.addProperty("num", num);
				request.addProperty("disCount", disCount);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true; 				
				envelope.setOutputSoapObject(request); 
				

				HttpTransportSE ht=new HttpTransportSE(endpoint);
				ht.call(jsMethod, envelope);
				
			}
		 catch(ConnectException ce)
		 {
			 if(ForwardHelper.debugBuild)
			 {
				 LogUtil.err(ce);
			 }
			 return ;
		 }	
			catch(Exception e)
			{
		       LogUtil.err(e);
		       return ;
			}
	}
}
