/*
 * Holds one page of a channel's feed as ResInfo items, shared by reference through getList and
 * setList. The page size is whatever the server sent: ApiRulesTest asks for psize 20 and gets
 * exactly 20.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_list: one page of a channel's feed under "list".
 */
public class RD_news_list implements Serializable {

	private static final long serialVersionUID = -6624625754411290495L;

	/** Stays null until set: a new RD_news_list means "unchanged" to E_NewsListUpdate's receiver. */
	private ArrayList<ResInfo> list;

	public ArrayList<ResInfo> getList() {
		return list;
	}

	public void setList(ArrayList<ResInfo> list) {
		this.list = list;
	}
}
