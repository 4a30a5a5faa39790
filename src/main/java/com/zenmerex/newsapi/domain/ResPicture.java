/*
 * Holds one picture: its url plus the title and summary shown in the photo viewer.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;

/**
 * One picture: its url plus the title and summary shown over it in the photo viewer.
 */
public class ResPicture implements Serializable {

	private static final long serialVersionUID = -2215873301486620931L;

	/**
	 * May be null; the getImage helpers of the other classes turn null into "".
	 */
	private String url;
	private String title;
	/**
	 * Text shown under the picture in the photo viewer; may be absent.
	 */
	private String summary;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
