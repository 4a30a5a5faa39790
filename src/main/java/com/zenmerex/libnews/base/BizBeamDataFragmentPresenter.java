/*
 * Presenter base for BizBeamDataFragment. Its onRefresh is empty; the fragment calls it for the
 * first load and for error retries.
 */
package com.zenmerex.libnews.base;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;

public abstract class BizBeamDataFragmentPresenter<T extends BizBeamDataFragment, M> extends BeamDataFragmentPresenter<T, M> {


    @Override
    public void publishError(Throwable error) {
        super.publishError(error);
    }

    @Override
    protected void onCreateView(T view) {
        super.onCreateView(view);
    }

    public void onRefresh() {

    }


}
