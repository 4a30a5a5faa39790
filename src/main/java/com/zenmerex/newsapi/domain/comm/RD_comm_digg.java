/*
 * The payload class has no fields, so whatever data comm_digg returns is dropped during parsing.
 */
package com.zenmerex.newsapi.domain.comm;

import java.io.Serializable;

/**
 * Data of comm_digg; nothing of it is read.
 */
public class RD_comm_digg implements Serializable {

	private static final long serialVersionUID = 2189960672479651460L;
}
