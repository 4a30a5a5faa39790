// Stand-in for EasyRecyclerView (com.jude:easyrecyclerview, not served): a RecyclerView in a SwipeRefreshLayout with progress, empty and error views, built in code.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A RecyclerView inside a SwipeRefreshLayout (pull to refresh is off until a refresh listener is
 * set), with three containers laid over it: progress, empty and error. Exactly one of the list
 * and the containers shows at a time; every show* stops the refresh spinner. The set*View methods
 * put their view into its container at once. When the adapter's data changes, the list shows
 * again, or the empty view if there are neither items nor headers (and an empty view was set).
 */
public class EasyRecyclerView extends FrameLayout {

    private SwipeRefreshLayout mPtrLayout;
    private RecyclerView mRecycler;
    private FrameLayout mProgressView;
    private FrameLayout mEmptyView;
    private FrameLayout mErrorView;

    private RecyclerView.Adapter mAdapter;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        super(context);
        init();
    }

    /**
     * The AttributeSet goes only to FrameLayout. XML attributes the library reads, such as
     * layout_empty, layout_progress and layout_error, are ignored here, so the state views exist
     * only after a set*View call.
     */
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context ctx = getContext();
        mPtrLayout = new SwipeRefreshLayout(ctx);
        mPtrLayout.setEnabled(false);
        mRecycler = new RecyclerView(ctx);
        mRecycler.setClipToPadding(false);
        mPtrLayout.addView(mRecycler, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mPtrLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressView = addContainer(ctx);
        mEmptyView = addContainer(ctx);
        mErrorView = addContainer(ctx);
    }

    private FrameLayout addContainer(Context ctx) {
        FrameLayout c = new FrameLayout(ctx);
        c.setVisibility(View.GONE);
        addView(c, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return c;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mPtrLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    // ---------------------------------------------------------------- state views

    public void setProgressView(View view) {
        putInto(mProgressView, view);
    }

    public void setEmptyView(int layoutRes) {
        inflateInto(mEmptyView, layoutRes);
    }

    public void setEmptyView(View view) {
        putInto(mEmptyView, view);
    }

    public void setErrorView(int layoutRes) {
        inflateInto(mErrorView, layoutRes);
    }

    public void setErrorView(View view) {
        putInto(mErrorView, view);
    }

    private void inflateInto(FrameLayout container, int layoutRes) {
        container.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, container, true);
    }

    private static void putInto(FrameLayout container, View view) {
        container.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    private void hideAll() {
        mProgressView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mPtrLayout.setRefreshing(false);
        mRecycler.setVisibility(View.INVISIBLE);
    }

    public void showRecycler() {
        hideAll();
        mRecycler.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        if (mProgressView.getChildCount() > 0) {
            hideAll();
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            showRecycler();
        }
    }

    public void showEmpty() {
        if (mEmptyView.getChildCount() > 0) {
            hideAll();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            showRecycler();
        }
    }

    public void showError() {
        if (mErrorView.getChildCount() > 0) {
            hideAll();
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            showRecycler();
        }
    }

    // ---------------------------------------------------------------- refresh

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows or hides the refresh spinner (posted; the listener is not called).
     */
    public void setRefreshing(final boolean isRefreshing) {
        mPtrLayout.post(() -> mPtrLayout.setRefreshing(isRefreshing));
    }

    // ---------------------------------------------------------------- adapter

    /**
     * Sets the adapter and shows the list. A null adapter detaches the current one.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        attach(adapter);
        if (adapter != null) {
            showRecycler();
        }
    }

    /**
     * Sets the adapter and shows the progress view until it has data.
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        attach(adapter);
        if (adapter != null) {
            if (isEmpty(adapter)) {
                showProgress();
            } else {
                showRecycler();
            }
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    private void attach(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            try {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            } catch (IllegalStateException e) {
                // was not registered
            }
        }
        mAdapter = adapter;
        mRecycler.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
    }

    private static boolean isEmpty(RecyclerView.Adapter adapter) {
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter a = (RecyclerArrayAdapter) adapter;
            return a.getCount() == 0 && a.getHeaderCount() == 0;
        }
        return adapter.getItemCount() == 0;
    }

    private void update() {
        if (mAdapter == null) {
            return;
        }
        if (isEmpty(mAdapter) && mEmptyView.getChildCount() > 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    // ---------------------------------------------------------------- RecyclerView delegates

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecycler.addItemDecoration(itemDecoration);
    }

    public void scrollToPosition(int position) {
        mRecycler.scrollToPosition(position);
    }

    /**
     * Adds the listener.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecycler.addOnScrollListener(listener);
    }
}
