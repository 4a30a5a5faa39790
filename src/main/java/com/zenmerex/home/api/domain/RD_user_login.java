/*
 * Serializable wrapper that holds a single UserCenter in userinfo, read and written through
 * matching accessors.
 */
package com.zenmerex.home.api.domain;

import java.io.Serializable;

public class RD_user_login implements Serializable {
    private UserCenter userinfo;

    public UserCenter getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserCenter userinfo) {
        this.userinfo = userinfo;
    }
}
