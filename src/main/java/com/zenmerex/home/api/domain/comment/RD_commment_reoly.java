/*
 * Serializable wrapper that holds one ResCommentHome; R_comment_reply uses it as its payload type.
 */
package com.zenmerex.home.api.domain.comment;

import java.io.Serializable;

public class RD_commment_reoly implements Serializable {

    private ResCommentHome comment;


    public void setComment(ResCommentHome comment) {
        this.comment = comment;
    }

    public ResCommentHome getComment() {
        return comment;
    }


}
