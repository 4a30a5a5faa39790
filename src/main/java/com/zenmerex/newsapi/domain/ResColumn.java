/*
 * A column is an id and a title.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;

/**
 * A column inside a special topic; the topic's infos name it by ResInfo.getCateid().
 */
public class ResColumn implements Serializable {

	private static final long serialVersionUID = 3902281744652390417L;

	/**
	 * Compared with ResInfo.cateid, also a long, to place each info under its column.
	 */
	private long id;
	private String title;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
