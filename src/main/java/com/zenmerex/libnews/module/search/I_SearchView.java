/*
 * Lets the search fragment read and set the activity's search text.
 */
package com.zenmerex.libnews.module.search;

/**
 * 描述：搜索界面
 */

public interface I_SearchView {
    //获取搜索内容
    String getWorld();

    void setWorld(String world);
}
