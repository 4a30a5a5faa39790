/*
 * Types the news_video answer so getData() returns the RD_news_video payload.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_video.
 */
public class R_news_video extends ResponseBase<RD_news_video> {

	private static final long serialVersionUID = 8628559007031691034L;
}
