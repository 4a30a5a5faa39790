/*
 * Holds one content item used by every list, search result, special topic and favorite. The model
 * field decides which detail call and screen the item opens. style and flag decide only how the
 * item is drawn in a list. The turnoff bits gate comments and bullet comments.
 */
package com.zenmerex.newsapi.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list item or content summary: article, photo set, special topic, special column, link, video,
 * live video or audio (see model). The id travels in JSON as "infoid": subclasses such as
 * ResSplashInfo declare their own field named "id", and Gson rejects two fields with one name.
 */
public class ResInfo implements Serializable {

	private static final long serialVersionUID = 4512873340927761302L;

	/**
	 * Read and written in Java through getId and setId, even though the JSON key is infoid.
	 */
	@SerializedName("infoid")
	private String id;
	private String title;
	private String desc;
	/** Content type: 2 article, 3 photos, 4 special topic, 5 special column, 7 link, 13 video, 17 live, 22 audio. */
	private int model;
	/** List layout: 1 normal, 2 three pictures, 3 large picture, 4 inline video. */
	private int style;
	/** Badge: 1..7 text badges, 8 video, 9 photos, 10 audio, 0 none. */
	private int flag;
	/** "yyyy-MM-dd HH:mm:ss" (UTC+8); the lists overwrite it with a display text. */
	private String reltime;
	private String targeturl;
	private String sourceurl;
	private String shareurl;
	private ArrayList<ResPicture> pics;
	/**
	 * The read count of the item, kept apart from playcount, which counts plays of media items.
	 */
	private int pageview;
	private int playcount;
	/** Seconds. */
	private int duration;
	/** Bits: 1 comments closed, 2 bullet comments closed. */
	private long turnoff;
	/** The column of a special topic this item belongs to. */
	private long cateid;
	/** For model 5: the id of the special column (the chnlid of its feed). */
	private long rechid;
	/** Comment count. */
	private int repcount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * An overload for numeric ids: setId(42L) stores "42". Either setter leaves the id as a
	 * String.
	 */
	public void setId(long id) {
		this.id = String.valueOf(id);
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

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getReltime() {
		return reltime;
	}

	public void setReltime(String reltime) {
		this.reltime = reltime;
	}

	public String getTargeturl() {
		return targeturl;
	}

	public void setTargeturl(String targeturl) {
		this.targeturl = targeturl;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public ArrayList<ResPicture> getPics() {
		return pics;
	}

	public void setPics(ArrayList<ResPicture> pics) {
		this.pics = pics;
	}

	/**
	 * The first picture's url, or "" when there is none. Derived from pics, so a ResInfo rebuilt
	 * with setPics alone (favorites) still has its image.
	 */
	public String getImage() {
		return getImage(0);
	}

	/**
	 * The url of picture index, or "" when there is none.
	 */
	public String getImage(int index) {
		// Covers a null list, a negative index, an index past the end and a null entry. For
		// example, with three pictures, getImage(3) and getImage(-1) both give "".
		if (pics == null || index < 0 || index >= pics.size() || pics.get(index) == null) {
			return "";
		}
		String url = pics.get(index).getUrl();
		// A picture present with a null url also gives "", so callers never see null.
		return url == null ? "" : url;
	}

	public int getPageview() {
		return pageview;
	}

	public void setPageview(int pageview) {
		this.pageview = pageview;
	}

	public int getPlaycount() {
		return playcount;
	}

	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getTurnoff() {
		return turnoff;
	}

	public void setTurnoff(long turnoff) {
		this.turnoff = turnoff;
	}

	public long getCateid() {
		return cateid;
	}

	public void setCateid(long cateid) {
		this.cateid = cateid;
	}

	public long getRechid() {
		return rechid;
	}

	public void setRechid(long rechid) {
		this.rechid = rechid;
	}

	public int getRepcount() {
		return repcount;
	}

	public void setRepcount(int repcount) {
		this.repcount = repcount;
	}
}
