/*
 * Holds the top comments of an item, shown in their own section above the latest comments.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.domain.ResComment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of comm_top: the top comments of an item under "list".
 */
public class RD_comm_top implements Serializable {

	private static final long serialVersionUID = 5207602715383977941L;

	/**
	 * Null when the server omits the key.
	 */
	private ArrayList<ResComment> list;

	public ArrayList<ResComment> getList() {
		return list;
	}

	public void setList(ArrayList<ResComment> list) {
		this.list = list;
	}
}
