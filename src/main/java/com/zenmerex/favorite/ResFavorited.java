/*
 * One stored favorite as a plain bean: NewsFavoriter builds it with the full constructor, and Gson
 * rebuilds it from the stored JSON through the no-arg constructor and the fields. Gson matches
 * JSON keys to these field names, so renaming a field loses that value from lists that are already
 * stored.
 */
package com.zenmerex.favorite;

import java.io.Serializable;

/**
 * One favorite kept on the device.
 */
public class ResFavorited implements Serializable {

    /**
     * Explicit version id for Java serialization, which rejects serialized data whose id differs.
     */
    private static final long serialVersionUID = 1L;

    /** The article id; also the key of the favorite. */
    private String infoid;
    /**
     * "" rather than null when the favorite was stored without a title.
     */
    private String title;
    /** Content model (2 article, 3 photos, 13 video, 22 audio ...). */
    private int model;
    /** Image url, "" when none. */
    private String pic;
    /** The date shown in the list ("yyyy-MM-dd"). */
    private String reltime;
    /** When it was favorited ("yyyyMMddHHmmss"), the sort key. */
    private String timestamp;

    public ResFavorited() {
    }

    /**
     * NewsFavoriter passes "" for missing strings and 0 for a model it could not read.
     */
    public ResFavorited(String infoid, String title, int model, String pic, String reltime, String timestamp) {
        this.infoid = infoid;
        this.title = title;
        this.model = model;
        this.pic = pic;
        this.reltime = reltime;
        this.timestamp = timestamp;
    }

    public String getInfoid() {
        return infoid;
    }

    public void setInfoid(String infoid) {
        this.infoid = infoid;
    }

    /**
     * The article id (the same as getInfoid()).
     */
    public String getId() {
        return infoid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getReltime() {
        return reltime;
    }

    public void setReltime(String reltime) {
        this.reltime = reltime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
