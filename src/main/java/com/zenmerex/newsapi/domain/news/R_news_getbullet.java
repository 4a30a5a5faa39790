/*
 * Types the news_getbullet answer; getData() returns the RD_news_getbullet with its bullet list.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_getbullet.
 */
public class R_news_getbullet extends ResponseBase<RD_news_getbullet> {

	private static final long serialVersionUID = -506061546871245222L;
}
