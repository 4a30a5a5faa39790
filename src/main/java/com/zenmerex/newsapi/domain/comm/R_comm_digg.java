/*
 * The answer of comm_digg; only code and msg are of use, since its payload is empty.
 */
package com.zenmerex.newsapi.domain.comm;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of comm_digg.
 */
public class R_comm_digg extends ResponseBase<RD_comm_digg> {

	private static final long serialVersionUID = -3314765778792488965L;
}
