/*
 * Types the news_search answer; getData() returns one RD_news_search page of matching items.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_search.
 */
public class R_news_search extends ResponseBase<RD_news_search> {

	private static final long serialVersionUID = -6907145164057095462L;
}
