/*
 * Base AppCompat activity that wires three things together: a PresenterBinder that forwards each
 * activity callback to the presenter, a toolbar search run after every setContentView, and a
 * lazily made Expansion that lays progress and error pages over the content frame. The presenter
 * is asked for before super.onCreate, and every later callback is forwarded after super. The
 * toolbar search and the Expansion both work on android.R.id.content, so the pages sit on top of
 * whatever content was set last.
 */
package com.zenmerex.gaf.mvp.expansion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenmerex.gaf.mvp.bijection.Presenter;
import com.zenmerex.gaf.mvp.bijection.PresenterBinder;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.qjxw.R;

/**
 * Base activity: a presenter named by {@link RequiresPresenter}, the layout's Toolbar (id
 * R.id.toolbar) as the support action bar, and the progress and error pages of
 * {@link #getExpansion()}.
 * <p>
 * setContentView replaces the content (it may be called more than once) and looks for the
 * toolbar again each time. The presenter gets onCreate from {@link #onCreate(Bundle)},
 * onCreateView from onPostCreate (after the subclass has set its content), then onResume,
 * onPause and onDestroy.
 */
public class BeamBaseActivity<P extends Presenter> extends AppCompatActivity {

    /**
     * Bound to this activity at construction, giving one presenter per activity instance.
     */
    private final PresenterBinder<P> binder = new PresenterBinder<>(this);
    private Toolbar toolbar;
    private Expansion expansion;

    public P getPresenter() {
        return binder.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates and binds the presenter before super.onCreate, so anything reached from
        // super.onCreate that calls getPresenter() finds it.
        binder.get();
        super.onCreate(savedInstanceState);
        binder.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has set its content, so the presenter's
        // onCreateView can find the views.
        binder.onCreateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binder.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binder.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after super; the binder makes the presenter's onDestroy run only once.
        binder.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binder.onSave(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        binder.onResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload searches again, because the new content replaces the old and may or may
        // not have a toolbar.
        detectToolbar(getContentFrame());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        detectToolbar(getContentFrame());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        detectToolbar(getContentFrame());
    }

    private ViewGroup getContentFrame() {
        return findViewById(android.R.id.content);
    }

    private void detectToolbar(ViewGroup content) {
        View v = findViewById(R.id.toolbar);
        // The id lookup searches the whole window; when there is no Toolbar with that id, the
        // first Toolbar in depth-first order under the content frame is used.
        Toolbar found = v instanceof Toolbar ? (Toolbar) v : findToolbar(content);
        // Assigned even when null, so content without a toolbar clears the previous one.
        toolbar = found;
        if (found != null) {
            onSetToolbar(found);
        }
    }

    /**
     * Depth-first: a Toolbar anywhere inside an earlier child wins over a later sibling.
     */
    private static Toolbar findToolbar(View v) {
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Toolbar t = findToolbar(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Called whenever a content view with a toolbar is set. The default makes it the support
     * action bar, so the activity's options menu goes into it and its navigation button reaches
     * {@link #onOptionsItemSelected(MenuItem)} as android.R.id.home.
     */
    protected void onSetToolbar(Toolbar toolbar) {
        try {
            setSupportActionBar(toolbar);
        } catch (IllegalStateException e) {
            // the theme has a window action bar; the toolbar stays a plain view
        }
    }

    /**
     * The content's Toolbar, or null when the current layout has none.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's navigation button closes the activity; a subclass that wants other
            // behavior handles android.R.id.home before calling super.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result type is inferred at the call site, so a wrong type fails there with
     * ClassCastException; null when no view has the id.
     */
    protected final <E extends View> E $(int id) {
        return findViewById(id);
    }

    public Expansion getExpansion() {
        if (expansion == null) {
            // Made on first use and kept, so each page view is inflated at most once per activity.
            expansion = new Expansion(this);
        }
        return expansion;
    }

    /**
     * Full-screen pages laid over the activity's content (the android.R.id.content frame): a
     * progress page and an error page (layouts beam_progress_page and beam_error_page; the error
     * page has the TextView R.id.tv_neterror). Each page is one view, created once; show returns
     * it attached, with FrameLayout (margin) layout params the caller may change. Showing twice
     * or dismissing a page that is not shown does nothing more.
     */
    public static class Expansion {
        /**
         * Each page stays null until first shown and is then reused across show and dismiss.
         */
        private final BeamBaseActivity<?> activity;
        private View progressPage;
        private View errorPage;

        Expansion(BeamBaseActivity<?> activity) {
            this.activity = activity;
        }

        public View showProgressPage() {
            if (progressPage == null) {
                progressPage = inflate(R.layout.beam_progress_page);
            }
            return show(progressPage);
        }

        public void dismissProgressPage() {
            // Before any show the page is null, so this does nothing.
            dismiss(progressPage);
        }

        public View showErrorPage() {
            if (errorPage == null) {
                errorPage = inflate(R.layout.beam_error_page);
            }
            return show(errorPage);
        }

        public void dismissErrorPage() {
            dismiss(errorPage);
        }

        private View inflate(int layout) {
            ViewGroup content = activity.getContentFrame();
            // Inflated against the content frame without attaching it, then given match-parent
            // FrameLayout params so it covers the whole frame.
            View page = LayoutInflater.from(activity).inflate(layout, content, false);
            page.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        private View show(final View page) {
            ViewGroup content = activity.getContentFrame();
            // A page already in the content is only raised to the top; a page held elsewhere is
            // moved, and addView places it on top as the last child.
            if (page.getParent() != content) {
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                content.addView(page);
            } else {
                page.bringToFront();
            }
            // Visibility is set again on every show, so a page the caller hid appears again.
            page.setVisibility(View.VISIBLE);
            // callers change the margins right after this returns
            page.post(page::requestLayout);
            return page;
        }

        private void dismiss(View page) {
            // Removed from whatever parent holds it but kept, so the next show reattaches the same
            // view; a null or detached page is ignored.
            if (page != null && page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
    }
}
