/*
 * Serializable wrapper that holds one CheckUpdate in a field named list, exposed through
 * getCheckUpdate and setCheckUpdate.
 */
package com.zenmerex.home.api.domain.checkupdate;

import java.io.Serializable;

public class RD_sys_checkupdate implements Serializable {

    private CheckUpdate list;

    public CheckUpdate getCheckUpdate() {
        return list;
    }

    public void setCheckUpdate(CheckUpdate checkUpdate) {
        this.list = checkUpdate;
    }
}
