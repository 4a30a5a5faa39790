/*
 * These fields have no accessors, so they are reached only through field-based serialization, and
 * their names must match the answer's keys.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;

/**
 * Data of news_digg: the item's counts after the vote. Nothing reads the fields; the page's
 * script receives the whole object as JSON.
 */
public class RD_news_digg implements Serializable {

	private static final long serialVersionUID = -3034391345327088156L;

	private String infoid;
	/** 1 digg, 2 bury. */
	private int option;
	private int digg;
	private int bury;
}
