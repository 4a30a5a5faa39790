/*
 * Reports whether favoriting the given article succeeded.
 */
package com.zenmerex.libnews.base;

/**
 * 收藏完成回调
 */
public interface IFavoriteCallback {

    void onFavoriteComplete(String articleId,boolean result);
}
