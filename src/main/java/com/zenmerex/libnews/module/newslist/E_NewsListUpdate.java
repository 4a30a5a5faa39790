/*
 * Carries the initial data for refreshing a news list page: a focus result, a list result and an
 * info id. All three are set once in the constructor and only read back through getters.
 */
package com.zenmerex.libnews.module.newslist;

import com.zenmerex.newsapi.domain.news.RD_news_focus;
import com.zenmerex.newsapi.domain.news.RD_news_list;

/**
 * 更新页面初始化数据
 */
public class E_NewsListUpdate {
    private RD_news_focus rd_news_focus;
    private RD_news_list rd_news_list;
    private long infoId;

    public RD_news_focus getRd_news_focus() {
        return rd_news_focus;
    }

    public RD_news_list getRd_news_list() {
        return rd_news_list;
    }

    public long getInfoId() {
        return infoId;
    }

    public E_NewsListUpdate(long infoId, RD_news_focus rd_news_focus, RD_news_list rd_news_list) {
        this.infoId = infoId;
        this.rd_news_focus = rd_news_focus;
        this.rd_news_list = rd_news_list;
    }
}
