/*
 * Holds one page of comm_list: the item's total comment count plus that page's comments.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.domain.ResComment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of comm_list: the comment count and one page of the latest comments.
 */
public class RD_comm_list implements Serializable {

	private static final long serialVersionUID = -6092709827777255353L;

	/** The total number of comments on the item. */
	private int cnt;
	/**
	 * Null when the server omits the key; callers check for null before paging.
	 */
	private ArrayList<ResComment> list;

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public ArrayList<ResComment> getList() {
		return list;
	}

	public void setList(ArrayList<ResComment> list) {
		this.list = list;
	}
}
