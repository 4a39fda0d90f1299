/*
 * Calls the team member service at TeamMemberSvr.asmx to list a team's members and to add, modify
 * and delete members. getMembersByTeam sends the team id and passes the first child of the reply
 * body to parseMembers, which maps each child to a TeamMember. The write methods follow the same
 * request steps and return true when the call finishes without an exception; they read nothing
 * back. Connection failures are silent and other errors are logged. Each method refreshes the
 * shared static teamMemberEndpoint from ForwardHelper.getWebServicePath() first.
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

public class TeamMemberClient 
{
	/**
	 * Shared by every method and rebuilt before each use, so its value from class load matters
	 * only until the first call.
	 */
	static String teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
	public static List<TeamMember> parseMembers(SoapObject result)
	{
		try
		{
			teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
			
			List<TeamMember> lists = new ArrayList<TeamMember>();
			// Members keep reply order. One missing element or a child that is not a SoapObject
			// discards the whole list, and an empty one is returned.
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soap  = (SoapObject)result.getProperty(i);
				
				TeamMember mem = new TeamMember();
				mem.id = soap.getProperty("Id").toString();
				mem.teamId = soap.getProperty("TeamId").toString();
				mem.member = soap.getProperty("Member").toString();
				mem.nick = soap.getProperty("Nick").toString();

				lists.add(mem);
				
			}
			return lists;
		}
		catch(Exception e){
			LogUtil.err(e);
			return new ArrayList<TeamMember>();
		}
	}
	/**
	 * Deletes by record id; false covers both connection failures and other errors.
	 */
	public static boolean deleteMember(String id)
	{
		try
		{
			teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"DeleteTeamMemberById";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "DeleteTeamMemberById");
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamMemberEndpoint);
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
	/**
	 * Only the nick is sent along with the id.
	 */
	public static boolean modifyMember(String id,String nick)
	{
		try
		{
			teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"ModifyTeamMember";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "ModifyTeamMember");
			request.addProperty("id", id);
			request.addProperty("nick", nick);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamMemberEndpoint);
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
	/**
	 * Returns false if the call throws. The new record's id is not read back here;
	 * getMembersByTeam returns the stored records with their ids.
	 */
	public static boolean addMember(String teamId,String member,String nick)
	{
		try
		{
			teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"AddTeamMember"; 
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "AddTeamMember");
			request.addProperty("teamId", teamId);
			request.addProperty("member", member);
			request.addProperty("nick", nick);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamMemberEndpoint);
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
	public static List<TeamMember> getMembersByTeam(String team)
	{
		try
		{
			teamMemberEndpoint = ForwardHelper.getWebServicePath()+"TeamMemberSvr.asmx";
			String soapAction = ForwardHelper.namespaceUri+"GetTeamMembersByTeam";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri, "GetTeamMembersByTeam");
			// The argument goes out under the element name teamId.
			request.addProperty("teamId", team);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// create HttpTransportSE object
			HttpTransportSE ht = new HttpTransportSE(teamMemberEndpoint);
			ht.call(soapAction, envelope);
			
			// The reply is cast without a fault or null check. Any failure is logged and an empty
			// list is returned, the same result as a team with no members.
			SoapObject result = (SoapObject)envelope.bodyIn;
			result = (SoapObject)result.getProperty(0);
			return parseMembers(result);
			
		}
		catch (Exception e) {
			LogUtil.err(e);
			
			return new ArrayList<TeamMember>();
		}
	}
}
