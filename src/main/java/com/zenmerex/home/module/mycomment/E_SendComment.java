/*
 * Carries a newly posted comment over RxBus from the reply dialog to subscribed comment lists.
 */
package com.zenmerex.home.module.mycomment;

import com.zenmerex.home.api.domain.comment.ResCommentHome;

public class E_SendComment
{

    public ResCommentHome resComment;

    public E_SendComment(ResCommentHome resComment)
    {
        this.resComment = resComment;
    }
}
