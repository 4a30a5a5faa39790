package com.zenmerex.gaf.mvp.expansion.data;

import com.zenmerex.gaf.mvp.bijection.Presenter;

/**
 * Presenter of a {@link BeamDataFragment}: publishObject and publishError hand a result to the
 * view's setData and setError. Nothing is loaded or replayed on its own.
 */
public class BeamDataFragmentPresenter<V extends BeamDataFragment, M> extends Presenter<V> {

    @SuppressWarnings("unchecked")
    public void publishObject(M data) {
        if (getView() != null) {
            getView().setData(data);
        }
    }

    public void publishError(Throwable e) {
        if (getView() != null) {
            getView().setError(e);
        }
    }
}
