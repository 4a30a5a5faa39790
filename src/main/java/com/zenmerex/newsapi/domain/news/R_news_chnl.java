/*
 * Types the news_chnl answer so getData() returns the RD_news_chnl channel list.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_chnl.
 */
public class R_news_chnl extends ResponseBase<RD_news_chnl> {

	private static final long serialVersionUID = 7459671235719589202L;
}
