/*
 * Holds the focus items of one news_focus answer. getList returns the stored list itself and
 * setList keeps the reference without copying, so the caller and this payload share one list.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_focus: the focus (slider) items of a channel under "list".
 */
public class RD_news_focus implements Serializable {

	private static final long serialVersionUID = -6253438417090454437L;

	/** Stays null until set: a new RD_news_focus means "unchanged" to E_NewsListUpdate's receiver. */
	private ArrayList<ResInfo> list;

	public ArrayList<ResInfo> getList() {
		return list;
	}

	public void setList(ArrayList<ResInfo> list) {
		this.list = list;
	}
}
