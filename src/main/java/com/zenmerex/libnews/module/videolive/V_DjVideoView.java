/*
 * Plays a video inside a news list or a detail page through the Vitamio VideoView, with its own
 * control bar, portrait and landscape layouts and a bullet-comment overlay from the danmaku
 * library. A host calls initView, or listInitVideoView for lists, then detilInit for a detail page
 * or listOpenVideo for a list item. initDjVideoView then starts a session: it fetches bullets,
 * sets the player listeners and loads the URL. Until onVideoFinish ends the session, the 500 ms
 * tick in Uirunable updates the seek bar and time text, hides idle controls, warns when the
 * network changes to mobile data and keeps the bullets in sync. In a list, the window follows the
 * clicked item's image while scrolling and shrinks to a floating corner window when that item
 * leaves the screen. Most methods read and change three pieces of state: the play button's tag,
 * the persisted danmaku flag and the shared layout params lp.
 */
package com.zenmerex.libnews.module.videolive;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.audio.S_AudioService;
import com.zenmerex.libnews.module.newslist.P_NewsListPresenter;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.HttpRequestParser;
import com.zenmerex.libnews.utils.MaterialDialogUtilInFragment;
import com.zenmerex.libnews.utils.MyDiskLruCache;
import com.zenmerex.libnews.utils.ToastUtils;
import com.zenmerex.libnews.view.CommentBanner;
import com.zenmerex.newsapi.domain.news.R_news_addbullet;
import com.zenmerex.newsapi.domain.news.R_news_getbullet;
import com.jude.easyrecyclerview.EasyRecyclerView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.ScreenResolution;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 功能：点击视频播放的view，及竖横屏的播放。
 */
public class V_DjVideoView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {
    /**
     * Return codes of isWifi: no network or an unrecognised one, Wi-Fi, and mobile data; of the
     * three, only TYPE_MOBILE triggers the data-usage toast anywhere in this class.
     */
    public final static int TYPE_ERROR = 0;
    public final static int TYPE_WIFI = 1;
    public final static int TYPE_MOBILE = 2;
    /**
     * Play/pause button. Its tag holds the user's intent: "start" while playing and "pause" after
     * the user paused. The tick, onClick, videoMove and onInfo read this tag rather than asking
     * the player for its state.
     */
    private ImageView iv_video_pause_start;
    private ImageView iv_video_rotate;
    private ImageView iv_video_close;
    private ImageView iv_video_close_float;
    private LinearLayout iv_video_float_ll;
    private VideoView mVideoView;
    private ProgressBar pb_video_loading;
    private TextView download_rate;
    private View v_video_bg;
    /**
     * Screen height and width in pixels, read once in initView; landscape layout swaps them, so a
     * portrait reading gives a window that fills the landscape screen.
     */
    private int allHeight;
    private int allWidth;
    /**
     * Size of the clicked list image, recorded by listOpenVideo; a lp.width equal to imageWidth
     * marks the window as sitting inline over that image.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Layout params of video_rl, kept and changed in place by every layout mode (inline, floating,
     * full screen, detail); a change only takes effect once it is passed back through
     * video_rl.setLayoutParams.
     */
    private RelativeLayout.LayoutParams lp;
    private RelativeLayout video_rl;
    /**
     * Current stream URL. Its uricode query parameter keys the bullet requests, and onVideoFinish
     * sets it to null so savePGtime no longer matches the ended video.
     */
    private String videoUrl = "";
    /**
     * Last playback position in ms that the tick saw; a change between two ticks is taken as proof
     * that frames are playing.
     */
    private int videoviewTime;
    /**
     * True in detail-page mode, set by detilInit. It turns off the list-following logic and the
     * floating window.
     */
    private boolean detalisVideo = false;
    private boolean isVideoLive = false;
    private RelativeLayout mMediaController;
    private ImageView detalisImage;//详情页面的图片控件
    /**
     * 点击图片的上下文
     */
    private FragmentActivity mActivity;
    private SeekBar media_controller_progress;
    private TextView tv_video_time;
    /**
     * Formatted current position, shown before the slash in tv_video_time.
     */
    private String hms;

    /**
     * Each constructor only inflates the layout and binds no child views. initView must therefore
     * run before any other method.
     */
    public V_DjVideoView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.inc_video_view_rl, this);
    }

    public V_DjVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.inc_video_view_rl, this);
    }

    public V_DjVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.inc_video_view_rl, this);
    }

    /**
     * Switches between detail-page mode and list mode; detilInit calls it with true.
     */
    public void isDetalisVideo(boolean detalisVideo) {
        this.detalisVideo = detalisVideo;
    }

    /**
     * Binds all child views, registers the click, seek and layout listeners and builds the danmaku
     * context. It also stores the activity, which initDjVideoView checks before it starts
     * anything.
     */
    public void initView(FragmentActivity activity) {
        mActivity = activity;
        Vitamio.isInitialized(activity);
        // The resolution pair is read as first = width and second = height. These values are not
        // refreshed on rotation.
        allHeight = ScreenResolution.getResolution(mActivity.getBaseContext()).second;
        allWidth = ScreenResolution.getResolution(mActivity.getBaseContext()).first;
        // The floating window keeps the ratio of two integer resources. For example, a width
        // resource of 160 dp at density 2.0 gives 320 px, and with a height resource of 90 the
        // height is 320 * 90 / 160 = 180 px. Multiplying before the integer division keeps the
        // precision.
        floatVideoWight = ScreenUtils.dp2PxInt(activity, activity.getResources().getInteger(R.integer.video_float_width));
        floatVideoHeight = floatVideoWight * activity.getResources().getInteger(R.integer.video_float_height) /
                activity.getResources().getInteger(R.integer.video_float_width);
        video_rl = (RelativeLayout) findViewById(R.id.video_rl);
        pb_video_loading = (ProgressBar) findViewById(R.id.pb_video_loading);
        download_rate = (TextView) findViewById(R.id.download_rate);
        iv_video_close_float = (ImageView) findViewById(R.id.iv_video_close_float);
        iv_video_float_ll = (LinearLayout) findViewById(R.id.iv_video_float_ll);
        v_video_bg = findViewById(R.id.v_video_bg);
        media_controller_progress = (SeekBar) findViewById(R.id.media_controller_progress);
        tv_video_time = (TextView) findViewById(R.id.tv_video_time);
        iv_video_pause_start = (ImageView) findViewById(R.id.iv_video_pause_start);
        mMediaController = (RelativeLayout) findViewById(R.id.media_controller);
        iv_video_rotate = (ImageView) findViewById(R.id.iv_video_rotate);
        iv_video_close = (ImageView) findViewById(R.id.iv_video_close);
        iv_danmaku_show = (ImageView) findViewById(R.id.iv_danmaku_show);
        RelativeLayout rl_video_rotate = (RelativeLayout) findViewById(R.id.rl_video_rotate);
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        lp = (RelativeLayout.LayoutParams) video_rl.getLayoutParams();
        setVisibility(GONE);//最开始初始化的时候没有显示
        iv_video_float_ll.setVisibility(GONE);
        setVideoFitChangeListenr();
        rl_video_rotate.setOnClickListener(this);
        iv_video_pause_start.setOnClickListener(this);
        // Starts with the playing intent so that the first tick does not pause the video.
        iv_video_pause_start.setTag("start");
        iv_video_close.setOnClickListener(this);
        iv_video_close_float.setOnClickListener(this);
        iv_video_float_ll.setOnClickListener(this);
        iv_danmaku_show.setOnClickListener(this);
        media_controller_progress.setOnSeekBarChangeListener(change);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);//视频播放的色彩格式
        // Handler on the thread that runs initView; Uirunable reposts itself on it every 500 ms.
        videoHandler = new Handler();
        // 滚动和顶部弹幕不允许重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);
        // The same context is used to prepare fetched bullets and, through its factory, by
        // addDanmaku to build bullets the user sends.
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .preventOverlapping(overlappingEnablePair);
    }

    private int floatVideoHeight;
    private int floatVideoWight;

    /**
     * Keeps the video fitted and placed whenever video_rl is laid out again, for example after
     * rotation. The listener is registered only on versions newer than HONEYCOMB; older ones skip
     * this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setVideoFitChangeListenr() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            video_rl.addOnLayoutChangeListener(
                    (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        // 4：暂停状态
                        if (mVideoView.isPlaying() || mVideoView.getCurrentState() == 4) {
                            // 4：适应父布局
                            mVideoView.setVideoLayout(4, 0);
                        }
                        // In portrait list mode, a width that is neither the inline image width
                        // nor the floating width means the window still has another mode's size,
                        // such as the landscape width after returning to portrait. videoMove then
                        // puts it back over the list item or into the corner.
                        if (getVisibility() == VISIBLE && !detalisVideo && mActivity.getRequestedOrientation() == ActivityInfo
                                .SCREEN_ORIENTATION_PORTRAIT && lp != null && lp.width != imageWidth && lp.width != floatVideoWight) {
                            videoMove();
                        }
                    });
        }
    }

    /**
     * Live streams hide the seek bar and time text and get no bullets. This must be set before
     * initDjVideoView, which reads it.
     */
    public void setIsVideoLive(boolean isVideoLive) {
        this.isVideoLive = isVideoLive;
    }

    /**
     * UI tick posted by initDjVideoView. Each run reposts itself after 500 ms until onVideoFinish
     * or videoDestroy removes the callbacks.
     */
    private final Runnable Uirunable = new Runnable() {

        @Override
        public void run() {
            // The position is cast to int to match the seek bar, whose max onPrepared sets to the
            // duration in ms.
            int videoTimeLong = (int) mVideoView.getCurrentPosition();
            if (mVideoView.isPlaying() && videoTimeLong != 0) {
                media_controller_progress.setProgress(videoTimeLong);
            }
            // Seeds the last-seen position on the first tick, so the change check below has a
            // baseline.
            if (videoviewTime == 0) {
                videoviewTime = (int) mVideoView.getCurrentPosition();
            }
            //只有在控制栏停留超过五秒的时候，才能把他隐藏
            if (mMediaController.getVisibility() == VISIBLE && v_video_bg.getVisibility() == GONE) {
                // Auto-hide countdown: the first tick that finds the controls shown and the cover
                // gone stamps the time, and a later tick at least 5000 ms on hides them. With 500
                // ms ticks the controls vanish 5.0 to 5.5 s after appearing. Any action that sets
                // videoMediaTime to null restarts the count.
                Date now = new Date();
                if (videoMediaTime == null) {
                    videoMediaTime = now;
                } else if (now.getTime() - videoMediaTime.getTime() >= 5 * 1000) {
                    videoMediaTime = null;
                    mMediaController.setVisibility(GONE);
                    controllerViewsGone();
                }
            } else {
                videoMediaTime = null;
            }
            // Enforces a user pause. If the player runs while the tag says "pause", as when
            // onPrepared starts it regardless of the tag, playback and bullets are paused again.
            if (iv_video_pause_start.getTag().toString().equals("pause") && mVideoView.isPlaying()) {
                mVideoView.pause();
                if (isHaveDanmaku && isDanmakuSuccess) {
                    mDanmakuView.pause();
                }
            }
            // A position that moved since the last tick means frames are playing, so the loading
            // spinner and the cover are dropped here as well as in onPrepared.
            if (mVideoView.isPlaying() && (videoviewTime == 0 || videoviewTime != videoTimeLong)) {
                videoviewTime = videoTimeLong;
                if (pb_video_loading.getVisibility() == VISIBLE) {
                    pb_video_loading.setVisibility(GONE);
                }
                if (v_video_bg.getVisibility() == VISIBLE) {
                    v_video_bg.setVisibility(GONE);
                }
                // Bullets are resynced only when they drift more than 2000 ms. For example, video
                // at 10000 ms and bullets at 7500 ms differ by 2500, so the bullet view seeks to
                // 10000.
                if (isHaveDanmaku && isDanmakuSuccess && Math.abs(videoTimeLong - mDanmakuView.getCurrentTime()) > 2000) {
                    mDanmakuView.seekTo((long) videoTimeLong);
                }

            } else if (mVideoView.isPlaying() && videoTimeLong != 0) {

            }
            // Integer division by 1000 drops the milliseconds: 65432 ms is passed to BizUtils as
            // 65 seconds. videoMaxTime stays null until initDjVideoView sets it, and nothing is
            // written before then.
            if (!isVideoLive && videoMaxTime != null) {
                hms = BizUtils.videoDurationDisplay(videoTimeLong / 1000);
                tv_video_time.setText(hms + "/" + videoMaxTime);
            }

            // Records each change of network type while the view is visible, and warns once per
            // switch to mobile data instead of on every tick.
            if (getVisibility() == View.VISIBLE && wifiState != isWifi(getContext())) {
                wifiState = isWifi(getContext());
                if (wifiState == TYPE_MOBILE) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
                }
            }
            videoHandler.postDelayed(Uirunable, 500);
        }
    };
    /**
     * Seek bar handler; progress is a position in ms, because the max is the duration.
     */
    private final SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar restarts the auto-hide countdown.
            videoMediaTime = null;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (mVideoView != null) {
                videoMediaTime = null;
                // Video and bullets seek to the same ms position so they stay aligned.
                mVideoView.seekTo(seekBar.getProgress());
                if (isHaveDanmaku && isDanmakuSuccess) {
                    mDanmakuView.seekTo((long) seekBar.getProgress());
                }
                // Seeking resets the tag to the playing intent, so the tick stops re-pausing the
                // player.
                iv_video_pause_start.setTag("start");
                wifiState = isWifi(getContext());
                if (wifiState == TYPE_MOBILE) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
                }
                iv_video_pause_start.setImageDrawable(getResources().getDrawable(R.drawable.mediacontroller_pause));

                // Formats the progress in milliseconds as the tick does, minutes and seconds.
                hms = BizUtils.videoDurationDisplay(seekBar.getProgress() / 1000);
                tv_video_time.setText(hms + "/" + videoMaxTime);
            }
        }
    };
    /**
     * Last network type seen; -1 matches none of the TYPE_ constants, so the first comparison
     * always counts as a change.
     */
    private int wifiState = -1;

    /**
     * 初始化还原播放视频的页面的变量：是否显示等等
     */
    public void initDjVideoView(long turnoff) {

        // Starts a session, and does nothing until initView has stored the activity. videoUrl and
        // isVideoLive must already be set: the bullet request reads uricode from the URL, and live
        // mode is checked below.
        if (mActivity != null) {
            // Snapshots the visible views around this one, so landscape can hide them and portrait
            // can show them again.
            setHideView();
            // Starts the UI tick; onVideoFinish removes it.
            videoHandler.postDelayed(Uirunable, 500);
            v_video_bg.setVisibility(VISIBLE);
            pb_video_loading.setVisibility(VISIBLE);
            download_rate.setVisibility(VISIBLE);
            wifiState = isWifi(getContext());
            if (wifiState == TYPE_MOBILE) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
            }
            iv_video_pause_start.setTag("start");
            iv_video_pause_start.setImageDrawable(getResources().getDrawable(R.drawable.mediacontroller_pause));
            download_rate.setText("");
            iv_video_rotate.setImageDrawable(getResources().getDrawable(R.drawable.biz_video_expand));
            // The default duration text is shown until onPrepared replaces it with the real
            // length.
            videoMaxTime = getResources().getString(R.string.video_long_default);
            hms = getResources().getString(R.string.video_long_default);
            tv_video_time.setText("");
            videoMediaTime = null;
            setVisibility(VISIBLE);
            media_controller_progress.setProgress(0);
            //显示进度条
            mMediaController.setVisibility(VISIBLE);
            //避免默认模式下有音频在播放
            if (S_AudioService.getInstance() != null) {
                if (!S_AudioService.getInstance().mediaIsStop()) {
                    S_AudioService.getInstance().mediaDestroy();
                }
                if (S_AudioService.getInstance().getV_djAudioView() != null) {
                    S_AudioService.getInstance().getV_djAudioView().setVisibility(View.GONE);
                    S_AudioService.getInstance().setV_djAudioView(null);
                }
            }
            // Bullets are off when the turnoff flags disable bullets or comments, or for live
            // streams. The toggle button is then hidden and nothing is fetched.
            if (BizUtils.isOffDanmaku(turnoff) || isVideoLive || BizUtils.isOffComment(turnoff)) {
                isHaveDanmaku = false;
                iv_danmaku_show.setVisibility(GONE);
            } else {
                isHaveDanmaku = true;
                iv_danmaku_show.setVisibility(VISIBLE);
                // The persisted flag is read as follows: missing means on, false means off.
                // onClick, showDanmaku, hideDanmaku, videoMove and onConfigurationChanged all read
                // it the same way.
                if (MyDiskLruCache.read(getContext(), "List", "danmaku") != null && !(Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku")) {
                    iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_close));
                    mDanmakuView.hide();
                } else {
                    iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_play));
                    mDanmakuView.show();
                    if (commentBanner != null) {
                        commentBanner.setDanmakuHintAndText();
                    }
                }
                if (mDanmakuView != null) {
                    // The request is kept in bulletSubscription so onVideoFinish can cancel it if
                    // the session ends first. A response flagged as an error leaves the bullet
                    // view unprepared, so isDanmakuSuccess stays false and every bullet call
                    // guarded by it is skipped.
                    bulletSubscription = APIClient.getInstance().news_getbullet(getParameter("uricode")).subscribe(new BaseServiceResponse<R_news_getbullet>() {
                        @Override
                        public void onNext(R_news_getbullet r_news_getbullet) {
                            super.onNext(r_news_getbullet);
                            if (!r_news_getbullet.isError()) {
                                // The bullet list is rebuilt as XML so the library's loader and
                                // parser can read it; getBytes encodes the string with the
                                // platform's default charset.
                                InputStream is = new ByteArrayInputStream(danmakuData(r_news_getbullet).getBytes());
                                mParser = createParser(is);
                                mDanmakuView.setCallback(new DrawHandler.Callback() {
                                    @Override
                                    public void updateTimer(DanmakuTimer timer) {
                                    }

                                    @Override
                                    public void drawingFinished() {
                                    }

                                    @Override
                                    public void danmakuShown(BaseDanmaku danmaku) {
                                    }

                                    @Override
                                    public void prepared() {
                                        // Bullets start once they are prepared. From here on,
                                        // isDanmakuSuccess allows pause, resume, seek and release
                                        // on the bullet view.
                                        mDanmakuView.start();
                                        isDanmakuSuccess = true;
                                    }
                                });
                                mDanmakuView.prepare(mParser, danmakuContext);
                                mDanmakuView.enableDanmakuDrawingCache(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                }
            }
            //显示进度
            controllerViewsVisible();
            if (isVideoLive) {
                media_controller_progress.setVisibility(GONE);
                tv_video_time.setVisibility(GONE);
            } else {
                media_controller_progress.setVisibility(VISIBLE);
                tv_video_time.setVisibility(VISIBLE);
            }
            // Detail mode shows the tap area that toggles the controls; list mode hides it until
            // the window floats or rotates.
            if (detalisVideo) {
                iv_video_float_ll.setVisibility(VISIBLE);
            } else {
                iv_video_float_ll.setVisibility(GONE);
            }
            iv_video_close_float.setVisibility(GONE);
            // Any playback error ends the session and shows an error toast.
            mVideoView.setOnErrorListener((mp, what, extra) -> {
                onVideoFinish();
                com.zenmerex.af.common.util.ToastUtils.show(getContext(), getResources().getString(R.string.video_error));
                return true;
            });
            mVideoView.setOnInfoListener(V_DjVideoView.this);
            mVideoView.setOnBufferingUpdateListener(this);
            // 判断系统版本，低于14不能播放
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ToastUtils.showToast(mActivity, getResources().getString(R.string.video_version_no_play));
                onVideoFinish();
            } else if (mVideoView != null) {

                mVideoView.setOnCompletionListener(mp -> onVideoFinish());
                // If the view was closed, or playback already runs, when preparation finishes, the
                // player is stopped instead of started. Otherwise the seek bar max becomes the
                // duration in ms, the time text gets the formatted length and the bullets restart
                // from 0.
                mVideoView.setOnPreparedListener(mediaPlayer -> {
                    mediaPlayer.setUseCache(false);
                    if (!mVideoView.isPlaying() && getVisibility() == VISIBLE) {
                        int videoMaxInt = (int) mVideoView.getDuration();
                        media_controller_progress.setMax(videoMaxInt);
                        videoMaxTime = BizUtils.videoDurationDisplay((int) (mVideoView.getDuration() / 1000));
                        mediaPlayer.start();
                        if (isHaveDanmaku && isDanmakuSuccess) {
                            mDanmakuView.seekTo(0L);
                        }
                        // 4：适应父布局
                        mVideoView.setVideoLayout(4, 0);
                        // 隐藏影片背景和影片缓冲进度
                        v_video_bg.setVisibility(GONE);
                        pb_video_loading.setVisibility(GONE);
                    } else {
                        mediaPlayer.stop();
                    }
                });
                // A null or empty URL ends the session at once with the error toast. onVideoFinish
                // also cancels the bullet request started just above.
                if (videoUrl != null && !videoUrl.equals("") && !videoUrl.isEmpty()) {
                    mVideoView.setVideoPath(videoUrl);
                } else {
                    onVideoFinish();
                    com.zenmerex.af.common.util.ToastUtils.show(getContext(), getResources().getString(R.string.video_error));
                }

            }
        }
    }

    /**
     * Bullet overlay view. videoDestroy sets it to null, after which no new session should be
     * started.
     */
    private IDanmakuView mDanmakuView;
    private ImageView iv_danmaku_show;
    private Handler videoHandler;
    /**
     * Formatted total length, shown after the slash; it holds the default text until onPrepared.
     */
    private String videoMaxTime;
    private Date videoMediaTime; // 控制栏开始显示的时间
    /**
     * Whether this session shows bullets at all, decided in initDjVideoView from turnoff and live
     * mode.
     */
    private boolean isHaveDanmaku = false;
    /**
     * Whether the bullet view has been prepared and started; pause, resume, seek and release on
     * the bullet view are guarded by it.
     */
    private boolean isDanmakuSuccess = false;
    private DanmakuContext danmakuContext;
    private BaseDanmakuParser mParser;
    /**
     * Pending bullet fetch of the current session.
     */
    private Subscription bulletSubscription;
    /**
     * Article id sent with added bullets; set by detilInit.
     */
    private String infoId = "";

    /**
     * 把弹幕请求返回的数据变成xml数据
     */
    public String danmakuData(R_news_getbullet r_news_getbullet) {
        // Builds a document with root "i" and one "d" element per bullet. Each element's text node
        // holds getM() and its p attribute is built from getC(). Null data or an empty list
        // returns the empty root, and so does any failure while building, because result is preset
        // to it.
        String result;
        if (r_news_getbullet == null || r_news_getbullet.getData() == null || r_news_getbullet.getData().getList() == null || r_news_getbullet.getData().getList().size() == 0) {
            result = "<?xml" + " version=\"1.0\" encoding=\"UTF-8\"?><i>\n</i>";
        } else {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            result = "<?xml" + " version=\"1.0\" encoding=\"UTF-8\"?><i>\n</i>";
            try {
                Document doc = factory.newDocumentBuilder().newDocument();
                Element root = doc.createElement("i");
                doc.appendChild(root);
                for (int i = 0; i < r_news_getbullet.getData().getList().size(); i++) {
                    String[] cList = r_news_getbullet.getData().getList().get(i).getC().split(",");
                    // getC() is split on commas and needs at least four fields. Fields 0 and 2 are
                    // copied, field 1 becomes 1, field 3 is parsed as hex, and fixed values plus
                    // the index follow. For example, "12.5,x,25,ff0000" at index 0 gives
                    // "12.5,1,25,16711680,1422201091,0,Da0c4a4c,0". Fewer fields or non-hex text
                    // throw, and the catch returns the empty document.
                    String p = cList[0] + ",1," + cList[2] + "," + Integer.valueOf(cList[3], 16) + ",1422201091,0,Da0c4a4c," + i;
                    Element bullet = doc.createElement("d");
                    bullet.setAttribute("p", p);
                    root.appendChild(bullet);
                    Text bulletText = doc.createTextNode(r_news_getbullet.getData().getList().get(i).getM());
                    bullet.appendChild(bulletText);
                }
                result = callWriteXmlString(doc, "UTF-8");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Serialises a DOM document to a string through an XML transformer. The encoding property sets
     * the declared encoding, and any transformer failure yields an empty string.
     */
    private String callWriteXmlString(Document doc, String encoding) {
        String xml;
        try {
            Source source = new DOMSource(doc);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(outStream);
            Result result = new StreamResult(writer);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            xformer.transform(source, result);
            xml = outStream.toString();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            xml = "";
        } catch (TransformerException e) {
            e.printStackTrace();
            xml = "";
        }
        return xml;
    }

    /**
     * 视频播放完成
     */
    public void onVideoFinish() {
        // Ends a session; before initView has bound the views it returns without doing anything.
        if (video_rl == null || mVideoView == null) {
            return;
        }
        // Stops the tick first, so it no longer touches the player being stopped.
        videoHandler.removeCallbacks(Uirunable);
        // Bullets still on their way belong to the session that ends here.
        if (bulletSubscription != null) {
            bulletSubscription.unsubscribe();
        }
        // Clearing the URL makes savePGtime ignore this video from now on.
        setVideoUrl(null);
        mVideoView.stopPlayback();
        // The bullet view is released only if it was prepared. isDanmakuSuccess is reset so the
        // next session's bullets must prepare again, and the comment banner switches back to
        // comment mode.
        if (isHaveDanmaku) {
            if (isDanmakuSuccess) {
                mDanmakuView.release();
            }
            if (commentBanner != null) {
                commentBanner.setCommentHintAndText();
            }
            isDanmakuSuccess = false;
        }
        // Closing from landscape requests portrait again; when that change reaches this view,
        // onConfigurationChanged restores the hidden views.
        if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setVisibility(GONE);
    }

    /**
     * 继续播放
     */
    public void setPGTime() {
        // Restores the position saved by savePGtime. The stored value is reset to 0, so it is
        // applied only once. videoviewTime is updated too, so the tick's change check starts from
        // the restored point.
        if (LibGlobal.getVideoPauserTime() > 0) {
            mVideoView.seekTo((int) LibGlobal.getVideoPauserTime());
            videoviewTime = (int) LibGlobal.getVideoPauserTime();
            if (isHaveDanmaku && isDanmakuSuccess) {
                mDanmakuView.seekTo(LibGlobal.getVideoPauserTime());
            }
            LibGlobal.setVideoPauserTime(0L);
        }
    }

    /**
     * 保存播放时间
     */
    public void savePGtime(String videoUrl) {
        // Saves only when the given URL is the one playing, so a caller holding another URL cannot
        // overwrite this video's resume point.
        if (videoUrl.equals(this.videoUrl)) {
            LibGlobal.setVideoPauserTime(mVideoView.getCurrentPosition());
        }
    }

    /**
     * 获取父类视频图片ImageView控件
     */
    public void detilInit(ImageView video_item_image, CommentBanner commentBanner, String infoId) {
        // Sets detail-page mode. It keeps the image, article id and banner for later bullet
        // sending and makes the window full width. Both the image and this view are sized from the
        // screen width with the same two ratio resources, so the video covers the image exactly.
        detalisImage = video_item_image;
        this.infoId = infoId;
        this.commentBanner = commentBanner;
        isDetalisVideo(true);
        lp.width = allWidth;
        lp.setMargins(0, 0, 0, 0);
        ViewUtils.setViewHeight(detalisImage, ScreenUtils.getScreenWidth(mActivity), mActivity.getResources().getInteger(R.integer.video_image_width), mActivity
                .getResources()
                .getInteger(
                        R.integer.video_image_height));
        ViewUtils.setViewHeight(
                V_DjVideoView.this, ScreenUtils.getScreenWidth(mActivity), mActivity.getResources()
                        .getInteger(R.integer.video_image_width),
                mActivity.getResources().getInteger(R.integer.video_image_height));
    }

    /**
     * 列表中打开视频：播放控件跟随被点击列表项中图片的大小和位置。
     */
    public void listOpenVideo(String videoUrl, View v, boolean isVideoLive, int clickItemPosition, P_NewsListPresenter presenter, long turnoff) {
        // The order is needed: the URL before initDjVideoView reads its uricode, the image size
        // before videoFollowImage uses it, and the presenter before videoFollowImage asks it for
        // the list view.
        setVideoUrl(videoUrl);
        //记录视频点击原图的大小尺寸
        imageHeight = v.getHeight();
        imageWidth = v.getWidth();
        this.presenter = presenter;
        videoFollowImage(v);
        setIsVideoLive(isVideoLive);
        this.clickItemPosition = clickItemPosition;
        initDjVideoView(turnoff);
    }

    /**
     * Views hidden in landscape and shown again in portrait, collected by setHideView.
     */
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Both close buttons end the session; rotate and play/pause first restart the auto-hide
     * countdown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_close) {
            onVideoFinish();
        } else if (v.getId() == R.id.iv_video_close_float) {
            onVideoFinish();
        } else if (v.getId() == R.id.rl_video_rotate) {
            videoMediaTime = null;
            btnRotate();
        } else if (v.getId() == R.id.iv_video_pause_start) {
            videoMediaTime = null;
            // The tag is the intent, not the player state: "start" means playing, so a tap pauses.
            // Otherwise the tap warns on mobile data and resumes.
            if (iv_video_pause_start.getTag().toString().equals("start")) {
                videoPause();
            } else {
                wifiState = isWifi(getContext());
                if (wifiState == TYPE_MOBILE) {
                    ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
                }
                videoResume();

            }
        } else if (v.getId() == R.id.iv_danmaku_show) {
            // Flips the persisted flag. The bullet view and banner change only when this session
            // has bullets, but the flag is saved either way, so it also applies to later sessions.
            if (MyDiskLruCache.read(getContext(), "List", "danmaku") != null && !(Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku")) {
                iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_play));
                if (isHaveDanmaku) {
                    mDanmakuView.show();
                    if (commentBanner != null) {
                        commentBanner.setDanmakuHintAndText();
                    }
                }
                MyDiskLruCache.save(LibGlobal.getApp(), "List", "danmaku", true);
                ToastUtils.showToast(getContext(), "弹幕已开启");
            } else {
                iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_close));
                if (isHaveDanmaku) {
                    mDanmakuView.hide();
                    if (commentBanner != null) {
                        commentBanner.setCommentHintAndText();
                    }
                }
                MyDiskLruCache.save(LibGlobal.getApp(), "List", "danmaku", false);
                ToastUtils.showToast(getContext(), "弹幕已关闭");
            }
        } else if (v.getId() == R.id.iv_video_float_ll) {
            // 竖向弹出全屏播放并显示播放进度条
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !detalisVideo) {
                // In portrait list mode, the tap area switches to full-screen landscape; in detail
                // mode or in landscape it toggles the controls instead.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                iv_video_float_ll.setVisibility(GONE);
            } else {
                if (mMediaController.getVisibility() != VISIBLE) {
                    mMediaController.setVisibility(VISIBLE);
                    controllerViewsVisible();
                } else {
                    mMediaController.setVisibility(GONE);
                    controllerViewsGone();
                }
            }
        }

    }

    /**
     * Turns bullets on only if the persisted flag is false; a missing flag already means on, so
     * nothing changes then.
     */
    public void showDanmaku() {
        if (MyDiskLruCache.read(getContext(), "List", "danmaku") != null && !(Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku")) {
            iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_play));
            if (isHaveDanmaku) {
                mDanmakuView.show();
                if (commentBanner != null) {
                    commentBanner.setDanmakuHintAndText();
                }
            }
            MyDiskLruCache.save(LibGlobal.getApp(), "List", "danmaku", true);
            ToastUtils.showToast(getContext(), "弹幕已开启");
        }
    }

    /**
     * Turns bullets off only when this session has bullets and the flag is missing or true.
     */
    public void hideDanmaku() {
        if (isHaveDanmaku && (MyDiskLruCache.read(getContext(), "List", "danmaku") == null || (Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku"))) {
            iv_danmaku_show.setImageDrawable(getResources().getDrawable(R.drawable.ic_danmu_close));
            mDanmakuView.hide();
            if (commentBanner != null) {
                commentBanner.setCommentHintAndText();
            }
            MyDiskLruCache.save(LibGlobal.getApp(), "List", "danmaku", false);
            ToastUtils.showToast(getContext(), "弹幕已关闭");
        }
    }

    /**
     * Toggles the requested orientation: portrait goes to landscape, and any other request,
     * unspecified included, goes to portrait.
     */
    private void btnRotate() {
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Rebuilds the hide list from scratch by walking every ancestor and keeping its currently
     * visible children.
     */
    public void setHideView() {
        views = new ArrayList<>();
        try {
            ViewGroup viewGroup = (ViewGroup) getParent();
            // The walk ends on a null parent, or when a parent is not a ViewGroup: the cast then
            // throws and the empty catch keeps the views found so far.
            while (viewGroup != null) {
                addHideView(viewGroup);
                viewGroup = (ViewGroup) viewGroup.getParent();
            }
        } catch (Exception e) {
        }
        //还有可能添加toolbar不在父类view里面，而添加在actionbar上面属性
        if (mActivity instanceof BeamBaseActivity) {
            // The toolbar is added as well. It may be null, and the loops in
            // onConfigurationChanged skip null entries.
            views.add(((BeamBaseActivity) mActivity).getToolbar());
        }
    }

    public void addHideView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            try {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    // findViewById searches the child and all its descendants, so any branch
                    // holding the player stays visible. Views that were already hidden are not
                    // recorded, so returning to portrait does not show them.
                    if (viewGroup.getChildAt(i).findViewById(R.id.video_rl) != null) {//包含视频播放界面的视图不隐藏
                    } else if (viewGroup.getChildAt(i).getVisibility() == VISIBLE) {
                        views.add(viewGroup.getChildAt(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lays out the window for the new orientation, shows the controls and restarts the auto-hide
     * countdown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoMediaTime = null;
        if (mVideoView != null) {
            // 横屏时全屏播放并隐藏其他视图，竖屏时恢复
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                // The screen height and width read at init are swapped for landscape, so the
                // window covers the screen.
                lp.width = allHeight;
                lp.height = allWidth;
                lp.setMargins(0, 0, 0, 0);
                // Bullets reappear in landscape if the session has them and the persisted flag
                // allows it, since floating mode may have hidden them.
                if (isHaveDanmaku && (MyDiskLruCache.read(getContext(), "List", "danmaku") == null || (Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku"))) {
                    mDanmakuView.show();
                }
                iv_video_rotate.setImageDrawable(getResources().getDrawable(R.drawable.biz_video_shrink));
                iv_video_float_ll.setVisibility(VISIBLE);
                iv_video_close_float.setVisibility(GONE);
                // Fullscreen hides the status bar; the portrait branch clears the same flag.
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                for (int i = 0; i < views.size(); i++) {
                    if (views.get(i) != null) {
                        views.get(i).setVisibility(GONE);
                    }
                }
                // In detail mode this view itself is resized as well, not only video_rl.
                if (detalisVideo) {
                    getLayoutParams().width = allHeight;
                    getLayoutParams().height = allWidth;
                }
            } else {
                for (int i = 0; i < views.size(); i++) {
                    if (views.get(i) != null) {
                        views.get(i).setVisibility(VISIBLE);
                    }
                }
                // This clears the fullscreen bit that landscape set.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Detail mode returns to full width with the image's height, or, when no image is
                // known, the ratio resources. With a 1080 px width and resources 16 and 9 that is
                // 1080 * 9 / 16 = 607 px after integer division.
                if (detalisVideo) {
                    lp.width = allWidth;
                    if (detalisImage != null) {
                        lp.height = detalisImage.getHeight();
                    } else {
                        lp.height = allWidth * mActivity.getResources().getInteger(R.integer.video_image_height) / mActivity.getResources().getInteger(R.integer.video_image_width);
                    }
                    lp.setMargins(0, 0, 0, 0);
                    getLayoutParams().width = lp.width;
                    getLayoutParams().height = lp.height;
                } else {
                    // List mode sets no size here. lp keeps the landscape width, which the
                    // layout-change listener sees as neither inline nor floating and answers by
                    // calling videoMove.
                    isMustMove = 1;
                }

                iv_video_rotate.setImageDrawable(getResources().getDrawable(R.drawable.biz_video_expand));
            }
            // Applies whatever lp now holds, for either orientation.
            video_rl.setLayoutParams(lp);
            mMediaController.setVisibility(VISIBLE);
            controllerViewsVisible();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Toggles the control bar together with the controller views the host registered.
     */
    public void setmMediaController() {
        if (mMediaController.getVisibility() != VISIBLE) {
            mMediaController.setVisibility(VISIBLE);
            controllerViewsVisible();
        } else {
            mMediaController.setVisibility(GONE);
            controllerViewsGone();
        }
    }

    /**
     * Left margin of the inline window, taken from the list item padding.
     */
    int imageLeft = 0;
    /**
     * Window position of the clicked image, recorded by videoFollowImage and reused by
     * viewPageScrolled.
     */
    int location[];

    /**
     * Visible range from the last scroll, reused by the no-argument videoMove.
     */
    private int firstVisibleItem = 1;
    private int lastVisibleItem = 5;
    private int totalItemCount = 24;

    /**
     * Re-places the window from the last known range, for calls that do not come from a scroll.
     */
    public void videoMove() {
        videoMove(firstVisibleItem, lastVisibleItem, totalItemCount, presenter);
    }

    /**
     * Places the window over the given image. It clears the floating mode's bottom-right rules and
     * sets the margins from the image position relative to the list. For example, an image at y =
     * 600 over a list at y = 200 with height 1600, and an image height of 400, gives a top margin
     * of 400 and a bottom margin of 1600 - 600 - 400 = 600.
     */
    private void videoFollowImage(View videoImage) {
        location = new int[2];
        videoImage.getLocationInWindow(location);
        imageLeft = getResources().getDimensionPixelSize(R.dimen.list_item_horizontal_padding);
        presenter.getView().getListView().getLocationOnScreen(listLocation);

        iv_video_float_ll.setVisibility(GONE);
        iv_video_close_float.setVisibility(GONE);
        video_rl.setVisibility(VISIBLE);
        lp.height = imageHeight;
        lp.width = imageWidth;
        // addRule with 0 removes the rule that floating mode added.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.setMargins(imageLeft, location[1] - listLocation[1], 0, presenter.getView().getListView().getHeight() - location[1] - imageHeight);
    }

    /**
     * Screen position of the list, filled by videoFollowImage.
     */
    final int listLocation[] = new int[2];

    /**
     * Keeps the window with the list page while the ViewPager is dragged: the recycler's x offset
     * is added to the left margin and subtracted on the right. For example, dragging 300 px to the
     * left gives x = -300, so left is the padding minus 300 and right is 300. In floating mode it
     * resets the corner margins instead.
     */
    public void viewPageScrolled() {
        int[] imageLocation = new int[2];
        if (presenter != null) {
            View adpView = presenter.getView().getListView().getRecyclerView();
            adpView.getLocationInWindow(imageLocation);
            if (lp.width == imageWidth) {
                lp.setMargins(imageLeft + imageLocation[0], location[1] - listLocation[1], imageLeft + -imageLocation[0], presenter.getView().getListView().getHeight() - location[1] - imageHeight);
            } else {
                lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.float_right),
                        getResources().getDimensionPixelSize(R.dimen.float_bottom));
            }
            video_rl.setLayoutParams(lp);
        }
    }

    /**
     * Called on each scroll. It stores the range, then finds the clicked item's image through the
     * presenter, and acts only in portrait while that item's view and its image exist.
     */
    public void videoMove(int firstVisibleItem, int lastVisibleItem, int totalItemCount, P_NewsListPresenter presenter) {
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = lastVisibleItem;
        this.totalItemCount = totalItemCount;
        this.presenter = presenter;
        if (presenter != null && presenter.getView().getAdpView("" + clickItemPosition) != null) {
            View videoImage = presenter.getView().getAdpView("" + clickItemPosition)
                    .findViewById(R.id.iv_video_img);
            if (videoImage != null && lp != null && mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // The item counts as visible when first <= position <= last: with first 3 and last
                // 7, position 7 follows its image and position 8 floats.
                if (firstVisibleItem <= clickItemPosition && clickItemPosition < lastVisibleItem + 1) {
                    videoFollowImage(videoImage);
                    if (isHaveDanmaku && (MyDiskLruCache.read(getContext(), "List", "danmaku") == null || (Boolean) MyDiskLruCache.read(getContext(), "List", "danmaku"))) {
                        mDanmakuView.show();
                    }

                } else {
                    // Off screen and paused, the window is hidden entirely; while playing it
                    // becomes the floating corner window, with controls and bullets hidden.
                    if (iv_video_pause_start.getTag().toString().equals("pause")) {//暂停的时候不能再把播放窗口显示出来
                        iv_video_float_ll.setVisibility(GONE);
                        video_rl.setVisibility(GONE);
                    } else {
                        iv_video_float_ll.setVisibility(VISIBLE);
                        iv_video_close_float.setVisibility(VISIBLE);
                        video_rl.setVisibility(VISIBLE);
                        mMediaController.setVisibility(GONE);
                        if (isHaveDanmaku) {
                            mDanmakuView.hide();
                        }
                        controllerViewsGone();
                        lp.height = floatVideoHeight;
                        lp.width = floatVideoWight;
                        // Aligns the window to the parent's bottom-right corner; videoFollowImage
                        // removes these rules again.
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.float_right),
                                getResources().getDimensionPixelSize(R.dimen.float_bottom));
                    }
                }
                video_rl.setLayoutParams(lp);
            }
        }
    }

    /**
     * Sets the playing intent and restarts the player and, if they are prepared, the bullets.
     */
    public void videoResume() {
        if (mVideoView != null) {
            iv_video_pause_start.setTag("start");
            iv_video_pause_start.setImageDrawable(getResources().getDrawable(
                    R.drawable.mediacontroller_pause));
            mVideoView.start();
            if (isHaveDanmaku && isDanmakuSuccess) {
                mDanmakuView.resume();
            }
        }
    }

    /**
     * Final teardown: ends the session, drops the bullet view and the hide list, and removes the
     * tick once more. Methods that use mDanmakuView must not run after this.
     */
    public void videoDestroy() {
        onVideoFinish();
        mDanmakuView = null;
        views = new ArrayList<>();
        if (videoHandler != null) {
            videoHandler.removeCallbacks(Uirunable);
        }
    }

    /**
     * Records the pause intent, which the tick and onInfo then respect.
     */
    public void videoPause() {
        if (mVideoView != null) {
            iv_video_pause_start.setTag("pause");
            iv_video_pause_start.setImageDrawable(getResources().getDrawable(
                    R.drawable.mediacontroller_play));
            mVideoView.pause();
            if (isHaveDanmaku && isDanmakuSuccess) {
                mDanmakuView.pause();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // BUFFERING_START shows the spinner and pauses danmaku only while playing. BUFFERING_END
        // goes through videoResume, which sets the button back to playing, unless the user has
        // paused. Every info code returns true.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    if (isHaveDanmaku && isDanmakuSuccess) {
                        mDanmakuView.pause();
                    }
                    pb_video_loading.setVisibility(VISIBLE);
                    download_rate.setText("");
                    download_rate.setVisibility(VISIBLE);
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (iv_video_pause_start.getTag().toString().equals("start")) {
                    videoResume();
                    mVideoView.start();
                }
                pb_video_loading.setVisibility(GONE);
                download_rate.setVisibility(GONE);
                v_video_bg.setVisibility(GONE);
                break;
        }
        return true;
    }

    /**
     * Shows the buffered percentage; the label hides at 100, and BUFFERING_END hides it too.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        download_rate.setText(percent + "%");
        if (percent >= 100) {
            download_rate.setVisibility(GONE);
        }
    }

    /**
     * 判断当前网络状态
     */
    public int isWifi(Context context) {
        // Maps the active network to TYPE_MOBILE or TYPE_WIFI. No active network, or any other
        // network type, gives TYPE_ERROR.
        int netType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = TYPE_MOBILE;
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = TYPE_WIFI;
        } else {
            netType = TYPE_ERROR;
        }
        return netType;
    }

    /**
     * Setup for a list host: binds the views, registers this view with the presenter, and hooks
     * the activity's ViewPager and the list's scrolling. The activity must contain a ViewPager
     * with the id viewPager.
     */
    public void listInitVideoView(EasyRecyclerView mListView, FragmentActivity activity, P_NewsListPresenter presenter) {
        //禁用滑动到底部时候的阴影
        mListView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        initView(activity);
        presenter.setVideoOnClick(this);
        ViewPager mViewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Switching pages ends any playing video.
            @Override
            public void onPageSelected(int position) {
                onVideoFinish();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only a visible window follows the page drag.
                if (getVisibility() == VISIBLE) {
                    viewPageScrolled();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reacts only while the player is visible and the list's fragment is visible to
                // the user.
                if (mVideoView != null && mVideoView.getVisibility() == VISIBLE && presenter.getView().getUserVisibleHint()) {
                    // Adapter positions include header rows, so the header count is subtracted.
                    // With one header and a first visible position of 4, the data index is 3,
                    // which is what clickItemPosition is compared with.
                    int firstVisibleItem = ((LinearLayoutManager) mListView.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() - presenter.getAdapter().getHeaderCount();
                    int lastVisibleItem = ((LinearLayoutManager) mListView.getRecyclerView().getLayoutManager()).findLastVisibleItemPosition() - presenter.getAdapter().getHeaderCount();
                    videoMove(firstVisibleItem, lastVisibleItem, mListView.getChildCount(), presenter);
                }
            }
        });
    }
    public ArrayList<View> getControllerViews() {
        return controllerViews;
    }

    public void setControllerViews(ArrayList<View> controllerViews) {
        this.controllerViews = controllerViews;
    }

    /**
     * Views outside this layout, registered by the host, that show and hide together with the
     * control bar.
     */
    private ArrayList<View> controllerViews = new ArrayList<>();

    /**
     * Data index of the clicked item, used to find its view again on every scroll.
     */
    private int clickItemPosition;

    /**
     * Each non-null registered view is shown; iv_video_close stays hidden in both toggles.
     */
    public void controllerViewsVisible() {
        for (int i = 0; i < getControllerViews().size(); i++) {
            if (getControllerViews().get(i) != null) {
                getControllerViews().get(i).setVisibility(View.VISIBLE);
                iv_video_close.setVisibility(GONE);
            }
        }
    }

    public void controllerViewsGone() {
        for (int i = 0; i < getControllerViews().size(); i++) {
            if (getControllerViews().get(i) != null) {
                getControllerViews().get(i).setVisibility(GONE);
                iv_video_close.setVisibility(GONE);
            }
        }
    }

    private int isMustMove = 0;
    private CommentBanner commentBanner;

    /**
     * Position in ms sent with a new bullet; it stays 1000 until setDanmakuTime records a later
     * one.
     */
    private long danmakuTime = 1000L;

    /**
     * Snapshots the playback position for the next addDanmaku and ignores the first second. A
     * position of 45678 ms is later sent as "45".
     */
    public void setDanmakuTime() {
        if (mVideoView != null && mVideoView.getCurrentPosition() > 1000L) {
            danmakuTime = mVideoView.getCurrentPosition();
        }
    }

    /**
     * Sends a user bullet. It shows a progress dialog and disables the banner, then re-enables
     * both and resumes playback when the response arrives. commentBanner must have been set by
     * detilInit, and the activity must host a fragment with the id fragment.
     */
    public void addDanmaku(String danmakuText) {
        MaterialDialogUtilInFragment materialDialogUtilInFragment = new MaterialDialogUtilInFragment(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        materialDialogUtilInFragment.showMaterialIndeterminateProgressDialogThemeLight(R.string.commenting_danmaku_str);
        commentBanner.commentDisable();
        // Results are delivered on the main thread because the callbacks touch views; cache lets
        // subscribers share one request.
        APIClient.getInstance().news_addbullet(infoId, getParameter("uricode"), String.valueOf(danmakuTime / 1000L), danmakuText)
                .observeOn(AndroidSchedulers.mainThread()).cache()
                .subscribe(new BaseServiceResponse<R_news_addbullet>() {
                    @Override
                    public void onNext(R_news_addbullet r_news_addbullet) {
                        super.onNext(r_news_addbullet);
                        commentBanner.commentEnable();
                        materialDialogUtilInFragment.dismissMaterialProgressDialog();
                        videoResume();
                        if (r_news_addbullet.isError()) {
                            String msg = r_news_addbullet.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                com.zenmerex.af.common.util.ToastUtils.show(LibGlobal.getApp(), msg);
                            } else {
                                com.zenmerex.af.common.util.ToastUtils.show(LibGlobal.getApp(),
                                        getResources().getString(R.string.commentlist_danmaku_fail_str));
                            }
                        } else {
                            com.zenmerex.af.common.util.ToastUtils.show(LibGlobal.getApp(),
                                    getResources().getString(R.string.commentlist_danmaku_success_str));
                            // On success the bullet is also drawn locally at once. It is a
                            // right-to-left scrolling bullet timed 1200 ms after the current
                            // position, in the primary colour, added only when this session shows
                            // bullets.
                            BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                            if (danmaku != null && mDanmakuView != null) {
                                danmaku.text = danmakuText;
                                danmaku.padding = 5;
                                danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
                                danmaku.isLive = false;
                                danmaku.time = mVideoView.getCurrentPosition() + 1200;
                                // Text size follows display density: at density 3.0 it is 25 * 2.4
                                // = 60. The density is the display's, as the parser's displayer
                                // reports it, so no parser is needed when the bullet list failed.
                                danmaku.textSize = 25 * (getResources().getDisplayMetrics().density - 0.6f);
                                danmaku.textColor = getResources().getColor(R.color.colorPrimary);
                                if (isHaveDanmaku) {
                                    mDanmakuView.addDanmaku(danmaku);
                                }
                                commentBanner.commentSuccess();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        try {
                            // On failure the banner and dialog are restored, but playback is not
                            // resumed here.
                            commentBanner.commentEnable();
                            materialDialogUtilInFragment.dismissMaterialProgressDialog();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the parser handed to the bullet view. A null stream yields a parser with an empty
     * bullet set. Otherwise the library's Bili loader reads the stream and a BiliDanmukuParser
     * takes its data source. A load error is only printed, and the parser is built from whatever
     * the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser parser;
        if (stream == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;

    }

    /**
     * 获取请求链接的传参的值
     */
    public String getParameter(String name) {
        // Reads one query parameter of the current URL. A missing name returns an empty string,
        // which then goes into the bullet requests unchanged.
        String value = "";
        Map<String, String> mapRequest = HttpRequestParser.URLRequest(videoUrl);
        if (mapRequest.get(name) == null) {
            return value;
        } else {
            return mapRequest.get(name);
        }
    }
    /**
     * List presenter of the clicked item. It is null in detail mode, so videoMove and
     * viewPageScrolled skip their work.
     */
    private P_NewsListPresenter presenter;
}
