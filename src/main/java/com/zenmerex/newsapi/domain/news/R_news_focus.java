/*
 * Types the news_focus answer so getData() returns the RD_news_focus slider items.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_focus.
 */
public class R_news_focus extends ResponseBase<RD_news_focus> {

	private static final long serialVersionUID = 5481407794407684823L;
}
