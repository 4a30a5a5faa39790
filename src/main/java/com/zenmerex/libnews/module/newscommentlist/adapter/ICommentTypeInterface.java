/*
 * Defines the comment-type codes that the with-type row holders compare against getCommentType(),
 * plus the hook that writes the matching header text.
 */
package com.zenmerex.libnews.module.newscommentlist.adapter;

import com.zenmerex.newsapi.domain.ResComment;

public interface ICommentTypeInterface {
    /**
     * 评论没有类型
     */
    int COMMENT_TYPE_NONE = 0;
    /**
     * 评论最新类型
     */
    int COMMENT_TYPE_LATEST = 1;
    /**
     * 评论精彩评论、置顶评论类型
     */
    int COMMENT_TYPE_TOP = 2;

    //设置类型显示文本
    void setTypeText(ResComment data);

}
