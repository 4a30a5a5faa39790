/*
 * Holds a quoted parent comment: just its id, author, location and text.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;

/**
 * A comment quoted by a reply (the parent comment), as the server sends it in quote[].
 */
public class ResQuoteComment implements Serializable {

	private static final long serialVersionUID = 5591720346682350173L;

	/**
	 * Kept under its JSON name comid; ResComment maps the same key to a field named id.
	 */
	private String comid;
	private String uname;
	/**
	 * Shown next to uname as the author's location.
	 */
	private String loc;
	private String content;

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
