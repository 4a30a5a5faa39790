/*
 * Types the sys answer so getData() returns the empty RD_sys.
 */
package com.zenmerex.newsapi.domain.sys;

import com.zenmerex.newsapi.ResponseBase;

/**
 * Answer of sys.
 */
public class R_sys extends ResponseBase<RD_sys> {

	private static final long serialVersionUID = 420394537255796320L;
}
