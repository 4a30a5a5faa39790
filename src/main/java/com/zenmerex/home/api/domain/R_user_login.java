/*
 * ResponseBase specialised to carry an RD_user_login payload; it adds no members.
 */
package com.zenmerex.home.api.domain;

import com.zenmerex.newsapi.ResponseBase;

public class R_user_login extends ResponseBase<RD_user_login> {
}
