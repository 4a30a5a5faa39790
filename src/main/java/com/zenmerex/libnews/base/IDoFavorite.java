package com.zenmerex.libnews.base;

/**
 * 列表文章收藏
 */
public interface IDoFavorite {

    /**
     * 是否已经收藏了该文章
     *
     * @param articleId 文章id
     */
    boolean hasFavorited(String articleId);

    /**
     * 实现文章收藏功能
     *
     * @param articleId 文章id
     * @param title     标题
     * @param thumbnail 文章缩略图片
     * @param summary   摘要
     * @param content   文章内容
     * @param callback  finish回调
     */
    void collect(String articleId,
                 String title,
                 String thumbnail,
                 String summary,
                 String content,
                 String link,
                 IFavoriteCallback callback);


}
