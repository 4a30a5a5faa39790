/*
 * Holds one comment as it appears in the comment lists, in the reply answer and in "my comments".
 * It also carries client-only display state.
 */
package com.zenmerex.newsapi.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment. The id travels in JSON as "comid": ResCommentHome declares its own field named "id",
 * and Gson rejects two fields with one name. getQuote and getQuoteList read the same field.
 */
public class ResComment implements Serializable {

	private static final long serialVersionUID = -3056482711937480125L;

	/**
	 * The JSON key is comid, but in Java the value is read through getId.
	 */
	@SerializedName("comid")
	private String id;
	private String infoid;
	private String uname;
	private String uicon;
	private String loc;
	/** "yyyy-MM-dd HH:mm:ss". */
	private String reltime;
	private String content;
	/** Title and url of the commented item (my comments). */
	private String title;
	private String url;
	private int model;
	/**
	 * The number of likes on the comment.
	 */
	private int digg;
	/**
	 * Gson matches the JSON key isDigg to this field by name; its accessors are isDigg() and
	 * setIsDigg().
	 */
	private boolean isDigg;
	private int repcount_all;
	/**
	 * The quoted parent comments; null when the server omits the key.
	 */
	private ArrayList<ResQuoteComment> quote;
	/** Client side only: 0 none, 1 "latest" header, 2 "top" header. */
	private int commentType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUicon() {
		return uicon;
	}

	public void setUicon(String uicon) {
		this.uicon = uicon;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getReltime() {
		return reltime;
	}

	public void setReltime(String reltime) {
		this.reltime = reltime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getDigg() {
		return digg;
	}

	public void setDigg(int digg) {
		this.digg = digg;
	}

	public boolean isDigg() {
		return isDigg;
	}

	public void setIsDigg(boolean isDigg) {
		this.isDigg = isDigg;
	}

	public int getRepcount_all() {
		return repcount_all;
	}

	public void setRepcount_all(int repcount_all) {
		this.repcount_all = repcount_all;
	}

	public ArrayList<ResQuoteComment> getQuote() {
		return quote;
	}

	public void setQuote(ArrayList<ResQuoteComment> quote) {
		this.quote = quote;
	}

	/**
	 * The same list as getQuote(), never null (an empty list is kept in the field).
	 */
	public ArrayList<ResQuoteComment> getQuoteList() {
		// The list is created once and stored in the field. So getQuote() returns null before the
		// first call and the same empty list after it, and items added to the result stay on the
		// comment.
		if (quote == null) {
			quote = new ArrayList<ResQuoteComment>();
		}
		return quote;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
}
