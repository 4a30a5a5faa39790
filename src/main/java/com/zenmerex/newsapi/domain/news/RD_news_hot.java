/*
 * Keeps the hot search words as plain strings. getList returns the stored list, or null when none
 * was set.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_hot: the hot search words under "list".
 */
public class RD_news_hot implements Serializable {

	private static final long serialVersionUID = 5550002303837182850L;

	private ArrayList<String> list;

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
