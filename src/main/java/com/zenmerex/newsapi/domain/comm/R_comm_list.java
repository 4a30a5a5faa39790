/*
 * Binds ResponseBase's data type to RD_comm_list, so getData() returns that type.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of comm_list.
 */
public class R_comm_list extends ResponseBase<RD_comm_list> {

	private static final long serialVersionUID = -7153092950211698374L;
}
