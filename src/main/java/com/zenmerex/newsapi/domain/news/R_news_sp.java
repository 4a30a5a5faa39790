/*
 * Types the news_sp answer, whose getData() returns the RD_news_sp holding the topic.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_sp.
 */
public class R_news_sp extends ResponseBase<RD_news_sp> {

	private static final long serialVersionUID = -2765670983550582840L;
}
