/*
 * Carries a news_photos answer's photo set. The accessors are named after the JSON key so a
 * field-based parser maps it, and the value stays null until filled.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResPhotos;

import java.io.Serializable;

/**
 * Data of news_photos: one photo set under the key "list".
 */
public class RD_news_photos implements Serializable {

	private static final long serialVersionUID = -3828374679709590857L;

	/** A single photo set, although the key is "list". */
	private ResPhotos list;

	public ResPhotos getList() {
		return list;
	}

	public void setList(ResPhotos list) {
		this.list = list;
	}
}
