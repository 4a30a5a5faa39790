/*
 * Shows a list of ResComment items through a presenter-bound list fragment and picks one of four
 * view holders per row from the comment's type and whether it has quotes. onViewCreated finds the
 * bottom CommentBanner and connects its focus, send and input-method events to the presenter and
 * to the optional video view. For the video detail screen, three views (container_rl,
 * m_empty_view, m_error_view) are switched so that one is shown, and the toolbar is shown or
 * hidden with them. The toolbar's favourite and share menu groups are also updated here.
 * comment_banner, detilVideoView and the keyBoardShowing flag are shared across these paths, and
 * each path checks the banner and video view for null except setShowClosedView.
 */
package com.zenmerex.libnews.module.newscommentlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.BizBeamListFragment;
import com.zenmerex.libnews.module.newscommentlist.adapter.VH_CommentNormalViewHolderNoType;
import com.zenmerex.libnews.module.newscommentlist.adapter.VH_CommentNormalViewHolderWithType;
import com.zenmerex.libnews.module.newscommentlist.adapter.VH_CommentQuoteViewHolderNoType;
import com.zenmerex.libnews.module.newscommentlist.adapter.VH_CommentQuoteViewHolderWithType;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MaterialDialogUtilInFragment;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.libnews.view.CommentListPopWindow;
import com.zenmerex.newsapi.domain.ResComment;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

@RequiresPresenter(P_CommentListPresenter.class)
public class F_CommentListFragment extends BizBeamListFragment<P_CommentListPresenter, ResComment> {
    /**
     * The sign picks the holder family and the size picks the layout: positive values are the "no
     * type" holders, negative values the "with type" holders, 1 means a plain comment and 2 a
     * comment with quotes.
     */
    private static final int VH_TYPE_NORMAL_NO_TYPE = 1;
    private static final int VH_TYPE_NORMAL_WITH_TYPE = -1;
    private static final int VH_TYPE_QUOTE_NO_TYPE = 2;
    private static final int VH_TYPE_QUOTE_WITH_TYPE = -2;
    /**
     * Created in onViewCreated and rebuilt on demand in showCommetnListPopWindow if it is null;
     * onDestroy dismisses it and clears it.
     */
    private CommentListPopWindow commentListPopWindow;
    private TextView empty_text;
    protected CommentBanner comment_banner;

    public MaterialDialogUtilInFragment materialDialogUtilInFragment;

    /**
     * Every video call in this class checks this for null, and destoryVideo sets it back to null,
     * so later pause, resume or finish calls do nothing.
     */
    public V_DjVideoView detilVideoView;

    public View container_rl;

    /**
     * Keeps a touch on the empty area from reopening the keyboard on every ACTION_DOWN;
     * setKeyBoardShowing must clear it before the keyboard can be opened this way again.
     */
    private boolean keyBoardShowing = false;//是否显示软键盘
    public RelativeLayout video_item_image_rl;
    public ImageView video_item_image;
    public TextView video_detils_title;
    /**
     * m_empty_view, m_error_view and container_rl are the three states the video-detail show/hide
     * methods switch between.
     */
    public View m_empty_view;
    public View m_error_view;
    protected View closed_view;

    public static F_CommentListFragment newInstance() {
        return new F_CommentListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret=super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so that the list view already exists when the empty layout
        // is attached to it.
        getListView().setEmptyView(R.layout.comment_list_empty);
        return ret;
    }

    /**
     * Returns null in this class; it is protected so a subclass can supply a value.
     */
    protected String showCommentNumber() {
        return null;
    }
    public void dismissCommentListPopWindow() {
        if (commentListPopWindow != null) {
            commentListPopWindow.dismissPopUp();
        }
    }

    public void showCommetnListPopWindow(View v, int x, int y) {
        if (commentListPopWindow == null) {
            commentListPopWindow = new CommentListPopWindow(this, getPresenter().getOnClickListener(), getPresenter().getOnDismissListener());
        }
        commentListPopWindow.showPop(v, x, y, detilVideoView);
    }

    @Override
    public int getLayout() {
        return R.layout.f_commentlist;
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup viewGroup, int type) {
        // Declared as the plain no-type holder, so the three other holder classes must be subtypes
        // of it for these assignments to compile.
        VH_CommentNormalViewHolderNoType<ResComment> holder;
        switch (type) {
            case VH_TYPE_NORMAL_NO_TYPE:
                holder = new VH_CommentNormalViewHolderNoType<>(viewGroup, getPresenter().getOnClickListener());
                break;
            case VH_TYPE_QUOTE_NO_TYPE:
                holder = new VH_CommentQuoteViewHolderNoType<>(viewGroup, getPresenter().getOnClickListener());
                break;
            case VH_TYPE_NORMAL_WITH_TYPE:
                holder = new VH_CommentNormalViewHolderWithType(viewGroup, getPresenter().getOnClickListener());
                break;
            case VH_TYPE_QUOTE_WITH_TYPE:
                holder = new VH_CommentQuoteViewHolderWithType(viewGroup, getPresenter().getOnClickListener());
                break;
            // Any type other than the four constants falls back to the plain no-type holder, which
            // is also the default that getViewType returns.
            default:
                holder = new VH_CommentNormalViewHolderNoType<>(viewGroup, getPresenter().getOnClickListener());
                break;
        }

        return holder;
    }

    public void findEmptyViewAndSetClickListener() {
        // Looked up in the activity rather than in this fragment's view, and nothing is wired if
        // the view is not found, so the caller must invoke this after the empty layout has been
        // shown.
        View emptyView = getActivity().findViewById(R.id.empty_lin);
        if (emptyView != null) {
            emptyView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (comment_banner != null) {
                        if (!keyBoardShowing) {
                            comment_banner.showKeyBoard();
                            keyBoardShowing = true;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (detilVideoView != null) {
                        detilVideoView.hideDanmaku();
                    }
                }
                // Returning false does not consume the event, so the view's own touch handling
                // still runs.
                return false;
            });
            empty_text = (TextView) emptyView.findViewById(R.id.empty_text);
            // empty_text is read again each time this listener runs, so it must stay valid while
            // the empty view is laid out.
            emptyView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {//每次布局后重新计算空提示文字的上边距，使其垂直居中
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) empty_text.getLayoutParams();
                int topMargin = getCalculatedMarginTopForEmptyText();
                // Relaid out only when the margin changes; otherwise each layout would request the next.
                if (layoutParams.topMargin != topMargin) {
                    layoutParams.topMargin = topMargin;
                    empty_text.requestLayout();
                }
            });
        }
    }

    /**
     * Worked example: a 1920 px screen, a 144 px toolbar and a 160 px banner give a 1616 px area.
     * A 60 px text then gets a top margin of (1616 - 60) / 2 = 778; integer division drops any odd
     * pixel.
     */
    private int getCalculatedMarginTopForEmptyText() {
        int emptyScrollViewHeight = getEmptyScrollViewHeight();
        int emptyTextHeight = getEmptyTextHeight();
        return (emptyScrollViewHeight - emptyTextHeight) / 2;
    }

    private int getEmptyScrollViewHeight() {
        // Both subtracted heights are 0 when the toolbar or the banner is missing, and they are 0
        // before those views are laid out.
        return ScreenUtils.getScreenHeight(getContext()) - getUpperSpaceHeight() - getLowwerSpaceHeight();//屏幕高度 - 上空白 - 下空白 = scroll高度
    }

    private int getEmptyTextHeight() {
        // The measured height is 0 before the text is first measured, so the first margin can be
        // too large; the layout listener computes it again after the next layout.
        return empty_text.getMeasuredHeight();

    }

    /**
     * Protected so a subclass can reserve a different top space; by default it is the toolbar
     * height, or 0 when there is no toolbar.
     */
    protected int getUpperSpaceHeight() {
        Toolbar toolBar = getToolBar();
        return toolBar != null ? toolBar.getHeight() : 0;
    }

    protected int getLowwerSpaceHeight() {
        return getCommentBannerHeight();
    }

    private int getCommentBannerHeight() {
        return comment_banner == null ? 0 : comment_banner.getHeight();
    }

    //评论功能被关闭
    public void setShowClosedView(boolean flag) {
        // comment_banner is used without a null check on both branches, so this must only run
        // after onViewCreated has found the banner. The list becomes INVISIBLE, which keeps its
        // space, while the banner becomes GONE.
        if (flag) {
            if(closed_view!=null) {
                closed_view.setVisibility(View.VISIBLE);
            }
            getListView().setVisibility(View.INVISIBLE);
            comment_banner.setVisibility(View.GONE);
        } else {
            if(closed_view!=null) {
                closed_view.setVisibility(View.INVISIBLE);
            }
            getListView().setVisibility(View.VISIBLE);
            comment_banner.setVisibility(View.VISIBLE);

        }
    }

    public void setKeyBoardShowing(boolean flag) {
        keyBoardShowing = flag;
    }

    public void dismissMaterialDialog() {
        if (materialDialogUtilInFragment != null) {
            materialDialogUtilInFragment.dismissMaterialProgressDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here eagerly, so the lazy creation in showCommetnListPopWindow only matters when
        // this field has been cleared.
        commentListPopWindow = new CommentListPopWindow(this, getPresenter().getOnClickListener(), getPresenter().getOnDismissListener());

        if (view != null) {
            //底部banner
            comment_banner = (CommentBanner) view.findViewById(R.id.comment_banner);

            if (comment_banner != null) {
                // Runs on both gaining and losing focus and resets the danmaku time of the video
                // view, if there is one.
                comment_banner.getComment_content_edt().setOnFocusChangeListener((v, hasFocus) -> {
                    if (detilVideoView != null) {
                        detilVideoView.setDanmakuTime();
                    }
                });
                // The send click and the input-method state changes are both handled by presenter
                // listeners, so the banner itself does not act on them.
                comment_banner.setClickListener(getPresenter().getSendListener());
                comment_banner.setImeStateChangeListener(getPresenter().getImeStateChangeListenerInCommentList());
            }

        }
    }

    public CommentBanner getComment_banner() {
        return comment_banner;
    }

    public void showCommentBannerkeyBoard() {
        if (comment_banner != null) {
            comment_banner.showKeyBoard();
        }
    }

    public void showDanmakuCommentBannerkeyBoard() {
        if (comment_banner != null) {
            comment_banner.showDanmakuKeyBoard();
        }
    }

    public int getCommentNumberTemp() {
        // Returns 0 when there is no banner.
        return comment_banner == null ? 0 : comment_banner.getCommentNumberTemp();
    }

    public void setCommentNumber(int temCommentNumber) {
        if (comment_banner != null) {
            comment_banner.setCommentNumber(temCommentNumber);
        }
    }


    public void pauseVideo() {
        if (detilVideoView != null) {
            detilVideoView.videoPause();
        }
    }

    public void resumeVideo() {
        if (detilVideoView != null) {
            detilVideoView.videoResume();
        }
    }

    public void destoryVideo() {
        if (detilVideoView != null) {
            // The reference is dropped after destroying, so this call takes effect once and any
            // later call does nothing.
            detilVideoView.videoDestroy();
            detilVideoView = null;
        }
    }

    public void finishVideo() {
        if (detilVideoView != null) {
            detilVideoView.onVideoFinish();
        }
    }

    @Override
    public int getViewType(int position) {
        // A null item keeps this default, and so does any commentType other than 0, 1 or 2.
        int ret = VH_TYPE_NORMAL_NO_TYPE;
        P_CommentListPresenter presenter = getPresenter();
        ResComment comment = presenter.getAdapter().getItem(position);
        if (comment != null) {
            int commentType = comment.getCommentType();
            switch (commentType) {
                case 0:
                    // getQuoteList() is called without a null check, so the presenter must supply
                    // a non-null list for every item.
                    if (comment.getQuoteList().size() == 0) {
                        ret = VH_TYPE_NORMAL_NO_TYPE;
                    } else {
                        ret = VH_TYPE_QUOTE_NO_TYPE;
                    }
                    break;
                // This writes to the item as a side effect each time the adapter asks for its
                // type. Example: type 1 with two quotes gets presenter.repcount written into it,
                // falls through to case 2, and because the quote list is not empty returns -2,
                // which selects VH_CommentQuoteViewHolderWithType.
                case 1://类型1先写入总回复数，再按类型2处理
                    comment.setRepcount_all(presenter.repcount);
                case 2:
                    if (comment.getQuoteList().size() == 0) {
                        ret = VH_TYPE_NORMAL_WITH_TYPE;
                    } else {
                        ret = VH_TYPE_QUOTE_WITH_TYPE;
                    }
                    break;
            }
        }
        return ret;
    }

    public void removeCommentBannerCallback() {
        if (comment_banner != null) {
            comment_banner.removeListeners();
        }
    }

    public void showEmptyViewForVideoDetail(String emptyString, int color_id) {
        // The container and the error view are hidden before the empty view is shown, so only one
        // of the three stays visible.
        hideContainer();
        hideErrorForVideoDetail();
        showEmptyTextForVideoDetail(emptyString, color_id);
    }

    private void showEmptyTextForVideoDetail(String emptyString, int color_id) {
        setToolBarVisibility(View.VISIBLE);
        // Text and colour are set only when the view becomes visible. A second call with a
        // different string while the view is already shown changes nothing.
        if (m_empty_view != null && m_empty_view.getVisibility() != View.VISIBLE) {
            m_empty_view.setVisibility(View.VISIBLE);
            TextView tv_netempty = (TextView) m_empty_view.findViewById(R.id.tv_netempty);
            if (tv_netempty != null) {
                tv_netempty.setText(emptyString);
            }
            m_empty_view.setBackgroundColor(getResources().getColor(color_id));
        }
    }

    private void showErrorTextForVideoDetail(int color_id) {
        setToolBarVisibility(View.VISIBLE);
        if (m_error_view != null && m_error_view.getVisibility() != View.VISIBLE) {
            m_error_view.setVisibility(View.VISIBLE);
            TextView errorText = (TextView) m_error_view.findViewById(R.id.tv_neterror);
            errorText.setText(getString(R.string.loading_error));
            // A tap on the error view asks the presenter to load the video data again; the
            // listener is set each time the view is shown.
            m_error_view.setOnClickListener(view -> {
                F_CommentListFragment.this.getPresenter().requsetResVideoByInfoid();
            });
            m_error_view.setBackgroundColor(getResources().getColor(color_id));
        }
    }

    private void hideEmpty() {
        if (m_empty_view != null && m_empty_view.getVisibility() == View.VISIBLE) {
            m_empty_view.setVisibility(View.GONE);
        }
    }

    private void hideContainer() {
        if (container_rl != null && container_rl.getVisibility() == View.VISIBLE) {
            container_rl.setVisibility(View.GONE);
        }
    }

    private void showContainer() {
        // The toolbar is hidden while the content is shown, whereas the empty and error states
        // make it visible.
        setToolBarVisibility(View.INVISIBLE);
        if (container_rl != null && container_rl.getVisibility() != View.VISIBLE) {
            container_rl.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorViewForVideoDetail(int color_id) {
        showErrorTextForVideoDetail(color_id);
        hideContainer();
        hideEmpty();
    }

    private void hideErrorForVideoDetail() {
        if (m_error_view != null && m_error_view.getVisibility() == View.VISIBLE) {
            m_error_view.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both the empty and error states, shows the content, and then asks for the share menu
     * group.
     */
    public void showContainerView() {
        hideEmpty();
        hideErrorForVideoDetail();
        showContainer();
        showShareMenu();
    }

    public void setToolBarVisibility(int visibiltiy) {
        Toolbar toolBar = getToolBar();
        if (toolBar != null) {
            toolBar.setVisibility(visibiltiy);
        }
    }

    private Toolbar getToolBar() {
        // Returns null when the host activity is not a BeamBaseActivity; every toolbar and menu
        // method here then does nothing.
        return getActivity() instanceof BeamBaseActivity ? ((BeamBaseActivity) getActivity()).getToolbar() : null;
    }

    /**
     * 收藏按钮显示为已收藏状态
     */
    public void showFavMenu() {
        if (BizUtils.canShowFavoriteIcon()) {
            Toolbar toolBar = getToolBar();
            if (toolBar != null) {
                Menu menu = toolBar.getMenu();
                if (menu != null) {
                    menu.setGroupVisible(1, true);
                    // getItem(1) selects by position in the whole menu, not by group or id, so it
                    // relies on the item order of the inflated toolbar menu.
                    menu.getItem(1).setIcon(R.drawable.ic_favorite_collect);
                }
            }
        }
    }

    /**
     * 收藏按钮显示为未收藏状态
     */
    public void hideFavMenu() {
        if (BizUtils.canShowFavoriteIcon()) {
            Toolbar toolBar = getToolBar();
            if (toolBar != null) {
                Menu menu = toolBar.getMenu();
                if (menu != null) {
                    menu.setGroupVisible(1, true);
                    // Same lookup as showFavMenu; only the icon differs, and the group stays
                    // visible.
                    menu.getItem(1).setIcon(R.drawable.ic_favorite_normal_white);
                }
            }
        }
    }

    /**
     * 显示分享按钮
     */
    public void showShareMenu() {
        if (BizUtils.showShareIcon()) {
            Toolbar toolBar = getToolBar();
            if (toolBar != null) {
                Menu menu = toolBar.getMenu();
                if (menu != null) {
                    // Group 0 is only made visible here; no method in this class hides it again.
                    menu.setGroupVisible(0, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before its reference is dropped. The banner and text references
        // are cleared before the parent's onDestroy runs.
        if(commentListPopWindow!=null){
            commentListPopWindow.dismissPopUp();
            commentListPopWindow=null;
        }
        if(comment_banner!=null){
            comment_banner=null;
        }
        if(empty_text!=null){
            empty_text=null;
        }
        super.onDestroy();
    }
}
