/*
 * ResponseBase specialised to carry an RD_commment_reoly payload; it adds no members.
 */
package com.zenmerex.home.api.domain.comment;

import com.zenmerex.newsapi.ResponseBase;

public class R_comment_reply extends ResponseBase<RD_commment_reoly> {
}
