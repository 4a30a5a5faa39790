/*
 * ResponseBase specialised to carry an RD_news_ad payload; it adds no members.
 */
package com.zenmerex.home.api.domain;

import com.zenmerex.newsapi.ResponseBase;

public class R_news_ad extends ResponseBase<RD_news_ad> {
}
