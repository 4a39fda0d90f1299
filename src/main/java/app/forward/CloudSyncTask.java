package app.forward;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;
import app.remote.UserBundle;

import com.jd.onekey.util.AlbumUtil;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.ZipHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 同步云相册，下载最新的云相册内容
 *
 */
final class CloudSyncTask implements Runnable {

    final String albumName;
    final Handler handler;
    final boolean silent;
    final Context context;

    CloudSyncTask(String name, Handler handler, boolean silent, Context context) {
        this.albumName = name;
        this.handler = handler;
        this.silent = silent;
        this.context = context;
    }

    public void run() {

        int indexId = -1;
        List<UserBundle> ubs = ForwardHelper.loadMyTeams();//根据相册名查找对应的账号编号
        for (UserBundle ub : ubs) {
            if (ub.team.id.equals(albumName)) {
                indexId = ub.team.oss;
                break;
            }
        }

        OssInfo credential = OssService.getOssById(indexId);


        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(credential.ossId, credential.ossKey);
        OSS client = new OSSClient(ForwardHelper.appContext, credential.server, credentialProvider, conf);

        ListObjectsRequest listObjects = new ListObjectsRequest(credential.bucket);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        listObjects.setPrefix(albumName + "/" + sdf.format(new Date()) + "/");
        listObjects.setMaxKeys(1000);

        final List zips = new ArrayList();
        client.asyncListObjects(listObjects, new CloudListCallback(this, zips)).waitUntilFinished();

        Collections.sort(zips, new Comparator<AlbumSync.RemoteZip>() {
            public int compare(AlbumSync.RemoteZip o1, AlbumSync.RemoteZip o2) {
                long value1 = o1.modifiedTime;
                long value2 = o2.modifiedTime;
                if (value1 > value2) {
                    return 1;
                } else if (value1 == value2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        if (zips.size() == 0) {
            if (handler != null) {
                Message message = new Message();
                message.arg1 = Constant.Message.NOTODOWN;
                handler.sendMessage(message);
            }

            return;
        }

        //提示进行云相册刷新

        if (handler != null && silent) {
            Message message = new Message();
            message.arg1 = 57;
            message.arg2 = zips.size();
            message.obj = albumName;
            handler.sendMessage(message);

            return;
        }
        LicenseInfo ti = ForwardHelper.getTaskSettings();
        if (ti == null && !silent) {
            handler.post(new Runnable() {
                public void run() {
                    ForwardHelper.showTitledAlert(context, "提示", "获取会员错误，请退出重新打开软件或者重启手机！");
                }
            });

            return;
        }

        String today = sdf.format(ForwardHelper.getTaskSettings().sysDate);
        String dbForm = sdf.format(new Date());

        boolean result = today.compareTo(dbForm) < 0;
        if (result) {
            if (ti.maxCount < zips.size()) {
                if ((handler != null) && !silent) {
                    handler.post(new Runnable() {
                        public void run() {
                            LicenseInfo ti = ForwardHelper.getTaskSettings();
                            ForwardHelper.showTitledAlert(context, "提示", "需下载" + zips.size() + "个相册，您的简币(" + ti.maxCount + ")不够，请在【会员中心】充值");
                        }
                    });
                }

                return;
            }
            ti.maxCount -= zips.size();
            ForwardHelper.saveAppConfig(ti);
            SaleService.modifyCloudCount(ti.appId, -zips.size());
        }

        if (handler != null) {
            Message message = new Message();
            message.arg1 = Constant.Message.DOWNBEGIN;
            message.arg2 = zips.size();
            handler.sendMessage(message);
        }

        for (int i = 0; i < zips.size(); i++) {
            if (handler != null) {
                Message message = new Message();
                message.arg1 = Constant.Message.DOWNING;
                message.arg2 = (i + 1);
                handler.sendMessage(message);
            }
            AlbumSync.downloadToCloud(albumName, client, credential, ((AlbumSync.RemoteZip) zips.get(i)).path);
        }

        //第3步：文件解压缩
        File rawDir = new File(FileUtil.getFolder("cloud") + "/" + albumName);
        if (rawDir.exists() && rawDir.listFiles() != null) {
            List zipFiles = new ArrayList();
            for (File file2 : rawDir.listFiles()) {
                if (file2.getName().endsWith(".zip")) {
                    zipFiles.add(file2);
                }
            }
            for (int i = 0; i < zipFiles.size(); i++) {

                if ((handler != null) && !silent) {
                    Message message = new Message();
                    message.arg1 = Constant.Message.UNZIPING;
                    message.arg2 = (i + 1);
                    handler.sendMessage(message);
                }
                File next = (File) zipFiles.get(i);
                String destDir = rawDir.getAbsolutePath() + "/" + next.getName().substring(0, next.getName().length() - 4);
                result = ZipHelper.unZipFile(destDir, ((File) zipFiles.get(i)).getAbsolutePath());
                if (result) {
                    ((File) zipFiles.get(i)).delete();
                }

                String planText = AlbumUtil.getAlbumDes(destDir);
                AlbumUtil.writeDis(destDir, false, planText);
            }

            ForwardHelper.syncRunning = false;
            if ((handler != null) && !silent) {
                Message message = new Message();
                message.arg1 = Constant.Message.DOWNFINISHED;
                message.obj = "本次下载/解压：" + zipFiles.size() + "个朋友圈！";
                handler.sendMessage(message);
            }

        }
    }
}
