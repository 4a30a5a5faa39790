/*
 * Types the news_addbullet answer; its getData() yields the field-less RD_news_addbullet payload.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_addbullet.
 */
public class R_news_addbullet extends ResponseBase<RD_news_addbullet> {

	private static final long serialVersionUID = 7281574073434817715L;
}
