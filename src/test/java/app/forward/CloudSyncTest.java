package app.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jd.onekey.adapter.AlbumItem;
import com.jd.onekey.util.AlbumUtil;
import com.jd.util.FileUtil;
import com.jd.util.ZipHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;
import app.remote.SoapService;
import app.remote.TeamClient;
import stub.oss.OssStoreStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServiceStub webService;
    private OssStoreStub ossStore;
    private OssInfo oss;
    private OSS client;
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void startServers() throws Exception {
        webService = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), tmp.newFolder("ws"));
        oss = OssService.getOssById(1);
        ossStore = OssStoreStub.start(new URL(oss.server).getPort(), tmp.newFolder("oss"));
        ForwardHelper.appContext = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ForwardHelper.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        Map<String, String> member = new HashMap<>();
        member.put("Code", "m1");
        member.put("CloudCnt", "10");
        member.put("OssId", "1");
        webService.store().insert("Sale", member);
        ForwardHelper.saveAppConfig(SaleService.getSaleById("m1"));
        client = AlbumSync.createClient(oss.server, oss.ossId, oss.ossKey);
    }

    @After
    public void stopServers() {
        ossStore.stop();
        webService.stop();
    }

    private String uploadAlbum(String key, String text) throws Exception {
        File album = new File(tmp.newFolder(), String.valueOf(System.currentTimeMillis()));
        album.mkdirs();
        File picture = new File(album, "1.jpg");
        picture.createNewFile();
        AlbumUtil.writeDis(album.getPath(), false, text);
        AlbumUtil.writePics(album.getPath(), Arrays.asList(picture.getPath()));
        client.putObject(new PutObjectRequest(oss.bucket, key + "/" + album.getName() + ".zip", ZipHelper.zipAlbum(album.getPath())));
        return album.getName();
    }

    private List<String> keys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (OSSObjectSummary summary : client.listObjects(new ListObjectsRequest(oss.bucket)).getObjectSummaries())
            keys.add(summary.getKey());
        return keys;
    }

    @Test
    public void teamAlbumIsDownloadedUnzippedAndCharged() throws Exception {
        assertTrue(TeamClient.addTeam("团队", "m1", true));
        ForwardHelper.saveMyTeams(TeamClient.getMyTeams("m1"));
        String teamId = ForwardHelper.loadMyTeams().get(0).team.id;
        new File(FileUtil.getFolder("cloud"), teamId).mkdirs();
        String name = uploadAlbum(teamId + "/" + today, "团队的相册");

        final List<String> done = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 29) done.add(String.valueOf(msg.obj));
            }
        };
        AlbumSync.syncCloudAlbum(teamId, handler, RuntimeEnvironment.getApplication(), false);
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("本次下载/解压：1个朋友圈！", done.get(0));

        List<AlbumItem> albums = AlbumUtil.getAlbums(FileUtil.getFolder("cloud") + "/" + teamId);
        assertEquals(1, albums.size());
        assertEquals(name, new File(albums.get(0).getPath()).getName());
        assertEquals("团队的相册", AlbumUtil.getAlbumDes(albums.get(0).getPath()));
        assertEquals(9, ForwardHelper.getTaskSettings().maxCount);
        assertEquals(9, SaleService.getSaleById("m1").maxCount);
    }

    @Test
    public void cleanupRemovesUploadsOfEarlierDays() throws Exception {
        ForwardHelper.saveSysParm(SoapService.getSysParm3(null, null));
        uploadAlbum("m1/20000101", "旧的");
        uploadAlbum("m1/" + today, "今天的");
        AlbumSync.removeStaleItems(client);
        List<String> left = keys();
        assertEquals(1, left.size());
        assertTrue(left.get(0).startsWith("m1/" + today + "/"));
    }
}
