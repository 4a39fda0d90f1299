package com.jd.onekey.db;

import java.io.Serializable;

/**
 * A friend whose albums are forwarded: one row of the Friends table (FriendDao).
 */
public class FriendEntity implements Serializable {
    private int id;
    private String nickName;
    private String mmId;
    private String prefix;
    private boolean status = true;
    private boolean prefixChecked = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMmId() {
        return mmId;
    }

    public void setMmId(String mmId) {
        this.mmId = mmId;
    }

    /** The text put before the album's text when forwarding, e.g. "转发自【Tom/t01】". */
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** Active friends are listed first. */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /** Whether the prefix goes before the album's text. */
    public boolean isPrefixChecked() {
        return prefixChecked;
    }

    public void setPrefixChecked(boolean prefixChecked) {
        this.prefixChecked = prefixChecked;
    }
}
