/*
 * Event describing an account bound on a third-party platform. The person center listens for it on
 * RxBus and marks that platform as bound when name is non-empty.
 */
package com.zenmerex.home.module.login;

public class E_BindAccount {

    // 1新浪微博 2QQ 3微信
    private int platform = 0;
    private String ucinfo;
    //绑定后返回的姓名
    private String name;

    public E_BindAccount(int platform, String ucinfo, String name) {
        super();
        this.platform = platform;
        this.ucinfo = ucinfo;
        this.name = name;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getUcinfo() {
        return ucinfo;
    }

    public void setUcinfo(String ucinfo) {
        this.ucinfo = ucinfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
