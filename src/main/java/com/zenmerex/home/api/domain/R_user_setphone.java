/*
 * ResponseBase specialised to carry the empty RD_user_setphone payload; it adds no members.
 */
package com.zenmerex.home.api.domain;

import com.zenmerex.newsapi.ResponseBase;

public class R_user_setphone extends ResponseBase<RD_user_setphone> {

}
