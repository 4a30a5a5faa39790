/*
 * Wraps the ResArticle of a news_getarticle answer. The field is null until parsing or setArticle
 * fills it, and the getter returns that same object.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResArticle;

import java.io.Serializable;

/**
 * Data of news_getarticle: the article under "article".
 */
public class RD_news_getarticle implements Serializable {

	private static final long serialVersionUID = 6556446689746009462L;

	private ResArticle article;

	public ResArticle getArticle() {
		return article;
	}

	public void setArticle(ResArticle article) {
		this.article = article;
	}
}
