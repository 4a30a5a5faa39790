package com.zenmerex.gaf.mvp.expansion.data;

import com.zenmerex.gaf.mvp.bijection.BeamFragment;

/**
 * A fragment that shows one data object of type M. Subclasses inflate their own views and start
 * their own loads; the data reaches them through {@link #setData(Object)}, by default a no-op
 * hook.
 */
public class BeamDataFragment<P extends BeamDataFragmentPresenter, M> extends BeamFragment<P> {

    public void setData(M data) {
    }

    public void setError(Throwable e) {
    }
}
