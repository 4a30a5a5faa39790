/*
 * Types the news_photos answer so getData() returns the RD_news_photos with one photo set.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_photos.
 */
public class R_news_photos extends ResponseBase<RD_news_photos> {

	private static final long serialVersionUID = -7546942363919820996L;
}
