/*
 * Holds the comment that common_reply just created, so the client can insert it without reloading
 * the list.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.domain.ResComment;

import java.io.Serializable;

/**
 * Data of common_reply: the new comment under "comment".
 */
public class RD_comm_reply implements Serializable {

	private static final long serialVersionUID = 1922585342192892046L;

	/**
	 * Its id arrives under comid, like every other ResComment.
	 */
	private ResComment comment;

	public ResComment getComment() {
		return comment;
	}

	public void setComment(ResComment comment) {
		this.comment = comment;
	}
}
