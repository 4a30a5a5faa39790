/*
 * Base list fragment that sets up the list's look and load states when its view is created: the
 * refresh colour, a one-pixel divider, error and empty views, and adapter footers for load-more,
 * load-more error and no-more. Tapping the full error view shows progress and refreshes through
 * the presenter. Tapping the footer error resumes paging, and the load-more footer calls the
 * presenter's onLoadMore. Automatic load-more is paused at the end of setup, and the footer
 * containers are detached when the view is destroyed.
 */
package com.zenmerex.libnews.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.expansion.list.BeamListFragment;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.view.RecycleViewDivider;

public abstract class BizBeamListFragment<T extends BeamListFragmentPresenter, M> extends BeamListFragment<T, M> {
    private View view_more;
    private View view_more_error;
    private View view_nomore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getListView().getSwipeToRefresh().setColorSchemeResources(R.color.colorPrimary);
        //列表分割线
        getListView().addItemDecoration(new RecycleViewDivider(
                getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getActivity(), R.color.biz_news_line)
        ));
        /////加载错误情况下的错误信息
        getListView().setErrorView(R.layout.view_error);
        // The lookup runs on the view returned by super and assumes it now holds ll_neterror with
        // a tv_neterror inside; otherwise these casts or calls fail.
        LinearLayout ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        TextView errorText = (TextView) ll_neterror.findViewById(R.id.tv_neterror);
        errorText.setText(getString(R.string.loading_error));
        ll_neterror.setOnClickListener(v -> {
            getListView().showProgress();
            (getPresenter()).onRefresh();
        });
        ////////////////////列表更多情况下的处理
        //加载错误处理
        view_more_error = getPresenter().getAdapter().setError(R.layout.view_more_error);
        view_more_error.setOnClickListener(v -> {
            getPresenter().getAdapter().resumeMore();
        });
        // 无更多处理
        view_nomore = getPresenter().getAdapter().setNoMore(R.layout.view_nomore);
        //加载更多处理
        view_more = getPresenter().getAdapter().setMore(R.layout.view_more, () -> {
            getPresenter().onLoadMore();
        });
        //空数据处理
        getListView().setEmptyView(R.layout.view_empty);
        //禁止自动加载更多
        getPresenter().getAdapter().pauseMore();
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes each footer's parent container from that container's own parent. The null checks
        // skip a footer that was never created or whose container is already detached.
        if (view_nomore != null && view_nomore.getParent() != null && view_nomore.getParent().getParent() != null) {
            ViewGroup parent = (ViewGroup) view_nomore.getParent().getParent();
            parent.removeView((View) view_nomore.getParent());
        }
        if (view_more_error != null && view_more_error.getParent() != null && view_more_error.getParent().getParent() != null) {
            ViewGroup parent = (ViewGroup) view_more_error.getParent().getParent();
            parent.removeView((View) view_more_error.getParent());
        }
        if (view_more != null && view_more.getParent() != null && view_more.getParent().getParent() != null) {
            ViewGroup parent = (ViewGroup) view_more.getParent().getParent();
            parent.removeView((View) view_more.getParent());
        }
    }
}
