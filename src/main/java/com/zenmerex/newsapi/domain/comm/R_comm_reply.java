/*
 * Types the comm/reply answer, so ResponseBase's getData() here returns an RD_comm_reply.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of common_reply (comm/reply).
 */
public class R_comm_reply extends ResponseBase<RD_comm_reply> {

	private static final long serialVersionUID = 7719751610558938745L;
}
