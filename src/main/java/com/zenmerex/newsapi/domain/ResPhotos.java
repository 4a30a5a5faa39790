/*
 * Holds a photo set opened from a model 3 item: its pictures in viewing order, share link, comment
 * count and comment switch.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo set (model 3). Its share link is spelt "shareUrl" (getShareUrl), unlike every other
 * class.
 */
public class ResPhotos implements Serializable {

	private static final long serialVersionUID = 2690835124419782206L;

	private String id;
	private String title;
	private String desc;
	/**
	 * Gson fills this from the JSON key shareUrl, with a capital U.
	 */
	private String shareUrl;
	private ArrayList<ResPicture> pics;
	private int repcount;
	/** Bits: 1 comments closed. */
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

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ArrayList<ResPicture> getPics() {
		return pics;
	}

	public void setPics(ArrayList<ResPicture> pics) {
		this.pics = pics;
	}

	/**
	 * The url of picture index, or "" when there is none.
	 */
	public String getImage(int index) {
		// No image field exists here, so only an index into pics is accepted. Out-of-range or null
		// entries give "", for example getImage(5) on a set of two pictures.
		if (pics == null || index < 0 || index >= pics.size() || pics.get(index) == null) {
			return "";
		}
		String url = pics.get(index).getUrl();
		return url == null ? "" : url;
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
