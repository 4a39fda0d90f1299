package com.jd.onekey.ui;

import android.os.Message;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jd.util.LogUtil;
import com.jd.util.ZipHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.forward.AlbumSync;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;
import app.remote.UserBundle;

/**
 * Runs off the main thread: uploads the albums as zip files to the team's cloud folder for today,
 * after removing the team's uploads of earlier days. Progress goes to FriendAlbum's handler.
 */
class UploadTask implements Runnable {
    final FriendAlbum activity;
    final String teamCode;
    final List<String> folders;

    UploadTask(FriendAlbum activity, String teamCode, List<String> folders) {
        this.activity = activity;
        this.teamCode = teamCode;
        this.folders = folders;
    }

    private void send(int what, int count, Object text) {
        Message message = new Message();
        message.arg1 = what;
        message.arg2 = count;
        message.obj = text;
        activity.handler.sendMessage(message);
    }

    @Override
    public void run() {
        int ossId = -1;
        for (UserBundle ub : ForwardHelper.loadMyTeams()) {
            if (ub.team.id.equals(teamCode)) ossId = ub.team.oss;
        }
        OssInfo oss = OssService.getOssById(ossId);
        if (oss == null) {
            send(29, 0, "获取团队云相册账号错误，请稍后再试！");
            return;
        }
        String today = teamCode + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
        int count = 0;
        try {
            OSS client = AlbumSync.createClient(oss.server, oss.ossId, oss.ossKey);
            ListObjectsRequest list = new ListObjectsRequest(oss.bucket);
            list.setPrefix(teamCode + "/");
            list.setMaxKeys(1000);
            List<String> stale = new ArrayList<String>();
            for (OSSObjectSummary summary : client.listObjects(list).getObjectSummaries()) {
                if (!summary.getKey().startsWith(today)) stale.add(summary.getKey());
            }
            send(53, stale.size(), null);
            for (int i = 0; i < stale.size(); i++) {
                client.deleteObject(new DeleteObjectRequest(oss.bucket, stale.get(i)));
                send(54, i + 1, null);
            }
            send(30, folders.size(), null);
            for (String folder : folders) {
                String zip = ZipHelper.zipAlbum(folder);
                if (zip == null) continue;
                client.putObject(new PutObjectRequest(oss.bucket, today + new File(zip).getName(), zip));
                new File(zip).delete();
                count++;
                send(28, count, null);
            }
        } catch (Exception ex) {
            LogUtil.err(ex);
        }
        // Uploads are charged 2 coins each once the team album licence has run out.
        LicenseInfo license = ForwardHelper.getTaskSettings();
        if (count > 0 && (license.sysDate == null || license.sysDate.before(ForwardHelper.truncateToDay(new Date())))) {
            license.maxCount -= count * 2;
            ForwardHelper.saveAppConfig(license);
            SaleService.modifyCloudCount(license.appId, -count * 2);
        }
        send(29, count, "本次上传：" + count + "个相册！");
    }
}
