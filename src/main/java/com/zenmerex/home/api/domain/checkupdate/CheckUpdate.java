/*
 * Carries the server's description of the newest app version as a Serializable bean. Callers read
 * url to decide whether there is an update, force to decide whether it is mandatory, and the rest
 * for display.
 */
package com.zenmerex.home.api.domain.checkupdate;

import java.io.Serializable;

/**
 * The newest app version as sys_checkupdate returns it under "list". An empty url means there is
 * no update.
 */
public class CheckUpdate implements Serializable {

    /**
     * Fixed so that serialized copies stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 6419027731185540263L;

    /**
     * Kept as the text the server sends; any ordering against the installed version is left to the
     * caller.
     */
    private String version;
    private String url;
    /** The change log. */
    private String content;
    /** 1 = the update is mandatory. */
    private int force;
    /** Bytes. */
    private long filesize;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getForce() {
        return force;
    }

    /**
     * Any value other than 1, including the default 0 when the key is absent, leaves the update
     * optional.
     */
    public void setForce(int force) {
        this.force = force;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
