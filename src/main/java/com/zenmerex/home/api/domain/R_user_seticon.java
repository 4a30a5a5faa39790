/*
 * ResponseBase specialised to carry an RD_user_seticon payload; it adds no members.
 */
package com.zenmerex.home.api.domain;

import com.zenmerex.newsapi.ResponseBase;

public class R_user_seticon extends ResponseBase<RD_user_seticon> {
}
