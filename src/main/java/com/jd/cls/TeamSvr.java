/*
 * Client for the team operations of the SOAP service. Each static method recomputes the shared
 * endPoint, sends a SOAP 1.1 request with .NET serialization through HttpTransportSE, and returns
 * either a success flag or parsed objects. getMyTeams(String) sends the query, has the private
 * getMyTeams(SoapObject) parse the reply, and then drops repeated teams. Every method catches its
 * own exceptions, so callers see false or an empty list instead of an error.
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

public class TeamSvr {
	static String endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";

	public static boolean addTeam(String title, String master, boolean allowUp) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "AddTeam";
			String METHOD_NAME = "AddTeam";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);

			request.addProperty("title", title);
			request.addProperty("master", master);
			request.addProperty("allowUp", allowUp);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			// The response body is not inspected, so success means only that the call returned
			// without throwing.
			ht.call(SOAP_ACTION, envelope);

			return true;

		} catch (ConnectException e) {
		} catch (Exception e) {

			// Connection failures go to the empty handler above and return false without logging.
			// Other exceptions are logged.
			LogUtil.err(e);
		}
		return false;

	}

	public static boolean deleteTeamById(String id) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "DeleteTeamById";
			String METHOD_NAME = "DeleteTeamById";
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

	public static boolean modifyTeam(String id, String title, String master,
			boolean allowUp) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "ModifyTeam";
			String METHOD_NAME = "ModifyTeam";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);

			request.addProperty("id", id);
			request.addProperty("title", title);
			request.addProperty("master", master);
			request.addProperty("allowUp", allowUp);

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

	public static List<MyTeam> getMyTeams(String member) {
		try {

			endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";
			String SOAP_ACTION = ForwardHelper.namespaceUri + "GetMyTeams";
			String METHOD_NAME = "GetMyTeams";
			SoapObject request = new SoapObject(ForwardHelper.namespaceUri,
					METHOD_NAME);
			// The member value is sent under the property name id.
			request.addProperty("id", member);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(endPoint);

			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty(0);

			List<MyTeam> myTeams = getMyTeams(result);
			// keep only the first entry for each team id
			List<MyTeam> list = new ArrayList<MyTeam>();
			// A linear scan against the kept list preserves response order. For example, rows for
			// team ids A, B, A yield A then B, and the second A is dropped along with its member
			// list.
			for (MyTeam myTeam : myTeams) {
				boolean exists = false;
				for (MyTeam t : list) {
					if (myTeam.team.Id.equals(t.team.Id)) {
						exists = true;
						break;
					}
				}
				if (!exists)
					list.add(myTeam);

			}
			return list;

		} catch (Exception e) {

			LogUtil.err(e);
		}
		return new ArrayList<MyTeam>();
	}

	/**
	 * Each child of soap is a pair: property 0 holds the team fields and property 1 holds that
	 * team's member rows. Oss must parse as an int, and AllowUp becomes true only for the text
	 * true in any letter case. A bad number, a missing property or a wrong type throws; the error
	 * is logged and the whole result is replaced by an empty list.
	 */
	private static List<MyTeam> getMyTeams(SoapObject soap) {
		try {
			endPoint = ForwardHelper.getWebServicePath() + "TeamSvr.asmx";

			List<MyTeam> list = new ArrayList<MyTeam>();

			int size = soap.getPropertyCount();
			for (int i = 0; i < size; i++) {

				SoapObject p = (SoapObject) soap.getProperty(i);

				SoapObject st = (SoapObject) p.getProperty(0);
				Team team = new Team();
				team.Id = st.getProperty("Id").toString();
				team.Title = st.getProperty("Title").toString();
				team.Master = st.getProperty("Master").toString();
				team.Oss = Integer.parseInt(st.getProperty("Oss").toString());
				team.AllowUp = Boolean.parseBoolean(st.getProperty("AllowUp")
						.toString());

				List<TeamMember> members = new ArrayList<TeamMember>();
				// The same variable is reused for the member list once the team fields have been
				// read from it.
				st = (SoapObject) p.getProperty(1);
				for (int j = 0; j < st.getPropertyCount(); j++) {
					SoapObject so = (SoapObject) st.getProperty(j);
					TeamMember t = new TeamMember();
					t.Id = so.getProperty("Id").toString();
					t.TeamId = so.getProperty("TeamId").toString();
					t.Member = so.getProperty("Member").toString();
					t.Nick = so.getProperty("Nick").toString();
					members.add(t);

				}

				// Each MyTeam pairs one team with exactly the members listed beside it in the same
				// row.
				MyTeam m = new MyTeam();
				m.team = team;
				m.members = members;

				list.add(m);

			}

			return list;

		} catch (Exception ex) {
			LogUtil.err(ex);
		}
		return new ArrayList<MyTeam>();
	}

}
