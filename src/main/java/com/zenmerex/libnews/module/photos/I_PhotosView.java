/*
 * Callbacks from the photo fragment to its host for toolbar, load-state and comment-count updates.
 */
package com.zenmerex.libnews.module.photos;

public interface I_PhotosView {
    void addRecountNum(int add);
    void initRecount(int count);
    void showOrHideToolbar(boolean show);
    void showError();
    void showSucess();
}
