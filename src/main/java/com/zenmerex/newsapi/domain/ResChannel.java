/*
 * A channel is just an id and a display title.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;

/**
 * A news channel (one tab on the home screen); its id is the chnlid of news_list and news_focus.
 */
public class ResChannel implements Serializable {

	private static final long serialVersionUID = -6671530271386092054L;

	/**
	 * A long, so pass it as a decimal string when building the chnlid parameter.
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
