package com.zenmerex.libnews.utils.comment;

import com.zenmerex.libnews.view.CommentBanner;

/**
 * 类描述：评论接口
 */
public interface I_comment {
    //评论banner
    CommentBanner getCommentBanner();

}
