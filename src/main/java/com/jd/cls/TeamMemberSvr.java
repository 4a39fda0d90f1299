/*
 * Wraps the team-member operations of a SOAP web service. Each static method rebuilds the endpoint
 * URL from ForwardHelper.getWebServicePath(), packs its arguments into a SOAP 1.1 request in the
 * ForwardHelper.namespaceUri namespace, and sends it with HttpTransportSE. The add, modify and
 * delete calls report only whether the call finished without an exception. getTeamMembersByTeam
 * passes the response to getMembers, which turns each returned row into a TeamMember. Failures
 * never propagate; they yield false or an empty list.
 */
package com.jd.cls;

import app.forward.ForwardHelper;
import com.jd.util.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TeamMemberSvr {
	/**
	 * Shared by every method in the class. Each call reassigns it before opening the transport, so
	 * a web service path changed after class loading is still used.
	 */
	static String endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";

	public static boolean addTeamMember(String teamId, String member,
			String nick) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddTeamMember";
			String METHOD_NAME = "AddTeamMember";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("teamId", teamId);
			request.addProperty("member", member);
			request.addProperty("nick", nick);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Tells ksoap2 to serialize the request in .NET style, matching the asmx service it is
			// sent to.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			// The response is never read, so true only means the call returned without throwing,
			// not that the server changed anything.
			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			// A connection failure is caught by the empty handler above and returns false without
			// logging. Any other failure is logged first.
			LogUtil.err(e);
		}
		return false;
	}

	public static boolean modifyMember(String id, String nick) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ModifyTeamMember";
			String METHOD_NAME = "ModifyTeamMember";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("id", id);
			request.addProperty("nick", nick);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return false;

	}

	public static boolean deleteTeamMemberById(String id) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri
					+ "DeleteTeamMemberById";
			String METHOD_NAME = "DeleteTeamMemberById";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("id", id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return false;
	}

	public static List<TeamMember> getTeamMembersByTeam(String teamId) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetTeamMembersByTeam";
			String METHOD_NAME = "GetTeamMembersByTeam";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			request.addProperty("teamId", teamId);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			// The first child of the response body holds the member rows. A fault reply fails this
			// cast and falls to the catch, which yields an empty list.
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			return getMembers(result);
		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<TeamMember>();
	}

	/**
	 * Reads each child of soap as a row with Id, TeamId, Member and Nick, keeping response order.
	 * A missing property or a non-object child throws, and then the whole list is discarded for an
	 * empty one. Callers therefore cannot tell a failure from a team with no members.
	 */
	public static List<TeamMember> getMembers(SoapObject soap) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamMemberSvr.asmx";
			List<TeamMember> list = new ArrayList<TeamMember>();
			int size = soap.getPropertyCount();
			for (int i = 0; i < size; i++) {

				SoapObject so = (SoapObject) soap.getProperty(i);
				TeamMember t = new TeamMember();
				t.Id = so.getProperty("Id").toString();
				t.TeamId = so.getProperty("TeamId").toString();
				t.Member = so.getProperty("Member").toString();
				t.Nick = so.getProperty("Nick").toString();
				list.add(t);

			}

			return list;

		} catch (Exception ex) {
			LogUtil.err(ex);
		}
		return new ArrayList<TeamMember>();
	}

}
