/*
 * Holds one update offer in final fields, which VersionManager reads; being Serializable, it can
 * also travel as an Intent or Bundle extra.
 */
package com.zenmerex.libupdater;

import java.io.Serializable;

/**
 * An update the server offers: its version name (e.g. "1.2.0"), the package url, the change log,
 * whether it is forced (force == 1) and the package size in bytes.
 */
public class VersionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String version;
    private final String url;
    private final String content;
    /**
     * Only the value 1 makes the update forced; 0 or any other value leaves it optional.
     */
    private final int force;
    /**
     * Zero or less means unknown: the dialog shows no size line and the progress bar starts
     * indeterminate.
     */
    private final long filesize;

    public VersionBean(String version, String url, String content, int force, long filesize) {
        this.version = version;
        this.url = url;
        this.content = content;
        this.force = force;
        this.filesize = filesize;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public int getForce() {
        return force;
    }

    /**
     * Whether the update can't be declined.
     */
    public boolean isForce() {
        return force == 1;
    }

    public long getFilesize() {
        return filesize;
    }
}
