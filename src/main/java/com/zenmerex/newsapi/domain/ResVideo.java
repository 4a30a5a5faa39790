/*
 * Holds a video or live stream opened from model 13 or 17 items: the data for sharing, playback,
 * comment gating and bullet comments.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video or live video (models 13 and 17). sourceurl carries the query parameter uricode that
 * names its bullet comments.
 */
public class ResVideo implements Serializable {

	private static final long serialVersionUID = -4378016592233418849L;

	private String id;
	private String title;
	private String desc;
	private String shareurl;
	private String image;
	/**
	 * The uricode query parameter is taken from this url and passed to news_getbullet and
	 * news_addbullet.
	 */
	private String sourceurl;
	private ArrayList<ResPicture> pics;
	private int repcount;
	/** Bits: 1 comments closed, 2 bullet comments closed. */
	private long turnoff;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	/**
	 * The image field, or the first picture's url when it is empty; never null.
	 */
	public String getImage() {
		// An empty image string counts as missing, the same as null.
		if (image != null && image.length() > 0) {
			return image;
		}
		// For example, image null with pics [{url "v.jpg"}] gives "v.jpg", while pics [{url null}]
		// gives "".
		if (pics != null && !pics.isEmpty() && pics.get(0) != null && pics.get(0).getUrl() != null) {
			return pics.get(0).getUrl();
		}
		return "";
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public ArrayList<ResPicture> getPics() {
		return pics;
	}

	public void setPics(ArrayList<ResPicture> pics) {
		this.pics = pics;
	}

	public int getRepcount() {
		return repcount;
	}

	public void setRepcount(int repcount) {
		this.repcount = repcount;
	}

	public long getTurnoff() {
		return turnoff;
	}

	public void setTurnoff(long turnoff) {
		this.turnoff = turnoff;
	}
}
