/*
 * Types the comm_top answer, whose getData() returns an RD_comm_top payload.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of comm_top.
 */
public class R_comm_top extends ResponseBase<RD_comm_top> {

	private static final long serialVersionUID = 9181404862076339930L;
}
