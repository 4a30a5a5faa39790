/*
 * Holds one page of news_search results as ResInfo, the same item type as a channel feed. The list
 * is shared by reference and stays null until set.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_search: one page of matching items under "list".
 */
public class RD_news_search implements Serializable {

	private static final long serialVersionUID = -460589307238722493L;

	private ArrayList<ResInfo> list;

	public ArrayList<ResInfo> getList() {
		return list;
	}

	public void setList(ArrayList<ResInfo> list) {
		this.list = list;
	}
}
