/*
 * Shows a special topic as a list of news items under a header built by H_SpecialListHeader, which
 * groups the items into columns. getHeaderView creates that header and keeps it. From then on,
 * getViewHolder looks up each row's column in the header's shared ColumnEx map to decide whether
 * the row opens its column and so carries the column title. Because getViewType returns the
 * position itself, the view-type value passed to getViewHolder is a row position, which is used to
 * fetch the item. The fragment also runs its own empty and network-error views, and fits the topic
 * title into the hosting toolbar with a trailing ellipsis.
 */
package com.zenmerex.libnews.module.specialtopic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragment;
import com.zenmerex.gaf.mvp.expansion.list.ListConfig;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialLargeViewHolderNoTitle;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialLargeViewHolderWithTitle;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialNormalViewHolderNoTitle;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialNormalViewHolderWithTitle;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialThreePicViewHolderNoTitle;
import com.zenmerex.libnews.module.specialtopic.adapter.VH_SpecialThreePicViewHolderWithTitle;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.view.RecycleViewDivider;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResSpecial;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.HashMap;

@RequiresPresenter(P_SpecialListPresenter.class)
public class F_SpecialListFragment extends BeamListFragment<P_SpecialListPresenter, ResInfo>{

    /**
     * Found in onCreateView. When the layout has no such view it stays null, and showEmpty then
     * only toggles the list.
     */
    private View empty_view;
    /**
     * Null when the host activity is not a BeamBaseActivity or its toolbar lacks the view, which
     * makes setUpToolBarTitle do nothing.
     */
    private TextView toolbar_title;

    public static F_SpecialListFragment newInstance() {
        return new F_SpecialListFragment();
    }

    @Override
    public int getLayout() {
        return R.layout.f_specialtopic;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() instanceof BeamBaseActivity ) {
            Toolbar toolbar = ((BeamBaseActivity) getActivity()).getToolbar();
            if(toolbar !=null)
            {
                toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                if (toolbar_title != null) {
                    toolbar_title.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
        if (view != null) {
            empty_view = view.findViewById(R.id.empty_view);
            //添加错误提示
            getListView().setErrorView(inflater.inflate(R.layout.view_error, null, false));

            // Adds a divider of thickness 1 between the vertical rows, in the biz_news_line
            // colour.
            getListView().addItemDecoration(
                    new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, getResources().getColor( R.color.biz_news_line)));

            LinearLayout ll_neterror = (LinearLayout)view.findViewById(R.id.ll_neterror);
            if (ll_neterror != null) {
                TextView errorText = (TextView)ll_neterror.findViewById(R.id.tv_neterror);
                if (errorText != null) {
                    errorText.setText(getString(R.string.loading_error));
                }
                // Tapping the network-error panel shows the progress view and asks the presenter
                // to reload. Pull-to-refresh is turned off in getConfig, so this tap is the way to
                // retry.
                ll_neterror.setOnClickListener(v -> {
                    getListView().showProgress();
                    getPresenter().onRefresh();
                });
            }
        }
        return view;
    }

    /**
     * Set only by getHeaderView. While it is non-null, getViewHolder picks holders by column, and
     * onDestroyView clears its map and drops it.
     */
    H_SpecialListHeader header;
    public H_SpecialListHeader getHeaderView(ResSpecial resSpecial, H_SpecialListHeader.ListViewScrollTrigger trigger) {
        header = new H_SpecialListHeader(getActivity(), resSpecial, trigger);
        return header;
    }

    /**
     * With a LinearLayoutManager an offset of 0 pins the row to the top edge. Other managers only
     * scroll until the row is visible.
     */
    public void scrollToPositon(int position) {
        RecyclerView.LayoutManager layoutManager = getListView().getRecyclerView().getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Both views use INVISIBLE rather than GONE, so each keeps its layout space while hidden.
     */
    public void showEmpty(boolean show, String emptyString) {
        if (show) {
            getListView().setVisibility(View.INVISIBLE);
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
                TextView tv_netempty = (TextView)empty_view.findViewById(R.id.tv_netempty);
                if (tv_netempty != null) {
                    tv_netempty.setText(emptyString);
                }
            }
        }
        else {
            getListView().setVisibility(View.VISIBLE);
            if (empty_view != null) {
                empty_view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setUpToolBarTitle(final String title) {
        if (toolbar_title != null) {
            if(BizUtils.showShareIcon()){
                // With the share icon shown, the measuring is posted so that it runs after the
                // pending layout pass, and getWidth then returns the laid-out width.
                toolbar_title.post(() -> titleEllipsizeEnd(title));
            }else {
                titleEllipsizeEnd(title);
            }
        }
    }

    /**
     * Sets the full title, and if it does not fit, scans prefixes from length-1 down to 1 for the
     * first one that fits with "..." added. Example: the view is 100 wide and "..." measures 12; a
     * 9-char prefix measures 90 (total 102) and an 8-char prefix measures 80 (total 92 < 100), so
     * 8 chars plus "..." are shown. If no prefix fits, the full text stays.
     */
    private void titleEllipsizeEnd(String title) {
        final String tempSub = title;
        toolbar_title.setText(tempSub);
        int textWidth = toolbar_title.getWidth();
        float width1 = toolbar_title.getPaint().measureText(tempSub.toCharArray(),0,tempSub.length());//原字符
        if (width1 < textWidth) {

        }
        else
        {
            String tempEnd = "...";
            float widthEnd = toolbar_title.getPaint().measureText(tempEnd.toCharArray(),0,tempEnd.length());
            for (int i=tempSub.length()-1;i>0;i--) {
                float width = toolbar_title.getPaint().measureText(tempSub.toCharArray(),0,i)+widthEnd;
                if (width < textWidth) {
                    toolbar_title.setText(tempSub.substring(0,i)+tempEnd);
                    break;
                }
            }
        }
    }

    /**
     * A negative style is the with-subtitle form of the positive layout with the same magnitude.
     * getViewHolder negates an item's style when that item opens its column.
     */
    private static final int VH_TYPE_NORMAL_WITH_SUBTITLE = -1;
    private static final int VH_TYPE_NORMAL_NO_SUBTITLE = 1;
    private static final int VH_TYPE_THREEPIC_WITH_SUBTITLE = -2;
    private static final int VH_TYPE_THREEPIC_NO_SUBTITLE = 2;
    private static final int VH_TYPE_LARGE_WITH_SUBTITLE = -3;
    private static final int VH_TYPE_LARGE_NO_SUBTITLE = 3;
    private static final int VH_TYPE_VIDEO_WITH_SUBTITLE = -4;
    private static final int VH_TYPE_VIDEO_NO_SUBTITLE = 4;

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup viewGroup, int positionFromViewType) {
        BaseViewHolder vh = null;
        if (header != null) {
            HashMap<Long, ColumnEx> columnExHashMap = header.getColumnExHashMap();
            // positionFromViewType is the row position, because getViewType returns the position
            // unchanged.
            ResInfo item = getPresenter().getAdapter().getItem(positionFromViewType);
            int style = item.getStyle();
            ColumnEx columnEx = columnExHashMap.get(item.getCateid());
            if (columnEx != null) {
                // Only the first item of a column, as recorded by the header's processList, has
                // its style negated. For example, a three-picture item with style 2 becomes -2 and
                // is built as VH_SpecialThreePicViewHolderWithTitle with that ColumnEx.
                if (columnEx.getFirstID().contentEquals(item.getId())) {
                    style = 0 - style;
                }
            }
            vh = getVHViaStyle(viewGroup, style, columnEx);
        }
        else
        {
            // Before a header exists, every row is built as a normal row with a subtitle and no
            // ColumnEx.
            vh = getVHViaStyle(viewGroup, VH_TYPE_NORMAL_WITH_SUBTITLE, null);
        }
        return vh;
    }

    @Override
    protected ListConfig getConfig() {
        // Turns off refresh, load-more, no-more and the container's empty state. Emptiness is
        // shown through showEmpty instead.
        return super.getConfig()
                .setRefreshAble(false)
                .setNoMoreAble(false)
                .setLoadmoreAble(false)
                .setContainerEmptyAble(false);
    }

    @NonNull
    private BaseViewHolder<ResInfo> getVHViaStyle(ViewGroup viewGroup, int style, ColumnEx columnEx) {
        BaseViewHolder<ResInfo> vh;
        // Video styles reuse the normal holders. Any other value, including 0 or a negated unknown
        // style such as -5, falls to the normal holder without a title.
        switch (style) {
            case VH_TYPE_THREEPIC_NO_SUBTITLE:
                vh = new VH_SpecialThreePicViewHolderNoTitle(viewGroup);
                break;
            case VH_TYPE_LARGE_NO_SUBTITLE:
                vh = new VH_SpecialLargeViewHolderNoTitle(viewGroup);
                break;
            case VH_TYPE_NORMAL_WITH_SUBTITLE:
                vh = new VH_SpecialNormalViewHolderWithTitle(viewGroup, columnEx);
                break;
            case VH_TYPE_LARGE_WITH_SUBTITLE:
                vh = new VH_SpecialLargeViewHolderWithTitle(viewGroup, columnEx);
                break;
            case VH_TYPE_THREEPIC_WITH_SUBTITLE:
                vh = new VH_SpecialThreePicViewHolderWithTitle(viewGroup, columnEx);
                break;
            case VH_TYPE_NORMAL_NO_SUBTITLE:
                vh = new VH_SpecialNormalViewHolderNoTitle(viewGroup);
                break;
            case VH_TYPE_VIDEO_NO_SUBTITLE:
                vh = new VH_SpecialNormalViewHolderNoTitle(viewGroup);
                break;
            case VH_TYPE_VIDEO_WITH_SUBTITLE:
                vh = new VH_SpecialNormalViewHolderWithTitle(viewGroup, columnEx);
                break;
            default:
                vh = new VH_SpecialNormalViewHolderNoTitle(viewGroup);
                break;
        }
        return vh;
    }

    @Override
    public int getViewType(int position) {
        // Returning the position gives every row its own view type, so rows never share a holder,
        // and getViewHolder receives the row position.
        return position;
    }

    @Override
    public void onDestroyView() {
        if (header != null) {
            // Clears the column map owned by the header, which getViewHolder reads, before
            // dropping the header.
            if (header.getColumnExHashMap() !=null) header.getColumnExHashMap().clear();
            header = null;
        }
        super.onDestroyView();
    }

}
