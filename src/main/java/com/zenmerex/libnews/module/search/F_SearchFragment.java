/*
 * Shows either a flow of up to ten hot-search tags or a paged list of news results, toggling
 * layout_tags and layout_list while P_SearchPresenter fills the adapter. All three panels start
 * hidden. Hot tags arrive from the presenter through setLayoutTagData, and tapping one writes its
 * text back through I_SearchView.setWorld before showNewsList starts a fresh search. showNewsList
 * reads the current search text from the I_SearchView, builds the empty-list message around it and
 * triggers the presenter's refresh, so setI_searchView must be called before a search for that
 * text to be used.
 */
package com.zenmerex.libnews.module.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.list.ListConfig;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamListFragment;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsLargeViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsNormalViewHolder;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsThreePicViewHolder;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_hot;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagFlowLayoutUtils;
import com.zhy.view.flowlayout.TagInfo;

import java.util.ArrayList;

/**
 * 描述：搜索界面fragment
 */
@RequiresPresenter(P_SearchPresenter.class)
public class F_SearchFragment extends BizBeamListFragment<P_SearchPresenter, ResInfo> {
    private View layout_list;
    //标签view
    private View layout_tags;
    private TextView tv_tips;
    private TagFlowLayout tag_listview;
    private I_SearchView i_searchView;
    private TextView tv_empty_tips;

    public I_SearchView getI_searchView() {
        return i_searchView;
    }

    public void setI_searchView(I_SearchView i_searchView) {
        this.i_searchView = i_searchView;
    }

    @Override
    protected ListConfig getConfig() {
        // Results only page at the bottom; pull-to-refresh is off, so each new search goes through
        // showNewsList.
        return super.getConfig().setLoadmoreAble(true).setRefreshAble(false).setNoMoreAble(true).setErrorAble(true);
    }

    @Override
    public int getLayout() {
        return R.layout.f_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            layout_list = view.findViewById(R.id.layout_list);
            layout_tags = view.findViewById(R.id.layout_tags);
            tag_listview = (TagFlowLayout) view.findViewById(R.id.tag_listview);
            tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            layout_tags.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
            // Nothing shows until hot tags arrive or a search begins.
            layout_list.setVisibility(View.GONE);
        }
        initEasyRecyclerView();
        return view;

    }

    /**
     * 初始化 RecyclerView
     */
    private void initEasyRecyclerView() {
        // The empty view holds tv_empty_tips, which showNewsList later fills with the search text.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_search, null);
        tv_empty_tips = (TextView) emptyView.findViewById(R.id.tv_empty_tips);
        getListView().setEmptyView(emptyView);

        View progressView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, null);
        getListView().setProgressView(progressView);
    }

    @Override
    public int getViewType(int position) {
        // The view type is the result item's style value, read from the presenter's adapter.
        return getPresenter().getAdapter().getItem(position).getStyle();
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Style 2 gives VH_NewsThreePicViewHolder and style 3 gives VH_NewsLargeViewHolder, while
        // 1, 4 and any other style fall back to VH_NewsNormalViewHolder; every holder is flagged
        // as a search item.
        if (viewType == 1) {
            holder = new VH_NewsNormalViewHolder(parent);
            ((VH_NewsNormalViewHolder) holder).setIsSearchItem(true);
        } else if (viewType == 2) {
            holder = new VH_NewsThreePicViewHolder(parent);
            ((VH_NewsThreePicViewHolder) holder).setIsSearchItem(true);
        } else if (viewType == 3) {
            holder = new VH_NewsLargeViewHolder(parent);
            ((VH_NewsLargeViewHolder) holder).setIsSearchItem(true);
        } else if (viewType == 4) {
            holder = new VH_NewsNormalViewHolder(parent);
            ((VH_NewsNormalViewHolder) holder).setIsSearchItem(true);
        } else {
            holder = new VH_NewsNormalViewHolder(parent);
            ((VH_NewsNormalViewHolder) holder).setIsSearchItem(true);
        }
        return holder;
    }


    /**
     * 显示 标签界面
     */
    public void showTagLayout(boolean isNeedSoft) {
        // With isNeedSoft false, as initData passes, the tags only take over when the list is not
        // already visible, so hot tags arriving late do not hide results already shown; showing
        // the tags always clears old results from the adapter.
        if (isNeedSoft || layout_list.getVisibility() != View.VISIBLE) {
            try {
                layout_tags.setVisibility(View.VISIBLE);
                getPresenter().getAdapter().clear();
                layout_list.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 显示 文章
     */
    public void showNewsList() {
        layout_list.setVisibility(View.VISIBLE);

        layout_tags.setVisibility(View.GONE);
        String world = "";
        if (i_searchView != null) {
            world = i_searchView.getWorld();
        }
        SpannableString emptyTips = new SpannableString(getString(R.string.search_nofind_world_1) + world + getString(R.string.search_nofind_world_2));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The bold span starts at index 5 and ends six characters before the end; for a
        // 20-character message it covers indices 5 to 13.
        emptyTips.setSpan(boldSpan, 5, emptyTips.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_empty_tips.setText(emptyTips);
        // Old results are cleared before the refresh so the new search starts from an empty list.
        getPresenter().getAdapter().clear();
        getPresenter().onRefresh();
    }


    public void setLayoutTagData(R_news_hot r_news_hot) {
        // An unsuccessful response leaves the tag area as it was.
        if (r_news_hot.isSucceed()) {
            initData(r_news_hot.getData().getList());
        }

    }

    private void initData(ArrayList<String> listHot) {
        if (listHot == null || listHot.size() == 0) {
            return;
        }
        tv_tips.setVisibility(View.VISIBLE);
        ArrayList<TagInfo> list = new ArrayList<>();

        // At most the first ten hot entries become tags, each keyed by its index as a string.
        for (int i = 0; i < listHot.size() && i < 10; i++) {
            TagInfo tag = new TagInfo(i + "", listHot.get(i));
            list.add(tag);
        }
        String[] tagStrs = getTagStrArray(list).clone();
        if (tagStrs != null && tagStrs.length > 0) {
            TagFlowLayoutUtils utils = new TagFlowLayoutUtils(getActivity(), tag_listview, tagStrs);
            // The listener reads tagStrs by the clicked position, so tags and array entries must
            // stay in the same order.
            utils.setWrapperListener((view, position, parent) -> {
                if (i_searchView != null) {
                    i_searchView.setWorld(tagStrs[position]);
                }
                showNewsList();
                return false;
            });
            utils.burn();
        }
        showTagLayout(false);
    }

    private String[] getTagStrArray(ArrayList<TagInfo> tagList) {
        // Null TagInfo entries leave null slots, keeping indices aligned with the input list.
        String[] result = new String[tagList.size()];
        for (int i = 0, size = tagList.size(); i < size; i++) {
            TagInfo tagInfo = tagList.get(i);
            if (tagInfo != null) {
                result[i] = tagInfo.getText();
            }
        }
        return result;

    }
}
