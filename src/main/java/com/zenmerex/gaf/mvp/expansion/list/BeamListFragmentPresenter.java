package com.zenmerex.gaf.mvp.expansion.list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenmerex.gaf.mvp.bijection.Presenter;

/**
 * Presenter of a {@link BeamListFragment}. It owns the list's adapter, {@link DataAdapter}, made
 * on first use (also from onCreate, before the list exists), which asks the fragment for view
 * types and view holders. Pull to refresh calls {@link #onRefresh()} and the "more" footer
 * {@link #onLoadMore()}; both do nothing here, and the framework never calls them on its own:
 * each presenter starts its own first load and fills the adapter itself.
 */
public class BeamListFragmentPresenter<V extends BeamListFragment, M> extends Presenter<V>
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnLoadMoreListener {

    private DataAdapter adapter;

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    public DataAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DataAdapter(getView() != null ? getView().getContext() : null);
        }
        return adapter;
    }

    /**
     * The list's adapter: data items of type M, view types and holders from the fragment's
     * getViewType and getViewHolder.
     */
    public class DataAdapter extends RecyclerArrayAdapter<M> {

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewType(int position) {
            return BeamListFragmentPresenter.this.getView().getViewType(position);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return BeamListFragmentPresenter.this.getView().getViewHolder(parent, viewType);
        }
    }
}
