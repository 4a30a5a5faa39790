/*
 * Receives the onNext, onError and onCompleted events of a comment request, forwarded by
 * CommentUtils.
 */
package com.zenmerex.libnews.utils.comment;

import com.zenmerex.newsapi.domain.comm.R_comm_reply;

public interface I_Comment_result {
    void onCompleted();

    void onError(Throwable e);

    void onNext(R_comm_reply r_comm_reply);
}
