/*
 * Types the news_digg answer; getData() returns the RD_news_digg vote counts.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_digg.
 */
public class R_news_digg extends ResponseBase<RD_news_digg> {

	private static final long serialVersionUID = -879256201626450366L;
}
