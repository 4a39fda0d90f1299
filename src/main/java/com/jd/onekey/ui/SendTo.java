package com.jd.onekey.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jd.onekey.R;
import com.jd.util.LogUtil;
import com.jd.util.ZipHelper;

import album.IpAdapter;
import app.forward.AlbumSync;
import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends the albums in "Paths" to the members whose OssOwner is this member: each album is zipped
 * and uploaded under "<this member's appId>/<yyyyMMdd>/" of this member's OSS account, where they
 * download from.
 */
public class SendTo extends AppCompatActivity {
    ArrayList<String> paths;
    List<LicenseInfo> members = new ArrayList<LicenseInfo>();
    List<IpAdapter.IpEntry> items = new ArrayList<IpAdapter.IpEntry>();
    IpAdapter adapter;
    ListView listView;
    ProgressDialog progressDialog;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to);

        paths = getIntent().getStringArrayListExtra("Paths");
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        ((TextView) findViewById(R.id.lblTitle)).setText("分发素材（" + paths.size() + "个）给会员");
        listView = (ListView) findViewById(R.id.lst);

        findViewById(R.id.btnAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.select(false);
            }
        });
        findViewById(R.id.btnReverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.select(true);
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAlbums();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new IpAdapter(this, items);
        listView.setAdapter(adapter);
        loadMembers();
    }

    private void loadMembers() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在读取会员...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String appId = ForwardHelper.getTaskSettings().appId;
                final List<LicenseInfo> list = SaleService.getSalesByOssOwner(appId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        members.clear();
                        items.clear();
                        if (list != null) {
                            for (LicenseInfo info : list) {
                                if (info.appId == null || info.appId.equals(appId)) {
                                    continue;
                                }
                                members.add(info);
                                IpAdapter.IpEntry entry = new IpAdapter.IpEntry();
                                entry.ip = info.appId + "（" + info.productName + "）";
                                entry.selected = false;
                                items.add(entry);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            findViewById(R.id.lblEmpty).setVisibility(View.VISIBLE);
                        }
                        if (list == null && !isFinishing()) {
                            ForwardHelper.showTitledAlert(SendTo.this, "提示", "读取会员错误，请稍后再试！");
                        }
                    }
                });
            }
        }).start();
    }

    private void sendAlbums() {
        final List<String> targets = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                targets.add(members.get(i).appId);
            }
        }
        if (targets.isEmpty()) {
            ForwardHelper.showTitledAlert(this, "提示", "请选择要发送的会员！");
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在发送...");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在发送：0/" + paths.size());
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                String error = null;
                OssInfo oss = OssService.getOssById(ForwardHelper.getTaskSettings().ossId);
                if (oss == null) {
                    error = "获取云相册账号错误，请稍后再试！";
                } else {
                    OSS client = AlbumSync.createClient(oss.server, oss.ossId, oss.ossKey);
                    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    for (int i = 0; i < paths.size(); i++) {
                        final int position = i + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage("正在发送：" + position + "/" + paths.size());
                            }
                        });
                        String zipPath = ZipHelper.zipAlbum(paths.get(i));
                        if (zipPath == null) {
                            continue;
                        }
                        try {
                            String name = new File(zipPath).getName();
                            client.putObject(new PutObjectRequest(oss.bucket, ForwardHelper.getTaskSettings().appId + "/" + today + "/" + name, zipPath));
                            count++;
                        } catch (Exception e) {
                            LogUtil.err(e);
                        } finally {
                            new File(zipPath).delete();
                        }
                    }
                }

                final int sent = count;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        if (message != null) {
                            ForwardHelper.showTitledAlert(SendTo.this, "提示", message);
                        } else if (sent < paths.size()) {
                            ForwardHelper.showTitledAlert(SendTo.this, "发送完成", "共发送：" + sent
                                    + "个素材，有" + (paths.size() - sent) + "个未发送成功。");
                        } else {
                            ForwardHelper.showTitledAlert(SendTo.this, "发送完成", "共发送：" + sent
                                    + "个素材给" + targets.size() + "个会员");
                        }
                    }
                });
            }
        }).start();
    }
}
