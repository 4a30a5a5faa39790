/*
 * Serializable wrapper that holds one UserCenter in the userinfo field, exposed through
 * getUserCenter and setUserCenter.
 */
package com.zenmerex.home.api.domain;

import java.io.Serializable;

public class RD_user_center implements Serializable {
    private UserCenter userinfo;

    public UserCenter getUserCenter() {
        return userinfo;
    }

    public void setUserCenter(UserCenter userCenter) {
        this.userinfo = userCenter;
    }
}
