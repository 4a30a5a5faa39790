/*
 * Lets paging code reach a response's list payload without knowing the R_x type.
 */
package com.zenmerex.newsapi;

/**
 * A response whose data part is a list payload (see IRD_List). ResponseBase.getData() of an
 * R_x whose RD_x implements IRD_List satisfies it.
 */
public interface IR_Data {

	IRD_List getData();
}
