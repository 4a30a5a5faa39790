/*
 * Video variant of the comment list fragment, driven by P_VideoCommentListPresenter through the
 * annotation. It keeps the parent's comment list but binds the video header views the parent
 * declares: cover image, title, player and the closed, empty and error views. The page then stays
 * under a progress page until the presenter has loaded the video. The activity reads
 * getVideoViewHeight for its swipe region, and the overrides size the header space and show the
 * presenter's comment count.
 */
package com.zenmerex.libnews.module.videonewsdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newscommentlist.F_CommentListFragment;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;

@RequiresPresenter(P_VideoCommentListPresenter.class)
public class F_VideoCommentListFragment extends F_CommentListFragment {

    private View up_lin;
    private View divider_view;

    public static F_VideoCommentListFragment newInstance() {
        return new F_VideoCommentListFragment();
    }

    public int getVideoViewHeight() {
        // 0 when the player view is not bound or not yet laid out; A_VideoCommentListActivity
        // treats 0 as no video area.
        return detilVideoView != null ? detilVideoView.getHeight() : 0;
    }

    @Override
    public int getLayout() {
        return R.layout.f_video_commentlist;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the view from getLayout; the lookups below only bind views and are
        // skipped when it returns null.
        View localView = super.onCreateView(inflater, container, savedInstanceState);
        if (localView != null) {
            up_lin = localView.findViewById(R.id.up_lin);
            divider_view = localView.findViewById(R.id.divider_view);
            video_item_image_rl = (RelativeLayout) localView.findViewById(R.id.video_item_image_rl);
            video_item_image = (ImageView) localView.findViewById(R.id.video_item_image);
            //标题
            video_detils_title = (TextView) localView.findViewById(R.id.video_detils_title);
            //视频容器
            detilVideoView = (V_DjVideoView) localView.findViewById(R.id.detilVideoView);
            //禁止评论
            closed_view = localView.findViewById(R.id.closed_view);

            setToolBarVisibility(View.VISIBLE);

            container_rl = localView.findViewById(R.id.container_rl);
            //暂无评论
            m_empty_view = localView.findViewById(R.id.m_empty_view);
            //服务器错误
            m_error_view = localView.findViewById(R.id.m_error_view);

            // The progress page stays until the presenter's video request dismisses it.
            showProgressPageDetails(R.color.bg_black);

        }
        return localView;
    }

    public void showProgressPageDetails(int resId) {
        // Requires the host to be a BeamBaseActivity. A top margin of default_toolbar_height keeps
        // the toolbar uncovered, and the background takes the given color resource.
        View v = ((BeamBaseActivity) getActivity()).getExpansion().showProgressPage();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.default_toolbar_height), 0, 0);
        v.setBackgroundColor(getResources().getColor(resId));
    }

    @Override
    protected String showCommentNumber() {
        // Concatenating with an empty string turns the presenter's repcount into text, e.g. 12
        // becomes "12".
        return "" + getPresenter().repcount;
    }

    @Override
    protected int getUpperSpaceHeight() {
        // Sum of the header and divider heights, a missing view counting as 0; e.g. 300 px and 1
        // px give 301. Before layout both report 0.
        int upheight = 0;
        if (up_lin != null) {
            upheight += up_lin.getHeight();
        }
        if (divider_view != null) {
            upheight += divider_view.getHeight();
        }
        return upheight;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // IME state changes from the comment banner go to the listener the presenter builds for
        // this screen.
        getComment_banner().setImeStateChangeListener(getPresenter().getImeStateChangeListenerInVideoCommentList());
    }
}
