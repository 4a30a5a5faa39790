/*
 * Types the news_getarticle answer; getData() returns the RD_news_getarticle holding one article.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_getarticle.
 */
public class R_news_getarticle extends ResponseBase<RD_news_getarticle> {

	private static final long serialVersionUID = -6890707648131396650L;
}
