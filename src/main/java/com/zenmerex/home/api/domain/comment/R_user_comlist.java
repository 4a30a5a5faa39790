/*
 * ResponseBase over RD_user_comlist that is also tagged as IR_Data; it adds no members.
 */
package com.zenmerex.home.api.domain.comment;

import com.zenmerex.newsapi.IR_Data;
import com.zenmerex.newsapi.ResponseBase;

public class R_user_comlist extends ResponseBase<RD_user_comlist> implements IR_Data {
}
