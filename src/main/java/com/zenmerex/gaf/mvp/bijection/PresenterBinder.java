/*
 * Looks up the view class's presenter by reflection on first use, creates and binds it once, and
 * then relays life-cycle calls to it. resolved makes the lookup happen once even when there is no
 * annotation; created and destroyed let onDestroy fire once after each onCreate. Calls other than
 * onCreate and onCreateView read the field directly, so they do nothing until something has called
 * get().
 */
package com.zenmerex.gaf.mvp.bijection;

import android.content.Intent;
import android.os.Bundle;

/**
 * Creates the presenter named by a view's {@link RequiresPresenter} and drives its life cycle.
 * Used by the view base classes of this framework; each view owns one binder.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class PresenterBinder<P extends Presenter> {

    private final Object view;
    private P presenter;
    // True after the first lookup whether or not a presenter was found, so a view without the
    // annotation is not reflected on again.
    private boolean resolved;
    private boolean created;
    private boolean destroyed;

    public PresenterBinder(Object view) {
        this.view = view;
    }

    /**
     * The presenter, created on first use and bound to the view at once. Null when the view's
     * class has no {@link RequiresPresenter}.
     */
    public P get() {
        if (!resolved) {
            resolved = true;
            RequiresPresenter annotation = view.getClass().getAnnotation(RequiresPresenter.class);
            if (annotation != null) {
                Class<? extends Presenter> clazz = annotation.value();
                try {
                    // The declared no-arg constructor is made accessible, so presenters with a
                    // private or package-private constructor still work; a missing or throwing
                    // constructor becomes a RuntimeException that names both classes.
                    java.lang.reflect.Constructor<? extends Presenter> c = clazz.getDeclaredConstructor();
                    c.setAccessible(true);
                    presenter = (P) c.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create presenter " + clazz.getName()
                            + " for " + view.getClass().getName(), e);
                }
                // Bound before get() returns it, so getView() is non-null from the start.
                presenter.bindView(view);
            }
        }
        return presenter;
    }

    public void onCreate(Bundle savedState) {
        P p = get();
        created = true;
        // Reset so that a new onCreate after onDestroy lets the next onDestroy through.
        destroyed = false;
        if (p != null) {
            p.onCreate(view, savedState);
        }
    }

    public void onCreateView() {
        P p = get();
        if (p != null) {
            p.onCreateView(view);
        }
    }

    public void onResume() {
        // Reads the field rather than calling get(), so these calls never create the presenter.
        if (presenter != null) {
            presenter.onResume();
        }
    }

    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    /**
     * Runs the presenter's onDestroy once per onCreate, however often the view calls it.
     */
    public void onDestroy() {
        if (presenter != null && created && !destroyed) {
            destroyed = true;
            presenter.onDestroy();
        }
    }

    public void onSave(Bundle state) {
        if (presenter != null) {
            presenter.onSave(state);
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onResult(requestCode, resultCode, data);
        }
    }
}
