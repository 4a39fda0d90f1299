package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.jd.cls.MmVerSvr;
import com.jd.cls.MyTeam;
import com.jd.cls.OssSvr;
import com.jd.cls.ResRecSvr;
import com.jd.cls.Sale;
import com.jd.cls.SaleSvr;
import com.jd.cls.SysParm;
import com.jd.cls.TeamMemberSvr;
import com.jd.cls.TeamSvr;
import com.jd.cls.WxUser;
import com.jd.cls.WxUserSvr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.forward.ForwardHelper;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void putMember(String code) {
        Map<String, String> row = new HashMap<>();
        row.put("Code", code);
        row.put("Name", "Member " + code);
        row.put("EffectDate", "2099-01-01T00:00:00");
        row.put("CloudCnt", "10");
        server.store().insert("Sale", row);
    }

    @Test
    public void teamWrittenByOneLayerIsReadByTheOther() {
        putMember("m1");
        assertTrue(TeamClient.addTeam("相册组", "m1", true));
        List<MyTeam> mine = TeamSvr.getMyTeams("m1");
        assertEquals(1, mine.size());
        assertEquals("相册组", mine.get(0).team.Title);
        assertTrue(mine.get(0).team.AllowUp);
        String teamId = mine.get(0).team.Id;

        assertTrue(TeamMemberSvr.addTeamMember(teamId, "m2", "小王"));
        List<TeamMember> members = TeamMemberClient.getMembersByTeam(teamId);
        assertEquals(1, members.size());
        assertEquals("小王", members.get(0).nick);
        List<UserBundle> forMember = TeamClient.getMyTeams("m2");
        assertEquals(1, forMember.size());
        assertEquals(teamId, forMember.get(0).team.id);
        assertEquals("m2", forMember.get(0).members.get(0).member);

        assertTrue(TeamClient.deleteTeam(teamId));
        assertTrue(TeamSvr.getMyTeams("m1").isEmpty());
        assertTrue(TeamMemberClient.getMembersByTeam(teamId).isEmpty());
    }

    @Test
    public void memberLookupReadsTheRecordWithItsLicenceExpired() {
        putMember("m1");
        LicenseInfo info = SaleService.getSaleById("m1");
        assertEquals("m1", info.appId);
        assertEquals("Member m1", info.productName);
        assertTrue(info.expireDate.before(new Date()));
        Sale sale = SaleSvr.getSaleById("m1");
        assertEquals("m1", sale.Code);
        assertTrue(sale.EffectDate.before(new Date()));

        assertNull(SaleService.getSaleById("nobody"));
        assertNull(SaleSvr.getSaleById("nobody"));
    }

    @Test
    public void licenceOperationsAreRefused() {
        LicenseInfo newMember = new LicenseInfo();
        newMember.appId = "m9";
        newMember.privateKey = "pw";
        newMember.superId = "NaN";
        assertFalse(SaleService.addSale(newMember));
        assertNull(SaleService.getSaleById("m9"));

        putMember("m1");
        assertEquals(0, SaleSvr.setOssGrant("m1", 12));
        assertFalse(SaleService.modifyCloudCount("m1", 5));
        assertTrue(SaleService.modifyCloudCount("m1", -3));
        assertEquals(7, SaleService.getSaleById("m1").maxCount);
        CardStats stats = CardClient.getCardStats("m1");
        assertEquals(0, stats.sum11 + stats.sum10 + stats.sum31 + stats.sum30 + stats.sum60 + stats.sum121 + stats.sum120);
    }

    @Test
    public void wxUsersAreAddedChangedAndDeleted() {
        assertTrue(WxUserSvr.addWxUser("m1", "wx_a", "主号"));
        List<WxUser> users = WxUserSvr.getWxUsersBySale("m1");
        assertEquals(1, users.size());
        assertTrue(WxUserSvr.modifyWxUser(users.get(0).Id, "wx_b", "副号"));
        assertEquals("wx_b", WxUserSvr.getWxUserById(users.get(0).Id).get(0).WxId);
        assertTrue(WxUserSvr.delWxUserById(users.get(0).Id));
        assertTrue(WxUserSvr.getWxUsersBySale("m1").isEmpty());
    }

    @Test
    public void ossAccountsAreReadThroughBothLayers() {
        assertEquals("onekey", OssSvr.getOssById(1).Bucket);
        assertEquals(1, OssService.getOsses().size());
        assertNull(OssService.getOssById(99));
    }

    @Test
    public void startUpParametersAreReadForThisDevice() {
        ForwardHelper.appContext = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ForwardHelper.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        SaleBundle bundle = SoapService.getSysParm3(null, null);
        assertEquals("device1", bundle.code.imei);
        assertTrue(bundle.code.effectDate.before(new Date()));
        assertEquals("OneKey", bundle.name.Code);
        assertFalse(bundle.name.TrialMode);
        assertNull(bundle.superSale);
        SysParm parm = MmVerSvr.getSysParm1(null, null);
        assertEquals("device1", parm.Customer.Imei);
        assertEquals("OneKey", parm.Product.Code);

        Map<String, String> row = new HashMap<>();
        row.put("ResId", "w1");
        row.put("Member", "m2");
        server.store().insert("ResRec", row);
        assertTrue(ResRecSvr.isResBeUsed("w1"));
        assertFalse(ResRecSvr.isResBeUsed("w2"));
    }

    @Test
    public void unreachableServiceFallsBackToTheSavedRecord() {
        server.stop();
        LicenseInfo info = SaleService.getSaleById("m1");
        assertNotNull(info);
        assertNull(info.appId);
        assertFalse(TeamClient.addTeam("t", "m1", false));
        assertTrue(TeamClient.getMyTeams("m1").isEmpty());
    }
}
