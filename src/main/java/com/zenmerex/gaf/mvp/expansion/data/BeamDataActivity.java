/*
 * Generic base for activities that show one data object, adding empty setData and setError hooks
 * on top of BeamBaseActivity.
 */
package com.zenmerex.gaf.mvp.expansion.data;

import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;

/**
 * An activity that shows one data object of type M. It sets no content of its own. The data
 * reaches it through {@link #setData(Object)}, by default a no-op hook.
 */
public class BeamDataActivity<P extends BeamDataActivityPresenter, M> extends BeamBaseActivity<P> {

    public void setData(M data) {
    }

    /**
     * Hook for a failed data load; the default ignores the error.
     */
    public void setError(Throwable e) {
    }
}
