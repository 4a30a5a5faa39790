/*
 * ResponseBase over the same RD_user_comlist payload as R_user_comlist, also tagged as IR_Data.
 */
package com.zenmerex.home.api.domain.comment;

import com.zenmerex.newsapi.IR_Data;
import com.zenmerex.newsapi.ResponseBase;

public class R_user_recomlist extends ResponseBase<RD_user_comlist> implements IR_Data {
}
