/*
 * Holds the ResBullet list of one video's news_getbullet answer. The list is stored and returned
 * by reference, and stays null if it is never set.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_getbullet: the bullet comments of a video under "list".
 */
public class RD_news_getbullet implements Serializable {

	private static final long serialVersionUID = -1393478119729560025L;

	private ArrayList<ResBullet> list;

	public ArrayList<ResBullet> getList() {
		return list;
	}

	public void setList(ArrayList<ResBullet> list) {
		this.list = list;
	}
}
