package com.zenmerex.gaf.mvp.expansion.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.gaf.mvp.bijection.BeamFragment;
import com.zenmerex.qjxw.R;

/**
 * A fragment showing one list: an {@link EasyRecyclerView} with a LinearLayoutManager, fed by the
 * presenter's adapter. The list comes from {@link #getLayout()} (the EasyRecyclerView with id
 * R.id.recycler, else the first one in the layout), or from beam_list when that is 0.
 * {@link #getConfig()} decides what goes around it (see {@link ListConfig}); the default views are
 * plain views made in code, and subclasses may replace them after super.onCreateView.
 * <p>
 * Nothing is loaded from here: the presenter starts its own loads. {@link #getListView()} is null
 * until the view is made and stays set after the view is destroyed (the adapter is then taken
 * off it, so the same adapter can go onto the next view).
 */
public abstract class BeamListFragment<P extends BeamListFragmentPresenter, M> extends BeamFragment<P> {

    private EasyRecyclerView mListView;

    public EasyRecyclerView getListView() {
        return mListView;
    }

    /**
     * The list options; a fresh object each call, so subclasses may change what they get.
     */
    protected ListConfig getConfig() {
        return new ListConfig();
    }

    /**
     * A layout holding the EasyRecyclerView, or 0 for a list on its own.
     */
    public int getLayout() {
        return 0;
    }

    /**
     * The view type of the data item at position (headers not counted); 0 by default.
     */
    public int getViewType(int position) {
        return 0;
    }

    protected abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListConfig config = getConfig();
        if (config == null) {
            config = new ListConfig();
        }
        Context ctx = inflater.getContext();
        int layout = getLayout();
        View root = inflater.inflate(layout != 0 ? layout : R.layout.beam_list, container, false);
        View found = root.findViewById(R.id.recycler);
        mListView = found instanceof EasyRecyclerView ? (EasyRecyclerView) found : findListView(root);
        if (mListView == null) {
            throw new IllegalStateException(getClass().getName()
                    + ": the layout of getLayout() has no EasyRecyclerView");
        }
        mListView.setLayoutManager(new LinearLayoutManager(ctx));

        final P presenter = getPresenter();
        if (config.refreshAble) {
            mListView.setRefreshListener(presenter);
        }
        if (config.containerProgressAble) {
            FrameLayout progress = new FrameLayout(ctx);
            progress.addView(new ProgressBar(ctx), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mListView.setProgressView(progress);
        }
        if (config.containerEmptyAble) {
            mListView.setEmptyView(newText(ctx, R.string.beam_list_empty, true));
        }
        if (config.containerErrorAble) {
            View error = newText(ctx, R.string.beam_list_error, true);
            error.setOnClickListener(v -> {
                mListView.showProgress();
                getPresenter().onRefresh();
            });
            mListView.setErrorView(error);
        }

        final RecyclerArrayAdapter adapter = presenter.getAdapter();
        if (config.containerProgressAble) {
            mListView.setAdapterWithProgress(adapter);
        } else {
            mListView.setAdapter(adapter);
        }
        if (config.loadmoreAble) {
            adapter.setMore(newText(ctx, R.string.beam_list_more, false), presenter);
        }
        if (config.noMoreAble) {
            adapter.setNoMore(newText(ctx, R.string.beam_list_nomore, false));
        }
        if (config.errorAble) {
            adapter.setError(newText(ctx, R.string.beam_list_more_error, false))
                    .setOnClickListener(v -> adapter.resumeMore());
        }
        return root;
    }

    private static EasyRecyclerView findListView(View v) {
        if (v instanceof EasyRecyclerView) {
            return (EasyRecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EasyRecyclerView found = findListView(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView newText(Context ctx, int text, boolean fill) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density + 0.5f);
        tv.setPadding(pad, pad, pad, pad);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }

    /**
     * Shows the list's error view (the list itself when there is none) and stops the refresh
     * spinner. e may be null.
     */
    public void showError(Throwable e) {
        if (mListView != null) {
            mListView.showError();
        }
    }

    public void stopRefresh() {
        if (mListView != null) {
            mListView.getSwipeToRefresh().setRefreshing(false);
        }
    }
}
