package com.jd.onekey.ui;

import com.jd.cls.WxGroupSvr;

import app.forward.ForwardHelper;

/**
 * 添加或编辑（extra Id）提供的微信群：与 AddWxUser 相同，只是保存群二维码文件名
 */
public class AddWxGroup extends AddWxUser {
    @Override
    String getWxIdName() {
        return "群二维码文件名";
    }

    @Override
    String getWxIdExtra() {
        return "Path";
    }

    @Override
    boolean save(String wxId, String des) {
        return id == null ? WxGroupSvr.addWxGroup(ForwardHelper.getLocalSale().Code, des, wxId) : WxGroupSvr.modifyWxGroup(id, des, wxId);
    }
}
