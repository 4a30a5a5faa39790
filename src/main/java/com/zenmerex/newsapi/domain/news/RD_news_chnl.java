/*
 * Carries the channel list of a news_chnl answer. The getter hands out the stored ArrayList
 * itself, so any change to it changes this payload too.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResChannel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of news_chnl: the channels in tab order under "list".
 */
public class RD_news_chnl implements Serializable {

	private static final long serialVersionUID = -7553507098585928485L;

	private ArrayList<ResChannel> list;

	public ArrayList<ResChannel> getList() {
		return list;
	}

	public void setList(ArrayList<ResChannel> list) {
		this.list = list;
	}
}
