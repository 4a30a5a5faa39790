/*
 * Types the news_list answer; ApiRulesTest reads its page through getData().getList().
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of news_list.
 */
public class R_news_list extends ResponseBase<RD_news_list> {

	private static final long serialVersionUID = 158092847045414605L;
}
