/*
 * Subclass of ResComment that keeps its own String id behind overridden getId and setId, plus a
 * static factory that copies a ResComment field by field into a new ResCommentHome.
 */
package com.zenmerex.home.api.domain.comment;

import com.zenmerex.newsapi.domain.ResComment;

public class ResCommentHome extends ResComment {


    /**
     * Holds the id that getId returns; setId writes here rather than calling the superclass
     * setter.
     */
    private String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 转换首页滚动评论
     */
    public static ResCommentHome resComment2ResCommentHome(ResComment resComment) {
        ResCommentHome resCommentHome = new ResCommentHome();
        // A null source still yields a new, empty ResCommentHome rather than null.
        if (resComment != null) {
            resCommentHome.setCommentType(resComment.getCommentType());
            resCommentHome.setIsDigg(resComment.isDigg());
            // This calls the overriding setId, so the copied id is stored in this class's own
            // field.
            resCommentHome.setId(resComment.getId());
            resCommentHome.setInfoid(resComment.getInfoid());
            resCommentHome.setUname(resComment.getUname());
            resCommentHome.setUicon(resComment.getUicon());
            resCommentHome.setLoc(resComment.getLoc());
            resCommentHome.setReltime(resComment.getReltime());
            resCommentHome.setDigg(resComment.getDigg());
            resCommentHome.setContent(resComment.getContent());
            resCommentHome.setTitle(resComment.getTitle());
            resCommentHome.setUrl(resComment.getUrl());
            resCommentHome.setQuote(resComment.getQuote());
            resCommentHome.setModel(resComment.getModel());
            resCommentHome.setRepcount_all(resComment.getRepcount_all());
        }
        return resCommentHome;
    }

}
