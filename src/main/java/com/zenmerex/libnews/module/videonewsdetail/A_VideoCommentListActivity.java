/*
 * Hosts the video comment screen: it unpacks the launch extras, hands the same bundle to
 * F_VideoCommentListFragment, and owns the toolbar menu for sharing and favoriting. The fragment's
 * presenter loads the video and calls initShare back here, which fills shareEntry. The favorite
 * action uses the intent's ResInfo when it has an id and title, and otherwise the presenter's
 * ResInfo. Favorite results come back through onFavoriteComplete and are mirrored into the
 * fragment's menu state. Back, home and a touch region below the video share one rule: leave
 * landscape first, finish only from portrait.
 */
package com.zenmerex.libnews.module.videonewsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.IFavoriteCallback;
import com.zenmerex.libnews.base.IShareSuccessCallback;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResVideo;

public class A_VideoCommentListActivity extends PluginBaseActivity implements IFavoriteCallback {
    /**
     * Built from the simple class name, so the key reads A_VideoCommentListActivity_MODEL.
     */
    public static final String EXTRA_MODEL = A_VideoCommentListActivity.class.getSimpleName() + "_MODEL";

    private String infoId;
    private F_VideoCommentListFragment fragment;
    private SocializeShareEntry shareEntry;
    private boolean isCollect = false;
    /**
     * Replaced in onCreate by the serialized "info" extra, and again by the presenter's ResInfo
     * when that extra fails isFromPush.
     */
    private ResInfo info = new ResInfo();
    private int model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init data
        infoId = getIntent().getExtras().getString(A_CommentListActivity.EXTRA_INFOID);
        // gotoActivity always puts this key, but the value itself may be null if the caller passed
        // no ResInfo.
        info = (ResInfo) getIntent().getExtras().getSerializable("info");
        model = getIntent().getExtras().getInt(EXTRA_MODEL);
        //init view
        fragment = F_VideoCommentListFragment.newInstance();
        // The fragment gets the very same extras, so it sees infoId, model and info under the keys
        // used here.
        fragment.setArguments(getIntent().getExtras());
        addFragment(fragment);
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_videocommentlistactivity;
    }

    /**
     * infoId drives the favorite state and the share callback. resInfo decides, through isFromPush,
     * whether it is reused when favoriting.
     */
    public static void gotoActivity(Context context, String infoId, int model, ResInfo resInfo) {
        Intent intent = new Intent();
        intent.setClass(context, A_VideoCommentListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MODEL, model);
        bundle.putString(A_CommentListActivity.EXTRA_INFOID, infoId);
        bundle.putSerializable("info", resInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating on each call means visibility reflects shareEntry and the favorite state at
        // the time the menu is built.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        //初始化share和收藏图标
        menu.setGroupVisible(0, shareEntry != null);
        // Group 0 shows once the video has loaded (initShare). The favorite group shows only when
        // allowed, and it starts as not favorited when no favorite provider is registered.
        if (BizUtils.canShowFavoriteIcon()) {
            menu.setGroupVisible(1, true);
            //初始化collect图标
            onFavoriteShow(NewsSDK.Default.getIDoFavorite() != null && NewsSDK.Default.getIDoFavorite().hasFavorited(infoId));
        } else {
            menu.setGroupVisible(1, false);
        }
        return true;
    }

    /**
     * The favorite look lives in the fragment's menu, not here; nothing happens when the favorite
     * icon may not be shown. It uses fragment directly, so it must run before onDestroy clears it.
     */
    public void onFavoriteShow(boolean isFavorite) {
        if (BizUtils.canShowFavoriteIcon()) {
            if (isFavorite) {
                fragment.showFavMenu();
            } else {
                fragment.hideFavMenu();
            }
        }

    }

    /**
     * 根据推送的资讯id和标题判断是否是推送
     */
    public boolean isFromPush(ResInfo resInfo) {
        // True only when both id and title are non-empty; e.g. an id with an empty title gives
        // false, so checkAndSetFavoriteIconState takes the presenter's copy instead.
        boolean result = false;
        if (!StringUtils.isEmpty(resInfo.getId()) && !StringUtils.isEmpty(resInfo.getTitle())) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // A double tap is ignored, a press in landscape only returns to portrait, and only a
        // portrait press finishes and reports the item as handled.
        if (id == android.R.id.home) {
            if (!BizUtils.isDoubleClick()) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else {
                    finish();
                    result = true;
                }
            }
        } else if (id == R.id.action_share) {
            // Tapping share before initShare has run is still consumed but does nothing.
            if (shareEntry != null) {
                NewsSDK.Default.getISocializeShare().share(this, shareEntry);
            }
            result = true;
        } else if(id == R.id.action_fav){
            checkAndSetFavoriteIconState();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void checkAndSetFavoriteIconState() {
        // The presenter's ResInfo is built from the loaded video and carries no model, so the
        // intent's model is set on it here.
        if (!isFromPush(info)) {
            //不是推送的时候需要重新取
            if(fragment != null) {
                // The presenter sets this only after the video detail has loaded; before that it
                // is null.
                info = ((P_VideoCommentListPresenter) fragment.getPresenter()).getResInfo();
                info.setModel(model);
            }
        }
        // Two timestamps: one at day precision, one at second precision (a 14-digit yyyyMMddHHmmss
        // string). The item shows with share, so without a favorite provider the tap does nothing.
        if (NewsSDK.Default.getIDoFavorite() != null) {
            // Passing this as the callback makes the favorite provider report back through
            // onFavoriteComplete, which updates the icon.
            NewsSDK.Default.getIDoFavorite().collect(info.getId(), info.getTitle(), TimeUtils.getCurrentDate("yyyy-MM-dd"), String.valueOf(model), info.getImage(), TimeUtils.getCurrentDate("yyyyMMddHHmmss"), this);
        }
    }

    @Override
    public void onFavoriteComplete(String infoId, boolean isFavorite) {
        onFavoriteShow(isFavorite);
    }

    /**
     * Called by the presenter once the video has loaded; the thumbnail is cropped to the
     * share_media_thumb width and height resources.
     */
    public void initShare(ResVideo video) {
        shareEntry = new SocializeShareEntry();
        shareEntry.setTitle(video.getTitle());
        shareEntry.setText(video.getDesc());
        shareEntry.setTargetUrl(video.getShareurl());
        String imagePath = BizUtils.getCropImageUrl(getResources().getInteger(R.integer.share_media_thumb_width), getResources().getInteger(R.integer.share_media_thumb_height), video.getImage());
        shareEntry.setImagePath(imagePath);
        shareEntry.setSuccessCallback(new IShareSuccessCallback() {
            @Override
            public void success() {
                // A successful share is reported against infoId from the intent.
                BizUtils.shareCallback(infoId);
            }
        });
    }

    //竖屏手势右滑退出处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exit-by-swipe is enabled only for touches below the toolbar plus the video view; e.g. a
        // 56 px toolbar and a 200 px video enable it for y above 256 and disable it over the
        // player. A height of 0 leaves the previous setting untouched.
        if(fragment != null) {
            int videoViewHeight = fragment.getVideoViewHeight();
            if(videoViewHeight > 0) {
                float y = ev.getY();
                if (y > getToolbar().getHeight() + videoViewHeight) {
                    setTouchToExit(true);
                    setmTouchLeft(true);
                } else {
                    setTouchToExit(false);
                    setmTouchLeft(false);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!BizUtils.isDoubleClick()) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    finish();
                }
            }
        }
        // Every key returns false without calling super; back is handled above with the same rule
        // as the home button.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so dispatchTouchEvent and checkAndSetFavoriteIconState skip the
        // fragment for any late calls.
        fragment = null;
        super.onDestroy();
    }

}
