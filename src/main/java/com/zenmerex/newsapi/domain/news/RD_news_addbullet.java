/*
 * A serializable payload with no fields, so none of the answer's data is kept here.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;

/**
 * Data of news_addbullet; nothing of it is read.
 */
public class RD_news_addbullet implements Serializable {

	private static final long serialVersionUID = -6613374596017638074L;
}
