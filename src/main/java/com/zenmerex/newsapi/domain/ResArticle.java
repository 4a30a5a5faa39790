/*
 * Holds a native article: its share data, pictures, comment count and the template with its
 * fill-in values, as parsed from news_getarticle.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A native article (model 2): the HTML template tmpl whose <!--${key}--> marks are filled from
 * data. Its comment switch is spelt "trunoff" (getTrunoff), unlike every other class.
 */
public class ResArticle implements Serializable {

	private static final long serialVersionUID = 8120957463300187745L;

	private String id;
	private String title;
	private String desc;
	private String shareurl;
	private String image;
	private ArrayList<ResPicture> pics;
	/**
	 * The comment count shown in the article footer.
	 */
	private int repcount;
	/** Bits: 1 comments closed. */
	private long trunoff;
	/**
	 * Each <!--${key}--> mark in this template is replaced with the matching value from data.
	 */
	private String tmpl;
	/**
	 * Its values are declared as Object, so each one keeps whatever JSON type the server sent.
	 */
	private Map<String, Object> data;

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
		// The image field wins only when it is non-empty; an empty string "" falls through to the
		// pictures.
		if (image != null && image.length() > 0) {
			return image;
		}
		// For example, image "" with pics [{url "a.jpg"}] gives "a.jpg". A null first entry, or a
		// first entry with a null url, falls through to "".
		if (pics != null && !pics.isEmpty() && pics.get(0) != null && pics.get(0).getUrl() != null) {
			return pics.get(0).getUrl();
		}
		// The empty string is returned instead of null so that image loaders and share code can
		// use the result without a null check.
		return "";
	}

	public void setImage(String image) {
		this.image = image;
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

	public long getTrunoff() {
		return trunoff;
	}

	public void setTrunoff(long trunoff) {
		this.trunoff = trunoff;
	}

	public String getTmpl() {
		return tmpl;
	}

	public void setTmpl(String tmpl) {
		this.tmpl = tmpl;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
