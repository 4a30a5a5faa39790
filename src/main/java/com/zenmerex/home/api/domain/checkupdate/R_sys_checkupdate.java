/*
 * ResponseBase specialised to carry an RD_sys_checkupdate payload; it adds no members.
 */
package com.zenmerex.home.api.domain.checkupdate;

import com.zenmerex.newsapi.ResponseBase;

public class R_sys_checkupdate extends ResponseBase<RD_sys_checkupdate> {
}
