/*
 * Holds the signed-in user's profile as a plain bean of string fields with getters and setters. It
 * implements Serializable, so a whole UserCenter can be put into an Intent or Bundle.
 */
package com.zenmerex.home.api.domain;

import java.io.Serializable;

/**
 * The signed-in user as user_login, user_openid_login and user_center return it under
 * "userinfo". The three *uid fields are the bound third-party accounts ("" when not bound).
 */
public class UserCenter implements Serializable {

    /**
     * Fixed so that already serialized copies stay readable after compatible changes; a new value
     * makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = -2873301946551203874L;

    /**
     * Every field is a String, including uid and phone, so reading them never involves number
     * parsing or overflow.
     */
    private String uid;
    private String scrname;
    private String phone;
    private String icon;
    private String qquid;
    private String sinaweibouid;
    private String weixinuid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScrname() {
        return scrname;
    }

    public void setScrname(String scrname) {
        this.scrname = scrname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQquid() {
        return qquid;
    }

    public void setQquid(String qquid) {
        this.qquid = qquid;
    }

    public String getSinaweibouid() {
        return sinaweibouid;
    }

    public void setSinaweibouid(String sinaweibouid) {
        this.sinaweibouid = sinaweibouid;
    }

    public String getWeixinuid() {
        return weixinuid;
    }

    public void setWeixinuid(String weixinuid) {
        this.weixinuid = weixinuid;
    }
}
