/*
 * Types the news_hot answer so getData() returns the RD_news_hot word list.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_hot.
 */
public class R_news_hot extends ResponseBase<RD_news_hot> {

	private static final long serialVersionUID = 1150839691789098209L;
}
