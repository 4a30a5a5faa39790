/*
 * Shows one news article in a WebView and handles its comment banner, video player and audio
 * player. onCreate reads the article id from the arguments. onCreateView builds a fresh WebView,
 * its settings and listeners, and then asks the presenter to load the article; setData fills the
 * article template with the saved font-size class and loads it. The WebViewClient callbacks and
 * setData switch between the progress, network-error and missing-article panels. The public player
 * and menu methods each post their work through runOnUiThread, so they can be called from any
 * thread. Several methods cast the host activity to A_HtmlBrowserActivity, so the fragment must be
 * attached to one.
 */
package com.zenmerex.libnews.module.nativenews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.af.common.util.AndroidVersionCheckUtils;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.audio.A_AudioActivity;
import com.zenmerex.libnews.module.audio.S_AudioService;
import com.zenmerex.libnews.module.audio.V_DjAudioView;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.libnews.utils.comment.I_Comment_result;
import com.zenmerex.libnews.utils.comment.I_comment;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.ResArticle;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;
import com.zenmerex.newsapi.domain.news.R_news_getarticle;
import com.zenmerex.newsapi.domain.news.ResAudio;

import java.util.Map;

/**
 * The presenter loads the article for newsId, and the result is handed to setData as an
 * R_news_getarticle; the interfaces supply the comment banner and comment-result callbacks.
 */
@RequiresPresenter(P_HtmlBrowserPresenter.class)
public class F_HtmlBrowserFragment extends BeamDataFragment<P_HtmlBrowserPresenter, R_news_getarticle> implements CommentBanner.ViewClickListener, I_comment, I_Comment_result {

    /**
     * The progress, network-error and missing-article panels are switched by onCreateView, setData
     * and setNetError, and each of those leaves exactly one of them visible.
     */
    private LinearLayout ll_neterror = null;
    private LinearLayout ll_inexistence = null;
    private TextView tv_netempty = null;
    private LinearLayout ll_progress = null;
    private RelativeLayout rl_menu = null;
    private TextView tv_neterror = null;
    /**
     * Created in onCreateView only when null and set back to null in onDestroyView, so every new
     * view hierarchy gets its own WebView.
     */
    public WebView mWebView = null;
    private V_DjVideoView mVideoView = null;
    private V_DjAudioView mAudioView = null;
    /**
     * Built in onCreateView and fed only from getDispatchTouchEvent, and only for touches outside
     * the video and audio zones.
     */
    private ScaleGestureDetector mScaleGestureDetector = null;


    /**
     * Holds the last font-class script sent to the page; showBottomMenu also logs it when the
     * WebView is gone.
     */
    private String js = "";
    /**
     * A CSS class name added after "content" on the article body; it is read from BizUtils in
     * onCreateView and changed by pinching or by setToolbarSize.
     */
    private String fontsize = "";
    private String mUrl = "";
    /**
     * Stays empty when the fragment has no arguments, yet it is still passed to onRefresh,
     * compared with the audio service's id and parsed as a number in openAudioPlayer.
     */
    private String newsId = "";
    /**
     * Set true by hideBottomMenu and false by showBottomMenu, so it tells whether the page chrome
     * is hidden.
     */
    private boolean is_back = false;
    public CommentBanner comment_banner = null;
    /**
     * hasCommentAuth sets this, and getDispatchTouchEvent reads it to decide whether a left swipe
     * is allowed outside the media zones.
     */
    public boolean canComment = true;//默认有权限评论
    /**
     * The scale callbacks set this, and each ACTION_DOWN clears it, so it is true only while the
     * current gesture has turned into a pinch.
     */
    public boolean isOnHorizontal = false;
    private WebInterface mWebInterface;
    /**
     * Built by openAudioPlayer and handed back to the audio service in onResume while the audio
     * view is visible.
     */
    private ResAudio resAudio;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio view is released only when the whole fragment is destroyed, not when its view
        // is destroyed.
        if (mAudioView != null)
            mAudioView.aniavatarDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment shows a toast and newsId stays an empty string, but
        // onCreateView still goes on and requests that id.
        Bundle bundle = getArguments();
        if (bundle == null) {
            ToastUtils.show(getContext(), "无效的URL请求.");
        } else {
            newsId = bundle.getString("id");
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout params of its root are not
        // applied from a container.
        View view = inflater.inflate(R.layout.f_htmlbrowser, null);
        LinearLayout ll_webview = (LinearLayout) view.findViewById(R.id.ll_htmlwebview);
        rl_menu = (RelativeLayout) view.findViewById(R.id.rl_bottom_menu);
        mVideoView = (V_DjVideoView) view.findViewById(R.id.webVideoView);
        mAudioView = (V_DjAudioView) view.findViewById(R.id.webAudioView);
        comment_banner = (CommentBanner) view.findViewById(R.id.comment_banner);

        ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        tv_neterror = (TextView) view.findViewById(R.id.tv_neterror);
        ll_inexistence = (LinearLayout) view.findViewById(R.id.ll_inexistence);
        tv_netempty = (TextView) view.findViewById(R.id.tv_netempty);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        // The progress panel stays up and the banner stays hidden until setData or setNetError
        // decides what to show; hasCommentAuth later reveals the banner.
        ll_progress.setVisibility(View.VISIBLE);
        comment_banner.setVisibility(View.GONE);

        comment_banner.setClickListener(this);
        comment_banner.setImeStateChangeListener(getPresenter().getImeStateChangeListenerInCommentList());


        // onDestroyView clears mWebView, so this branch runs on every view creation and adds the
        // new WebView to the layout's container.
        if (mWebView == null) {
            mWebView = new WebView(getContext());
            ll_webview.addView(mWebView);
        }

        // A retry shows the error panel with a loading message and asks for the article again;
        // setData or setNetError then replaces this state.
        ll_neterror.setOnClickListener(v -> {
            ll_progress.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            ll_inexistence.setVisibility(View.GONE);
            comment_banner.setVisibility(View.GONE);
            tv_neterror.setText("正在加载…");
            getPresenter().onRefresh(newsId);
        });

        //Video
        mVideoView.initView(getActivity());
        mVideoView.isDetalisVideo(true);

        //Audio
        mAudioView.audioInitView(getActivity());
        mAudioView.setVisibility(View.GONE);
        // When the audio service already holds audio for this same article, the audio view picks
        // up its source and play state; the second argument of audioPlay is true only when the
        // service's media is not stopped.
        if (S_AudioService.getInstance() != null && S_AudioService.getInstance().getResAudio() != null
                && newsId.equals(S_AudioService.getInstance().getResAudio().getId())) {
            if (S_AudioService.getInstance().getResAudio().getSourceurl() != null) {
                mAudioView.setResAudio(S_AudioService.getInstance().getResAudio());
                mAudioView.audioPlay(S_AudioService.getInstance().getResAudio().getSourceurl(), !S_AudioService.getInstance().mediaIsStop());
                mAudioView.initData();
            }
        }

        // The video view's height is derived from the screen width and two integer resources for
        // the video width and height, so the player fills the width at that ratio.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        ViewUtils.setViewHeight(mVideoView, screenWidth, getContext().getResources().getInteger(R.integer.video_image_width),
                getContext().getResources().getInteger(R.integer.video_image_height));
        // The bridge object gets this fragment and all three media views; it is exposed to page
        // scripts below.
        mWebInterface = new WebInterface(getActivity(), this, mWebView, mVideoView, mAudioView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        mScaleGestureDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.OnScaleGestureListener() {
                    // currentSpan is the finger distance when the pinch began, and
                    // isChangeFontSize limits each pinch to a single font step; the two times are
                    // used only for logging.
                    float currentSpan;
                    long startTime;
                    long endTime;
                    boolean isChangeFontSize = false;

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        isOnHorizontal = true;//用于判断多点触控时的状态
                        isChangeFontSize = false;
                        currentSpan = mScaleGestureDetector.getCurrentSpan();
                        LogUtils.i("onScaleBegin" + "---fontsize:" + fontsize);
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        isOnHorizontal = true;//用于判断多点触控时的状态
                        startTime = System.currentTimeMillis();
                        final float afterSpan = mScaleGestureDetector.getCurrentSpan();
                        // A change must be more than 100 pixels either way. If the pinch starts at
                        // a span of 300, reaching 401 makes the font one step larger once; later
                        // scaling in the same pinch has no effect until onScaleBegin resets the
                        // flag.
                        if ((afterSpan - currentSpan > 100) && !isChangeFontSize) {
                            isChangeFontSize = true;
                            fontsize = BizUtils.changeLargerFont(fontsize);
                            changeWebFontSize();
                        } else if ((currentSpan - afterSpan > 100) && !isChangeFontSize) {
                            isChangeFontSize = true;
                            fontsize = BizUtils.changeSmallerFont(fontsize);
                            changeWebFontSize();
                        }
                        endTime = System.currentTimeMillis();
                        LogUtils.i("onScale:" + fontsize + ",afterSpan:" + afterSpan + ",(endTime-startTime):" + (endTime - startTime));
                        return true;
                    }

                    private void changeWebFontSize() {
                        // Changes the class of the element with id 'content' in the loaded page
                        // through a javascript: URL, so the text resizes without reloading, and
                        // then saves the new size for later articles.
                        js = String.format("javascript:document.getElementById('content').setAttribute('class','content %s')", fontsize);
                        mWebView.loadUrl(js);
                        BizUtils.showFontSizeToast(getContext(), fontsize);
                        BizUtils.setFontSize(fontsize);
                    }
                }
        );

        mWebView.getSettings().setBuiltInZoomControls(true);
        if (AndroidVersionCheckUtils.hasHoneycomb()) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished unblocks them on success, so the text
        // appears first.
        mWebView.getSettings().setBlockNetworkImage(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Page scripts reach mWebInterface under the name "zenmerex"; this only works because
        // JavaScript is enabled above.
        mWebView.addJavascriptInterface(mWebInterface, "zenmerex");
        mWebView.getSettings().setLoadWithOverviewMode(true);

        //设置缓存
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // The saved font size must be read before onRefresh below, because setData puts it into
        // the HTML.
        fontsize = BizUtils.getFontSize();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress updates are passed on only while the fragment is attached to an
                // activity.
                if (getActivity() != null) {
                    super.onProgressChanged(view, newProgress);
                }
            }
        });
        //向webView添加监听器
        WebViewClient wvc = new WebViewClient() {
            // Holds the last error code from onReceivedError, which onPageFinished checks for the
            // current load.
            int mErrorCode = 0;

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                // Form data is always sent again without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each load starts without the error of the one before, so a retry that succeeds
                // shows the page.
                mErrorCode = 0;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    // Only host-lookup and proxy-authentication errors keep the error panel after
                    // the page finishes. After any other error, onReceivedError has already shown
                    // the panel, but this branch hides it again and shows the page with its
                    // images.
                    if (mErrorCode == WebViewClient.ERROR_HOST_LOOKUP || mErrorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {//出错
                        setNetError();
                    } else {
                        ll_neterror.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                        view.getSettings().setBlockNetworkImage(false);
                        super.onLoadResource(view, url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation goes to the bridge's openUrl; returning true stops the WebView
                // from loading the URL itself.
                mWebInterface.openUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mErrorCode = errorCode;
                setNetError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default handling cancels the load on a certificate error, and the error
                // panel is then shown.
                super.onReceivedSslError(view, handler, error);
                setNetError();
            }

        };
        //设置监听器
        mWebView.setWebViewClient(wvc);
        // Requests the article only after the WebView and its settings are fully prepared.
        getPresenter().onRefresh(newsId);
        return view;
    }

    @Override
    public void setData(R_news_getarticle data) {
        super.setData(data);
        // On an error reply, the missing-article panel shows the server's message, and the toolbar
        // and banner are hidden.
        if (data.isError()) {
            ll_progress.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.GONE);
            ll_inexistence.setVisibility(View.VISIBLE);
            tv_netempty.setText(data.getMsg());
            comment_banner.setVisibility(View.GONE);
            ((A_HtmlBrowserActivity) getActivity()).toolbar_rel.setVisibility(View.GONE);

        } else {
            ((A_HtmlBrowserActivity) getActivity()).toolbar_rel.setVisibility(View.VISIBLE);
            ((A_HtmlBrowserActivity) getActivity()).setLoadingSucess(true);
            ll_progress.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.GONE);
            ll_inexistence.setVisibility(View.GONE);
            comment_banner.setCommentNumber(data.getData().getArticle().getRepcount());
            ResArticle article = data.getData().getArticle();
            setUrl(article.getShareurl());
            int repcount = article.getRepcount();
            comment_banner.setCommentNumber(repcount);
            hasCommentAuth(article);
            String tmpl = article.getTmpl();
            Map newsData = article.getData();
            String html = BizUtils.getReplacedHtml(tmpl, newsData);
            // Only the exact text class="content" is changed: with a fontsize of f it becomes
            // class="content f", so the page opens at the saved size.
            html = html.replace("class=\"content\"", "class=\"content " + fontsize + "\"");
            mWebView.setVisibility(View.VISIBLE);
            // A null base URL means relative links and resources resolve against about:blank.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Reached from the WebViewClient callbacks; it casts getActivity(), so the fragment must still
     * be attached.
     */
    public void setNetError() {
        ll_progress.setVisibility(View.GONE);
        ll_neterror.setVisibility(View.VISIBLE);
        ll_inexistence.setVisibility(View.GONE);
        tv_neterror.setText(getString(R.string.loading_error));
        comment_banner.setVisibility(View.GONE);
        ((A_HtmlBrowserActivity) getActivity()).toolbar_rel.setVisibility(View.GONE);
    }

    private void setUrl(String url) {
        mUrl = url;
    }

    public void showBottomMenu() {
        // When the WebView is already gone, only the id and the last script are logged. Otherwise
        // the menu and toolbars return, and the audio view is shown only if the service's audio
        // belongs to this article.
        getActivity().runOnUiThread(() -> {
            if (mWebView == null) {
                LogUtils.e("id:" + newsId + ";URL" + js);

            } else {

                rl_menu.setVisibility(View.VISIBLE);

                if (mAudioView != null && S_AudioService.getInstance() != null && S_AudioService.getInstance().getV_djAudioView() != null
                        && S_AudioService.getInstance().getResAudio() != null
                        && S_AudioService.getInstance().getResAudio().getId().equals(newsId)) {
                    mAudioView.setVisibility(View.VISIBLE);
                }
                ((A_HtmlBrowserActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);
                ((A_HtmlBrowserActivity) getActivity()).v_thin.setVisibility(View.VISIBLE);
                ((A_HtmlBrowserActivity) getActivity()).v_thick.setVisibility(View.VISIBLE);
                setIs_back(false);
            }
        });
    }

    public void hideBottomMenu(String doneback) {
        // Hides the bottom menu, audio view and toolbars, and then calls the page function named
        // by doneback with no arguments; a doneback of cb runs javascript:cb().
        getActivity().runOnUiThread(() -> {
            if (mWebView != null) {
                rl_menu.setVisibility(View.GONE);
                if (mAudioView != null) {
                    mAudioView.setVisibility(View.GONE);
                }
                ((A_HtmlBrowserActivity) getActivity()).getToolbar().setVisibility(View.GONE);
                ((A_HtmlBrowserActivity) getActivity()).v_thin.setVisibility(View.GONE);
                ((A_HtmlBrowserActivity) getActivity()).v_thick.setVisibility(View.GONE);
                mWebView.loadUrl("javascript:" + doneback + "()");
                setIs_back(true);
            }
        });
    }

    public void openVideoPlayer(final String url, final String start, final String full, final String live, final long turnoff) {
        // The flags are strings, and only "1" counts as true: live "1" marks a live stream and
        // full "1" forces landscape, while any other value gives portrait. Audio from the service
        // with model 22 has its activity closed, and the local audio is stopped and hidden.
        getActivity().runOnUiThread(() -> {
            if (mVideoView != null) {
                if (S_AudioService.getInstance() != null && S_AudioService.getInstance().getV_djAudioView() != null
                        && S_AudioService.getInstance().getResAudio() != null && S_AudioService.getInstance().getResAudio().getModel() == 22) {
                    if (A_AudioActivity.getInstance() != null)
                        A_AudioActivity.getInstance().finish();
                }

                if (mAudioView != null) {
                    mAudioView.audioDestroy();
                    mAudioView.setVisibility(View.GONE);
                }
                mVideoView.setVideoUrl(url);
                mVideoView.setIsVideoLive(live.equals("1"));
                mVideoView.initDjVideoView(turnoff);
                if (full.equals("1")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }


    public void openAudioPlayer(final String url, final String bg, final String image, final String title) {
        // The service's own playback is stopped before the local player starts, so only one source
        // plays, and any video is finished.
        getActivity().runOnUiThread(() -> {
            if (mAudioView != null) {
                if (S_AudioService.getInstance() != null && S_AudioService.getInstance().getV_djAudioView() != null
                        && S_AudioService.getInstance().getResAudio() != null && S_AudioService.getInstance().getResAudio().getModel() == 22) {
                    if (A_AudioActivity.getInstance() != null) {
                        A_AudioActivity.getInstance().finish();
                        S_AudioService.getInstance().mediaDestroy();
                    }
                }

                resAudio = new ResAudio();
                resAudio.setBg(bg);
                resAudio.setImage(image);
                resAudio.setTitle(title);
                resAudio.setSourceurl(url);
                // Long.valueOf throws NumberFormatException when newsId is empty or not numeric.
                resAudio.setId(Long.valueOf(newsId));
                mAudioView.setAudioParameter(resAudio);

                if (S_AudioService.getInstance() != null && !S_AudioService.getInstance().mediaIsStop()) {
                    S_AudioService.getInstance().mediaDestroy();
                }
                mAudioView.audioPlay(url, true);
                mAudioView.initData();

                if (mVideoView != null) {
                    mVideoView.onVideoFinish();
                }
            }
        });
    }


    public void closeVideoPlayer() {
        getActivity().runOnUiThread(() -> {
            if (mVideoView != null) {
                mVideoView.onVideoFinish();
            }
        });
    }

    public void videoPause() {
        getActivity().runOnUiThread(() -> {
            if (mVideoView != null) {
                mVideoView.videoPause();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is stopped, detached from its parent and only then destroyed. The field is
        // cleared so the next onCreateView builds a new one.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            ViewGroup viewGroup = ((ViewGroup) mWebView.getParent());
            if (viewGroup != null) {
                viewGroup.removeView(mWebView);
            }
            mWebInterface = null;
            mWebView.destroy();
            mWebView = null;
        }
        if (mVideoView != null) {
            mVideoView.onVideoFinish();
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        // mWebView is used without a null check, so this relies on the view existing whenever the
        // fragment resumes.
        mWebView.onResume();
        super.onResume();
        // Returning to a page whose audio view is visible makes this page's audio the service's
        // current audio again.
        if (mAudioView != null && mAudioView.getVisibility() == View.VISIBLE) {
            if (S_AudioService.getInstance() != null && resAudio != null) {
                S_AudioService.getInstance().setResAudio(resAudio);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        // Pausing also finishes any video, so a video does not keep playing in the background.
        mWebView.onPause();
        super.onPause();
        if (mVideoView != null)
            mVideoView.onVideoFinish();
    }

    private void hasCommentAuth(ResArticle article) {
        // A null article, or one whose comments are turned off, hides the banner and blocks the
        // left swipe.
        if (article == null || BizUtils.isOffComment(article.getTrunoff())) {
            ((A_HtmlBrowserActivity) getActivity()).setmTouchLeft(false);
            comment_banner.setVisibility(View.GONE);
            canComment = false;// 没权限时禁止滑动
        } else {
            ((A_HtmlBrowserActivity) getActivity()).setmTouchLeft(true);
            comment_banner.setVisibility(View.VISIBLE);
            canComment = true;
        }
    }

    public void setIs_back(boolean is_back) {
        this.is_back = is_back;
    }

    public boolean getIs_back() {
        return is_back;
    }

    /**
     * @param event 在视频或音频区域内不处理缩放手势，也不允许滑动退出；其他区域交给缩放手势处理并允许滑动。
     */
    public void getDispatchTouchEvent(MotionEvent event) {
        // Each new gesture starts as not being a pinch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isOnHorizontal = false;
        }
        // The media zones block both swipe-to-exit and the left swipe, and so does any touch while
        // the video is hidden and the bridge's menu is not showing; only other touches reach the
        // pinch detector.
        if (isVideoProssHeight(event) || isAudioProssHeight(event) || (mVideoView.getVisibility() == View.GONE && !mWebInterface.isShowingMenu())) {
            ((A_HtmlBrowserActivity) getActivity()).setTouchToExit(false); //如果是视频区域，则不退出
            ((A_HtmlBrowserActivity) getActivity()).setmTouchLeft(false);//如果是指定区域，直接不滑动
        } else {
            mScaleGestureDetector.onTouchEvent(event);
            ((A_HtmlBrowserActivity) getActivity()).setTouchToExit(true); //不是视频区域，则退出
            if (canComment) {
                ((A_HtmlBrowserActivity) getActivity()).setmTouchLeft(true);//如果是正常区域，在有权限的情况下，设置滑动
            } else {
                ((A_HtmlBrowserActivity) getActivity()).setmTouchLeft(false);//如果没权限，不允许滑动
            }
        }
    }

    private boolean isVideoProssHeight(MotionEvent event) {
        // The zone reaches twice the toolbar height plus the video height from the top: with a
        // 56-pixel toolbar and a 608-pixel video, a touch counts when y is below 720.
        return mVideoView.getVisibility() == View.VISIBLE && event.getY() < ((A_HtmlBrowserActivity) getActivity()).getToolbar().getHeight() * 2 + mVideoView.getHeight();
    }

    private boolean isAudioProssHeight(MotionEvent event) {
        return mAudioView.getVisibility() == View.VISIBLE && event.getY() < ((A_HtmlBrowserActivity) getActivity()).getToolbar().getHeight() * 2 + mAudioView.getHeight();
    }


    public void setToolbarSize() {
        // Moves to the next size in BizUtils' cycle and applies and saves it the same way a pinch
        // does.
        fontsize = BizUtils.changeFontCirculate(fontsize);
        js = String.format("javascript:document.getElementById('content').setAttribute('class','content %s')", fontsize);
        mWebView.loadUrl(js);
        BizUtils.showFontSizeToast(getContext(), fontsize);
        BizUtils.setFontSize(fontsize);


    }

    @Override
    public void onNext(R_comm_reply r_comm_reply) {
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public CommentBanner getCommentBanner() {
        return comment_banner;
    }

    @Override
    public void onSendClicked(String commentConent) {
        // Posts the text as a comment on newsId with an empty string as the fourth argument; this
        // fragment is passed as the context and as the result listener.
        CommentUtils.requestComment(F_HtmlBrowserFragment.this, F_HtmlBrowserFragment.this, newsId, "", commentConent, this);
    }

    @Override
    public void onEditTextClicked() {
    }

    @Override
    public void onCommentClicked() {
        // Opens the comment list for this article with request code 0.
        A_CommentListActivity.gotoActivityForResult(getActivity(), newsId, 0);
    }
}
