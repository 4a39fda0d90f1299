/*
 * Calls the team service at TeamSvr.asmx to list, add, change and delete teams. getAllTeams and
 * getMyTeams take the first child of the reply body and hand it to parseTeams or
 * parseTeamsWithMembers. parseTeamsWithMembers pairs each Team with its TeamMember list in a
 * UserBundle, and getMyTeams then removes repeated team ids. The write methods return true when
 * the call completes without an exception and false otherwise, without reading the reply. Every
 * method recomputes the shared static teamEndpoint before its call, so a changed
 * ForwardHelper.getWebServicePath() takes effect.
 */
package app.remote;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

public class TeamClient
{
	/**
	 * Set at class load, then overwritten before each call with the same expression; all methods
	 * share it.
	 */
	static String teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
	public static List<Team> getAllTeams()
	{
		try {
			teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"GetAllTeams";
			
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetAllTeams");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamEndpoint);
			ht.call(soapAction, envelope);
			
			
			// There is no null or fault check here. Any failure to cast or read throws, is logged,
			// and yields an empty list, so an empty result can mean either no teams or an error.
			SoapObject  	result = (SoapObject)envelope.bodyIn;
			result = (SoapObject)result.getProperty(0);
			List<Team> lt = parseTeams(result);
			return lt;
			
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<Team>();
		}
	}
	/**
	 * Expects each child to hold the team record at index 0 and its member list at index 1. A
	 * single bad element aborts the parse and returns an empty list, not the teams read so far.
	 */
	private static List<UserBundle> parseTeamsWithMembers(SoapObject result)
	{
		try {
			List<UserBundle> lists = new ArrayList<UserBundle>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soap_team = (SoapObject)result.getProperty(i);
				SoapObject soap = (SoapObject)soap_team.getProperty(0);
				Team team = new Team();
				team.id = soap.getProperty("Id").toString();
				team.title = soap.getProperty("Title").toString();
				team.master = soap.getProperty("Master").toString();
				// Oss must be an integer string; AllowUp becomes false for anything but true,
				// ignoring case.
				team.oss = Integer.parseInt(soap.getProperty("Oss").toString());
				team.allowUp = Boolean.parseBoolean(soap.getProperty("AllowUp").toString());

				
				List<TeamMember> members = new ArrayList<TeamMember>();
				
				SoapObject m_soap = (SoapObject)soap_team.getProperty(1);
				// A team with no members gets an empty list, not null.
				for (int i1 = 0; i1 < m_soap.getPropertyCount(); i1++) {
					SoapObject soap_mem = (SoapObject)m_soap.getProperty(i1);
					TeamMember mem=  new TeamMember();
					mem.id = soap_mem.getProperty("Id").toString();
					mem.teamId = soap_mem.getProperty("TeamId").toString();;
					mem.member = soap_mem.getProperty("Member").toString();;
					mem.nick = soap_mem.getProperty("Nick").toString();;
					
					members.add(mem);
				}
				
				UserBundle item = new UserBundle();
				item.team = team;
				item.members = members;
				lists.add(item);
				
			}
			return lists;
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<UserBundle>();
		}
	}
	public static boolean deleteTeam(String id)
	{
		try
		{
			teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"DeleteTeamById";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "DeleteTeamById");
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamEndpoint);
			ht.call(soapAction, envelope);
			// true only means the call returned without throwing; the reply is not inspected.
			return true;
		}
		catch(ConnectException ce)
		{
			// connection failures are not logged
		}
		catch (Exception e) {
			LogUtil.err(e);
		}
		return false;
	}
	public static boolean modifyTeam(String id,String title,String master,boolean allowUp)
	{
		try
		{
			teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"ModifyTeam";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "ModifyTeam");
			request.addProperty("id", id);
			request.addProperty("title", title);
			request.addProperty("master", master);
			request.addProperty("allowUp", allowUp);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamEndpoint);
			ht.call(soapAction, envelope);
			return true;
		}
		catch(ConnectException ce)
		{
			// connection failures are not logged
		}
		catch (Exception e) {
			LogUtil.err(e);
		}
		return false;
	}
	public static boolean addTeam(String title,String master,boolean allowUp)
	{
		try
		{
			teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"AddTeam"; 
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "AddTeam");
			request.addProperty("title", title);
			request.addProperty("master", master);
			request.addProperty("allowUp", allowUp);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamEndpoint);
			ht.call(soapAction, envelope);
			return true;
		}
		catch(ConnectException ce)
		{
			// connection failures are not logged
		}
		catch (Exception e) {
			LogUtil.err(e);
		}
		return false;
	}
	public static List<UserBundle>  getMyTeams(String master)
	{
		try
		{
			teamEndpoint = ForwardHelper.getWebServicePath()+"TeamSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"GetMyTeams";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetMyTeams");
			// The master argument is sent under the element name id.
			request.addProperty("id", master);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamEndpoint);
			ht.call(soapAction, envelope);
			
			SoapObject result = (SoapObject)envelope.bodyIn;
			result = (SoapObject)result.getProperty(0);
			List<UserBundle> lt = parseTeamsWithMembers(result);
			// drop duplicate teams, keeping the first occurrence of each id
			List<UserBundle> teams  = new ArrayList<UserBundle>();
			// Order is preserved. For example, ids A, B, A come back as A, B. Each entry is
			// compared with every team already kept, so the work grows with the square of the
			// number of teams.
			for (UserBundle t:lt)
			{
				boolean found = false;
				for (UserBundle m:teams) {
					if(t.team.id.equals(m.team.id))
						{
						found = true;
						break;
						}
					
				}
				if(found== false)
					teams.add(t);
			}
			return teams;
			
		}
		catch (Exception e) {
			LogUtil.err(e);
			
			return new ArrayList<UserBundle>();
		}
	}
	
	/**
	 * Reads each child of the array as one team, in reply order; a single bad element discards the
	 * whole list.
	 */
	private static List<Team> parseTeams(SoapObject result)
	{
		try {
			List<Team> lists = new ArrayList<Team>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soap = (SoapObject)result.getProperty(i);
				Team team = new Team();
				team.id = soap.getProperty("Id").toString();
				team.title = soap.getProperty("Title").toString();
				team.master = soap.getProperty("Master").toString();
				team.oss = Integer.parseInt(soap.getProperty("Oss").toString());
				team.allowUp = Boolean.parseBoolean(soap.getProperty("AllowUp").toString());

				
				
				lists.add(team);
				
			}
			return lists;
		} catch (Exception e) {
			LogUtil.err(e);
			return new ArrayList<Team>();
		}
	}
}
