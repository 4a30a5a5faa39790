/*
 * Holds a news_sp answer's ResSpecial by reference. The field is null until the parser or setData
 * fills it, so the nested read can meet null.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResSpecial;

import java.io.Serializable;

/**
 * Data of news_sp: the special topic under the key "data" (so callers read getData().getData()).
 */
public class RD_news_sp implements Serializable {

	private static final long serialVersionUID = 3013323058308313736L;

	private ResSpecial data;

	public ResSpecial getData() {
		return data;
	}

	public void setData(ResSpecial data) {
		this.data = data;
	}
}
