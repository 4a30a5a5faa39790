/*
 * Base class that holds its view and receives the life-cycle steps PresenterBinder forwards to it;
 * apart from keeping the view, every step is an empty hook for subclasses.
 */
package com.zenmerex.gaf.mvp.bijection;

import android.content.Intent;
import android.os.Bundle;

/**
 * The logic half of a view (an activity or a fragment). The view creates it from its
 * {@link RequiresPresenter} annotation and forwards its life cycle here.
 * <p>
 * {@link #getView()} keeps returning the view after {@link #onDestroy()}, so code that runs after
 * the view is gone may still reach it.
 */
public class Presenter<V> {

    /**
     * Set by bindView, onCreate and onCreateView, and never cleared.
     */
    private V view;

    /**
     * Binds the view before any callback, so getView() works even before the view's onCreate.
     */
    void bindView(V view) {
        // Package-private, so only code in this package, here PresenterBinder, can bind a view
        // this way.
        this.view = view;
    }

    public final V getView() {
        return view;
    }

    /**
     * The view is being created (Activity/Fragment onCreate).
     */
    protected void onCreate(V view, Bundle savedState) {
        // PresenterBinder passes the same view it bound, so an override that skips super still
        // gets a working getView().
        this.view = view;
    }

    /**
     * The view's content exists (activity: onPostCreate; fragment: onActivityCreated).
     */
    protected void onCreateView(V view) {
        this.view = view;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /**
     * The fragment's view is destroyed; the fragment itself may live on.
     */
    protected void onDestroyView() {
    }

    /**
     * The view is destroyed. Called once per onCreate.
     */
    protected void onDestroy() {
    }

    protected void onSave(Bundle state) {
    }

    protected void onResult(int requestCode, int resultCode, Intent data) {
    }
}
