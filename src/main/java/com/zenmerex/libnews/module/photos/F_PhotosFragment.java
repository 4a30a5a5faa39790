/*
 * Shows a photo set in a ViewPager with an overlay of title, index and summary for the current
 * picture, plus a comment banner. onCreateView reads the set id pid and starts the first load by
 * clicking the net-error view, whose listener asks P_PhotosPresenter to refresh. The presenter
 * then calls showLoading, followed by setData, showHttpError or showServiceError. setData rebuilds
 * the pager adapter, and page selection keeps position, the overlay and the share image in step.
 * The optional I_PhotosView host is told about toolbar visibility, load state and comment counts.
 */
package com.zenmerex.libnews.module.photos;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.BitmapUtils;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.libnews.utils.comment.I_Comment_result;
import com.zenmerex.libnews.utils.comment.I_comment;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.libnews.view.ScrollTextView;
import com.zenmerex.libnews.view.ToolbarPoPWindow;
import com.zenmerex.newsapi.domain.ResPhotos;
import com.zenmerex.newsapi.domain.ResPicture;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;
import com.zenmerex.newsapi.domain.news.R_news_photos;

import java.util.ArrayList;

@RequiresPresenter(P_PhotosPresenter.class)
public class F_PhotosFragment extends BeamDataFragment<P_PhotosPresenter, R_news_photos> implements View.OnClickListener, CommentBanner.ViewClickListener, I_comment, I_Comment_result {


    private ViewPager viewpager;
    private I_PhotosView i_photosView;
    private String pid;
    private Adp_PhotosPagerAdapter mMainPagerAdapter;
    private View root_layout;
    public CommentBanner comment_banner;
    private View rl_picture_info;
    private TextView tv_title;
    private TextView tv_num;
    private ScrollTextView tv_content;
    private LinearLayout layout_progress;
    private LinearLayout ll_neterror;
    private LinearLayout ll_empty;
    private View rl_content;
    /**
     * Index of the selected page. It is kept across reloads and clamped by photosChang, and is
     * read by savePicture and by the presenter through getPosition.
     */
    private int position;
    /**
     * Set by setData; it stays null until the first successful load, which keeps hasCommentAuth
     * false.
     */
    private ResPhotos resPhotos;
    private ArrayList<ResPicture> pictures;

    public I_PhotosView getI_photosView() {
        return i_photosView;
    }

    public void setI_photosView(I_PhotosView i_photosView) {
        this.i_photosView = i_photosView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        Bundle bundle = getArguments();
        // Without arguments the activity is closed and null is returned as the view.
        if (bundle == null) {
            ToastUtils.show(getContext(), R.string.commen_no_resource);
            getActivity().finish();
        } else {
            pid = bundle.getString("pid");
            view = inflater.inflate(R.layout.f_newsphotos, null);
            viewpager = ((ViewPager) view.findViewById(R.id.pager));
            root_layout = view.findViewById(R.id.root_layout);
            rl_content = view.findViewById(R.id.rl_content);
            // These init calls must come before performClick, because its listener triggers
            // onRefresh, whose showLoading touches layout_progress, ll_neterror and ll_empty.
            initComment(view);
            initLayoutError(view);
            initLayoutProgress(view);
            initLayoutEmpty(view);
            // Starts the first load through the retry listener set up in initLayoutError.
            ll_neterror.performClick();
        }
        return view;
    }

    /**
     * 初始化加载进度view
     *
     * @param view
     */
    private void initLayoutProgress(View view) {
        layout_progress = (LinearLayout) view.findViewById(R.id.layout_progress);
        layout_progress.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.photos_bg));
    }

    private void initLayoutError(View view) {
        ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        ll_neterror.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.photos_bg));
        TextView errorText = (TextView) ll_neterror.findViewById(R.id.tv_neterror);
        errorText.setText(getString(R.string.loading_error));
        // Retry hides the error view and reloads the same pid; the presenter's showLoading call
        // then shows the progress view.
        ll_neterror.setOnClickListener(v -> {
            ll_neterror.setVisibility(View.GONE);
            getPresenter().onRefresh(this, pid);
        });
    }

    private void initLayoutEmpty(View view) {
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.photos_bg));
    }

    /**
     * 图集评论初始化
     * @param view
     */
    private void initComment(View view) {
        comment_banner = (CommentBanner) view.findViewById(R.id.comment_banner);
        // Stays hidden until showOrHideComment opens it, which happens only when comments are
        // allowed.
        comment_banner.setVisibility(View.GONE);
        comment_banner.setClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_content = (ScrollTextView) view.findViewById(R.id.tv_content);
        tv_content.setScrollbarFadingEnabled(true);
        rl_picture_info = view.findViewById(R.id.rl_picture_info);
    }

    /**
     * Builds a new adapter on every load. position keeps its old value, so a reload reopens the
     * same index; a reload with fewer pictures starts again from the first.
     */
    private void photosChang(ArrayList<ResPicture> pictures) {
        this.pictures = pictures;
        if (position >= pictures.size()) {
            position = 0;
        }
        mMainPagerAdapter = new Adp_PhotosPagerAdapter(pictures, this);
        viewpager.setAdapter(mMainPagerAdapter);
        viewpager.setOnClickListener(this);
        viewpager.setLongClickable(true);
        // Clears listeners added by an earlier load, so each selection is handled once.
        viewpager.clearOnPageChangeListeners();
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                F_PhotosFragment.this.position = position;
                setImageInfo();
                if(BizUtils.showShareIcon()) {
                    // When sharing is shown, the share image follows the selected page.
                    getPresenter().changeImagePath(position);
                }
                // Makes the pages next to the selected one zoomable again.
                mMainPagerAdapter.resetPic(position);
            }
        });
        // Selecting the current item does not fire onPageSelected, so the overlay is filled
        // explicitly below; a set without pictures leaves it empty.
        viewpager.setCurrentItem(position);
        if (!pictures.isEmpty()) {
            setImageInfo();
        }
    }

    private void setImageInfo() {
        // Caps the summary at the root height minus the toolbar height and 15dp. For example, a
        // 1920px root with a 168px toolbar and 15dp at density 3.0 (45px) leaves 1707px.
        float max_height = root_layout.getHeight() - getResources().getDimension(R.dimen.default_toolbar_height) - ToolbarPoPWindow.dip2px(getContext(), 15);
        tv_content.setMaxHeight(max_height);
        // Top padding places the summary 10px below the title's height; getHeight is 0 until the
        // title has been laid out.
        tv_content.setPadding(0,tv_title.getHeight()+10,0,0);
        ResPicture picture = pictures.get(position);
        tv_title.setText(picture.getTitle());
        String nums = (position + 1) + "/" + pictures.size();
        String total = pictures.size() + "";
        // For "3/12": total is "12", start = 4 - 2 - 1 = 1, end = 4. The 12dp span covers "/12"
        // and the current index keeps the default size.
        int start = nums.length() - total.length() - 1;
        int end = nums.length();
        SpannableString numsText = new SpannableString(nums);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(ToolbarPoPWindow.dip2px(getContext(), 12));
        numsText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_num.setText(numsText);
        Log.i("xx", "p." + picture.getSummary());
        tv_content.setText(picture.getSummary());
        tv_content.resetTextView();
        // Each call installs a new listener. A summary laid out taller than the minimum scroll
        // height gives the content area the bg_pic_content background; a shorter one gets the
        // gradient.
        tv_content.setIlayoutChanged(new ScrollTextView.ILayoutChanged() {
            @Override
            public void onLayoutChanged(ViewGroup.LayoutParams params) {

                if (params.height > tv_content.getMinHeightScroll()) {
                    rl_content.setBackgroundResource(R.drawable.bg_pic_content);
                } else {
                    rl_content.setBackgroundResource(R.drawable.bg_gradient);
                }
            }
        });
    }

    @Override
    public void setData(R_news_photos data) {
        // Assumes getList() and its pics are non-null; the pics list may be empty.
        resPhotos = data.getData().getList();
        photosChang(data.getData().getList().getPics());
        // The progress, error and empty views are hidden only after the pager has been rebuilt.
        showSucessLoading();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pager || id == R.id.pv_img) {
            switchImageInfo();
        }
    }

    public void switchImageInfo() {
        // A tap first closes an open comment banner. Only when the banner is closed does it toggle
        // the info panel, and the host toolbar is shown or hidden along with it.
        if (comment_banner.isShown()) {
            comment_banner.setVisibility(View.GONE);
        } else {
            if (rl_picture_info.getVisibility() == View.VISIBLE) {
                rl_picture_info.setVisibility(View.GONE);
                if (i_photosView != null)
                    i_photosView.showOrHideToolbar(false);
            } else {
                rl_picture_info.setVisibility(View.VISIBLE);
                if (i_photosView != null)
                    i_photosView.showOrHideToolbar(true);
            }
        }
    }

    public void showHttpError() {
            // The net-error view also serves as the retry button set up in initLayoutError.
            ll_neterror.setVisibility(View.VISIBLE);
            layout_progress.setVisibility(View.GONE);
        if (i_photosView != null) {
            i_photosView.showError();
        }
    }


    public void showServiceError(String errorMsg) {
        // The empty view shows the server's message in tv_netempty.
        ll_empty.setVisibility(View.VISIBLE);
        layout_progress.setVisibility(View.GONE);
        TextView errorText = (TextView) ll_empty.findViewById(R.id.tv_netempty);
        errorText.setText(errorMsg);
        if (i_photosView != null)
            i_photosView.showError();
    }

    public void showLoading() {
        layout_progress.setVisibility(View.VISIBLE);
        ll_neterror.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        if (i_photosView != null) {
            i_photosView.showError();
        }
    }

    private void showSucessLoading(){
        layout_progress.setVisibility(View.GONE);
        ll_neterror.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        if (i_photosView != null)
            i_photosView.showSucess();
    }

    public void savePicture() {
        // Saves only when position is inside the current list.
        if (position < pictures.size()) {
            BitmapUtils.savePicture(getActivity(), pictures.get(position).getUrl());
        }
    }

    public void showOrHideComment() {
        // Without comment rights the banner is forced hidden rather than toggled.
        if(!hasCommentAuth()){
            comment_banner.setVisibility(View.GONE);
            return;
        }
        if (comment_banner.isShown()) {
            comment_banner.setVisibility(View.GONE);
        } else {
            comment_banner.setVisibility(View.VISIBLE);
        }
    }

    public boolean hasCommentAuth(){
        // False before the first load, since resPhotos is then null, or when BizUtils.isOffComment
        // treats the set's turnoff value as comments off.
        return (resPhotos!= null && !BizUtils.isOffComment(resPhotos.getTurnoff()));
    }

    /**
     * 提交评论
     * @param commentConent
     */
    @Override
    public void onSendClicked(String commentConent) {
        CommentUtils.requestComment(this, this, pid,"",commentConent, this);
    }

    @Override
    public void onEditTextClicked() {

    }

    @Override
    public void onCommentClicked() {
        A_CommentListActivity.gotoActivityForResult(getActivity(),pid,0);
    }

    @Override
    public CommentBanner getCommentBanner() {
        return comment_banner;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(R_comm_reply r_comm_reply) {
        // Each accepted comment adds one to the host's comment count; nothing happens without a
        // host.
        if(CommentUtils.isCommentOk(r_comm_reply) && i_photosView!=null){
            i_photosView.addRecountNum(1);
        }
    }

    public int getPosition() {
        // Read by the presenter to pick the share image for the current page.
        return position;
    }
}
