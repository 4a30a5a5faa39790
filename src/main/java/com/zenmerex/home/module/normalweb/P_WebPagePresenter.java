/*
 * Presenter for F_WebPageFragment typed on R_news_getarticle; its onCreate only defers to the base
 * presenter and adds no behaviour of its own.
 */
package com.zenmerex.home.module.normalweb;

import android.os.Bundle;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.newsapi.domain.news.R_news_getarticle;

public class P_WebPagePresenter extends BeamDataFragmentPresenter<F_WebPageFragment, R_news_getarticle> {
    @Override
    protected void onCreate(F_WebPageFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
    }


}
