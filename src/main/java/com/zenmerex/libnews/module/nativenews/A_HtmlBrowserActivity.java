/*
 * Shows a news detail page. It reads the article id and a serialized ResInfo from the launch
 * extras, hands the id to an F_HtmlBrowserFragment, and registers itself with the web browser
 * manager held by LibGlobal. It then wires the toolbar's font-size and favorite buttons. Back
 * presses first close the fragment's image player, then leave landscape, then finish, and finish
 * unregisters the page. A left slide opens the comment list with request code 0, whose result
 * updates the fragment's comment banner. onDestroy releases the audio service when its paused
 * audio belongs to this page.
 */
package com.zenmerex.libnews.module.nativenews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.IFavoriteCallback;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.module.audio.S_AudioService;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResInfo;

public class A_HtmlBrowserActivity extends PluginBaseActivity implements IFavoriteCallback {

    /**
     * Created in onCreate; the null checks in back, finish, slide and touch handling cover calls
     * that arrive before that.
     */
    private F_HtmlBrowserFragment htmlBrowserFragment = null;
    /**
     * Article id from the extras; it starts empty, and onNewIntent and onLeftSlide do nothing
     * while it is empty or null.
     */
    private String id = "";
    /**
     * onLeftSlide opens the comment list only after this has been set true through
     * setLoadingSucess.
     */
    private boolean isLoadingSucess = false;
    public ImageView ic_fav;
    public ImageView ic_share;
    public ImageView iv_size;
    public View toolbar_rel;
    public View v_thick;
    public View v_thin;
    /**
     * Replaced in onCreate by the extras' ResInfo, and on a favorite click by the presenter's
     * ResInfo when isFromPush returns false.
     */
    private ResInfo info = new ResInfo();

    public void setLoadingSucess(boolean loadingSucess) {
        isLoadingSucess = loadingSucess;
    }

    /**
     * Uses the keys "id" and "info" that onCreate reads back; info travels as a Serializable
     * extra.
     */
    public static void gotoActivity(Context context, String newsID, ResInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, A_HtmlBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", newsID);
        bundle.putSerializable("info", info);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public String getId() {
        return id;
    }
    @Override
    protected boolean interceptTouchevent(MotionEvent event) {
        return true;
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_htmlbrowseractivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以后的处理方案
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(android.R.color.background_dark));
        }

        // Needs the extras written by gotoActivity; a launch without extras leaves bundle null.
        final Bundle bundle = getIntent().getExtras();
        htmlBrowserFragment = new F_HtmlBrowserFragment();
        Bundle htmlBundle = new Bundle();
        this.id = bundle.getString("id");
        this.info = (ResInfo) bundle.getSerializable("info");
        // The fragment receives only the id, under the same key; the ResInfo stays with this
        // activity.
        htmlBundle.putString("id", bundle.getString("id"));
        htmlBrowserFragment.setArguments(htmlBundle);
        addFragment(htmlBrowserFragment);
        // Runs after the fragment exists, because the size button's click calls
        // htmlBrowserFragment.setToolbarSize.
        initToolBarView();
        LibGlobal.getInstance().getWebBrowserManager().addActivity(this);
    }

    /**
     * 处理音频服务通知栏的点击意图，关闭当前音频对应的html详情页之上打开的页面
     * @param intent
     */
    private void dealIntentFromAudioServiceNotification(Intent intent) {
        String action = intent.getAction();
        // Other actions, including null or empty ones, are ignored; only the package name followed
        // by S_AudioService.ACTION_CONENT matches.
        if (!TextUtils.isEmpty(action) && action.contentEquals(getPackageName() + S_AudioService.ACTION_CONENT)) {
            Log.e("remove_html", "start_remove");
            /*如果html详情页已经打开，则将打开的字页面都移除掉*/
            LibGlobal.getInstance().getWebBrowserManager().removeExtraHtmlActivity(S_AudioService.getInstance().getResAudio().getId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("onNewIntent", "onNewIntent");
        super.onNewIntent(intent);
        // The new intent is passed on directly and not stored with setIntent, so getIntent still
        // returns the launch intent.
        if(!TextUtils.isEmpty(id)){
            dealIntentFromAudioServiceNotification(intent);
        }
    }

    private void initToolBarView() {
        v_thick = findViewById(R.id.line_thick);
        v_thin = findViewById(R.id.line_thin);
        toolbar_rel = getToolbar().findViewById(R.id.toolbar_rel);
        iv_size = (ImageView) getToolbar().findViewById(R.id.toolbar_img_size);
        ic_share = (ImageView) getToolbar().findViewById(R.id.ic_share);
        ic_fav = (ImageView) getToolbar().findViewById(R.id.ic_favorite);

        //设置字体大小监听
        iv_size.setOnClickListener(view -> htmlBrowserFragment.setToolbarSize());
        //是否显示收藏
        checkAndSetFavoriteIconState();
    }

    //检测和设置收藏状态
    private void checkAndSetFavoriteIconState() {
        // Sets the starting icon; with no favorite handler in the SDK the page counts as not
        // favorited.
        onFavoriteComplete(id, null != NewsSDK.Default.getIDoFavorite() && NewsSDK.Default.getIDoFavorite().hasFavorited(id));

        ic_fav.setOnClickListener(view -> {
            // If the extras' info has, for example, an empty id, isFromPush returns false and the
            // ResInfo the presenter built from the loaded article is used instead.
            if(!isFromPush(info)){
                if (htmlBrowserFragment != null) {
                    info=htmlBrowserFragment.getPresenter().getResInfo();
                }
            }
            // Passes this as the callback so onFavoriteComplete redraws the icon; the two dates
            // are the current time as yyyy-MM-dd and yyyyMMddHHmmss.
            NewsSDK.Default.getIDoFavorite().collect(
                    this.info.getId(),
                    this.info.getTitle(),
                    TimeUtils.getCurrentDate("yyyy-MM-dd"),
                    String.valueOf(info.getModel()),
                    this.info.getImage(),
                    TimeUtils.getCurrentDate("yyyyMMddHHmmss"),
                    this
            );
        });
    }

    @Override
    public void onFavoriteComplete(String infoid, boolean isfavorite) {
        // When BizUtils.canShowFavoriteIcon is false the icon is hidden whatever the favorite
        // state.
        if (BizUtils.canShowFavoriteIcon()) {
            if (isfavorite) {
                ic_fav.setImageResource(R.drawable.ic_favorite_collect);
            } else {
                ic_fav.setImageResource(R.drawable.ic_favorite_normal);
            }
        } else {
            ic_fav.setVisibility(View.GONE);
        }
    }
    public boolean isFromPush(ResInfo resInfo) {
        boolean isShow;
        // True only when both id and title are non-empty: id "7" with title "" gives false.
        isShow = StringUtils.isEmpty(resInfo.getId()) || StringUtils.isEmpty(resInfo.getTitle()) ? false
                : true;
        return isShow;
    }
    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_gray);
    }

    @Override
    public void onBackPressed() {
        // The image player case comes first: clear the flag, call closeImgPlayer in the page's
        // JavaScript and show the bottom menu. Otherwise landscape turns to portrait, and only a
        // back press in portrait finishes.
        if (htmlBrowserFragment != null && htmlBrowserFragment.getIs_back()) {
            htmlBrowserFragment.setIs_back(false);
            htmlBrowserFragment.mWebView.loadUrl("javascript:mcp.news.detail.closeImgPlayer()");
            htmlBrowserFragment.showBottomMenu();
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }

        }
    }

    @Override
    protected void doFinish() {
        // While the fragment is in horizontal mode the base doFinish is skipped.
        if (htmlBrowserFragment != null && htmlBrowserFragment.isOnHorizontal) {
        } else {
            super.doFinish();
        }
    }

    /**
     * 左滑进入评论列表
     */
    @Override
    protected void onLeftSlide() {
        super.onLeftSlide();
        if (!TextUtils.isEmpty(id) && !(htmlBrowserFragment != null && htmlBrowserFragment.isOnHorizontal) && isLoadingSucess) {
            A_CommentListActivity.gotoActivityForResult(this,id,0);
        }
    }

    /**
     * 返回评论数量
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches onLeftSlide; a result without the count extra sets the banner to
        // 0.
        if (resultCode == RESULT_OK&&requestCode==0&& data != null) {
            int num=data.getIntExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, 0);
            htmlBrowserFragment.comment_banner.setCommentNumber(num);
        }
    }

    /**
     * 让子Fragment的Activity也能够获取触摸事件的坐标
     *
     * @param ev
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (htmlBrowserFragment != null) {
            // Every touch reaches the fragment before normal dispatch; the return value still
            // comes from super.
            htmlBrowserFragment.getDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    //关闭当前Activity
    @Override
    public void finish() {
        // Unregisters from the browser manager on every finish path, including back.
        LibGlobal.getInstance().getWebBrowserManager().removeActivity(this);
        super.finish();
    }

    /**
     * 退出Html详情页面时，若当前页面的音频未在播放，则销毁音频播放服务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The conditions are evaluated left to right, so each null check precedes the call that
        // needs it; the view is cleared after mediaDestroy.
        if (S_AudioService.getInstance() != null && !S_AudioService.getInstance().mediaIsPlaying() && S_AudioService.getInstance().getV_djAudioView() != null && S_AudioService.getInstance().getResAudio() != null && S_AudioService.getInstance().getResAudio().getId().equals(id)) {
            S_AudioService.getInstance().mediaDestroy();
            S_AudioService.getInstance().setV_djAudioView(null);
        }
    }
}
