/*
 * Forwards each fragment callback to a PresenterBinder after calling super, so the presenter
 * handles each step only after the fragment has done its own work. The binder holds the presenter
 * and the created and destroyed flags; this class only decides which fragment callback maps to
 * which presenter step.
 */
package com.zenmerex.gaf.mvp.bijection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support Fragment with a presenter named by {@link RequiresPresenter}.
 * <p>
 * The presenter exists from the first {@link #getPresenter()} call, even before the fragment is
 * attached (a ViewPager adapter calls setUserVisibleHint before that). Its onCreate runs from
 * {@link #onCreate(Bundle)}, its onCreateView from {@link #onActivityCreated(Bundle)}, once the
 * fragment's views exist, and its onDestroy once, however often onDestroy is called.
 */
public class BeamFragment<P extends Presenter> extends Fragment {

    /**
     * Built together with the fragment object, so getPresenter() works at any point, even before
     * onCreate.
     */
    private final PresenterBinder<P> binder = new PresenterBinder<>(this);

    public P getPresenter() {
        return binder.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binder.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment coming back from the back stack gets onActivityCreated again, so the
        // presenter's onCreateView can run more than once per onCreate.
        binder.onCreateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        binder.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        binder.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment and its presenter stay alive here; only the views are gone, and they come
        // back in a later onActivityCreated.
        binder.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binder.onSave(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        binder.onResult(requestCode, resultCode, data);
    }
}
