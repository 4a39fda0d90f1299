package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jd.cls.Oss;
import com.jd.cls.OssSvr;
import com.jd.cls.WxGroupSvr;
import com.jd.util.LogUtil;
import com.jd.util.UriPathUtils;

import java.io.File;

import app.forward.AlbumSync;
import app.forward.ForwardHelper;

/**
 * 添加或编辑（extra Id）提供的微信群：与 AddWxUser 相同，群二维码图片从相册选择，
 * 上传到 OSS 的 JdOneKeyErWei/ 下，保存其文件名（OneMain4 由此下载、删除）
 */
public class AddWxGroup extends AddWxUser {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtWxId.setFocusable(false);
        txtWxId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            txtWxId.setText(UriPathUtils.getPathFromUri(this, data.getData()));
        }
    }

    @Override
    String getWxIdName() {
        return "群二维码图片";
    }

    @Override
    String getWxIdExtra() {
        return "Path";
    }

    @Override
    boolean save(String wxId, String des) {
        String code = ForwardHelper.getLocalSale().Code;
        File picked = new File(wxId);
        if (picked.isFile()) {  // 新选的图片：上传
            String name = code + "_" + System.currentTimeMillis() + ".jpg";
            try {
                Oss oss = OssSvr.getOssById(1);
                AlbumSync.createClient(oss.Server, oss.OssId, oss.OssKey).putObject(new PutObjectRequest(oss.Bucket, "JdOneKeyErWei/" + name, picked.getPath()));
            } catch (Exception e) {
                LogUtil.err(e);
                return false;
            }
            wxId = name;
        }
        return id == null ? WxGroupSvr.addWxGroup(code, des, wxId) : WxGroupSvr.modifyWxGroup(id, des, wxId);
    }
}
