/*
 * Types the news_audio answer so getData() returns an RD_news_audio holding the audio.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_audio.
 */
public class R_news_audio extends ResponseBase<RD_news_audio> {

	private static final long serialVersionUID = 7691837543905295158L;
}
