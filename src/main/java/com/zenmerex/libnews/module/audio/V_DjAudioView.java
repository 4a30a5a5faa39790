/*
 * Shows one audio item (cover, title, seek bar, times, and play, pause and close buttons) and
 * forwards every user action to the S_AudioService singleton reached through getInstance(). A
 * caller first runs audioInitView, which inflates and binds the layout, then audioPlay, which
 * either starts the service or attaches this view to playback already running. The service holds
 * one attached V_DjAudioView at a time, and a view taking over a different URL hides the previous
 * one. Public methods such as setAudioMaxTime, audioBuffUpdate, syncView, audioFinish and
 * audioError let playback state be pushed back into the buttons, seek bar, time text and cover
 * animation.
 */
package com.zenmerex.libnews.module.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.ToastUtils;
import com.zenmerex.libnews.view.CircleImageView;
import com.zenmerex.newsapi.domain.news.ResAudio;

public class V_DjAudioView extends RelativeLayout implements View.OnClickListener {

    private ImageView audio_bg;
    private TextView audio_title_tv;
    private CircleImageView cd_icon;
    private SeekBar audio_controller_progress;
    private TextView tv_audio_play_time;
    private TextView tv_audio_all_time;
    private ImageView iv_audio_start;
    private ImageView iv_audio_pause;
    private ImageView iv_audio_close;
    /**
     * The audio item this view shows and hands to the service; whether it is null also decides
     * which layout audioInitView inflates.
     */
    private ResAudio data;
    private LinearLayout audio_controller_ll_;
    /**
     * Set by audioInitView and needed later to start the service and to load and scale the cover
     * with Glide.
     */
    private FragmentActivity mActivity;
    /**
     * Set on ACTION_DOWN on the seek bar so that onStopTrackingTouch only seeks after a real touch
     * on it.
     */
    private boolean isTouchProgress = false;

    private final SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A seek is sent only when the service already exists; otherwise the dragged position
            // is just left on the bar.
            if (isTouchProgress) {
                if(S_AudioService.getInstance()!=null){
                    // The item is pushed first so the seek applies to this view's audio, and the
                    // progress value is in the same units as the max set by setAudioMaxTime.
                    S_AudioService.getInstance().setResAudio(data);
                      S_AudioService.getInstance().mediaSeekTo(seekBar.getProgress());
                    // Passes isWifi's TYPE_ERROR, TYPE_WIFI or TYPE_MOBILE code to the service.
                    S_AudioService.getInstance().setWifiState(isWifi(getContext()));
                    iv_audio_start.setVisibility(GONE);
                    iv_audio_pause.setVisibility(VISIBLE);
                }


            }

        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };


    public V_DjAudioView(Context context) {
        super(context);
    }
    public V_DjAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V_DjAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the child views and listeners and resets the controls; it must run before any other
     * method here, since they all use these fields.
     */
    public void audioInitView(FragmentActivity activity) {
        // When data is already set, the two-argument overload has inflated the full layout, so the
        // small layout is inflated only for a view without data.
        if(data==null)
         LayoutInflater.from(getContext()).inflate(R.layout.biz_audio_media_controller_small, this);

        mActivity = activity;
        audio_bg = (ImageView) findViewById(R.id.audio_bg);
        audio_title_tv = (TextView) findViewById(R.id.audio_title_tv);
        cd_icon = (CircleImageView) findViewById(R.id.cd_icon);
        audio_controller_progress = (SeekBar) findViewById(R.id.audio_controller_progress);
        tv_audio_play_time = (TextView) findViewById(R.id.tv_audio_play_time);
        tv_audio_all_time = (TextView) findViewById(R.id.tv_audio_all_time);
        iv_audio_start = (ImageView) findViewById(R.id.iv_audio_start);
        iv_audio_pause = (ImageView) findViewById(R.id.iv_audio_pause);
        iv_audio_close = (ImageView) findViewById(R.id.iv_audio_close);
        audio_controller_ll_ = (LinearLayout) findViewById(R.id.audio_controller_ll_);

        audio_bg.setOnClickListener(this);
        iv_audio_start.setOnClickListener(this);
        iv_audio_pause.setOnClickListener(this);
        audio_controller_progress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    isTouchProgress =true;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // drag and calls the listener.
                return false;
            }
        });
        audio_controller_progress.setOnSeekBarChangeListener(change);
        // The close button is null-checked because the inflated layout may not contain it.
        if (iv_audio_close != null) {
            iv_audio_close.setOnClickListener(this);
        }
        audioReady();

    }
    /**
     * Inflates the full layout and stores data before delegating, which makes the delegated call
     * skip the small layout.
     */
    public void audioInitView(FragmentActivity activity,ResAudio data) {
        LayoutInflater.from(getContext()).inflate(R.layout.biz_audio_media_controller, this);
        this.data=data;
        audioInitView(activity);
    }

    /**
     * Shows the controller row; null-checked because not every layout has it.
     */
    public void seekBarTouchDisable() {
        if (audio_controller_ll_ != null)
            audio_controller_ll_.setVisibility(VISIBLE);
    }

    /**
     * Hides the controller row; the start button's click calls this.
     */
    public void seekBarTouchAble() {
        if (audio_controller_ll_ != null)
            audio_controller_ll_.setVisibility(GONE);
    }


    /**
     * Resets the controls to the idle state: empty progress and buffer, start button shown,
     * animation stopped and the default time text.
     */
    public void audioReady() {
        audio_controller_progress.setProgress(0);
        audio_controller_progress.setSecondaryProgress(0);
        iv_audio_start.setVisibility(VISIBLE);
        iv_audio_pause.setVisibility(GONE);
        cd_icon.stopAnimation();
        tv_audio_play_time.setText(getResources().getString(R.string.video_long_default));
    }

    /**
     * Does nothing unless audioInitView has set the activity and data is set, then takes one of
     * three paths depending on whether the service exists and what URL it holds.
     */
    public void audioPlay(String url, boolean playNow) {
        if (mActivity != null) {
            if(data!=null){
                // No service yet: the UI is reset, the service is started with the item and
                // playNow as extras, and attachment waits for the instance.
                if (S_AudioService.getInstance() == null) {
                    setAudioMaxTime(0);
                    audioReady();
                    if(playNow){
                        iv_audio_start.setVisibility(GONE);
                        iv_audio_pause.setVisibility(VISIBLE);
                    }else{
                        // When not playing at once and the active network is mobile data, a toast
                        // shows the no-wifi message.
                        if(isWifi(getContext())==TYPE_MOBILE)
                            ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
                        iv_audio_start.setVisibility(VISIBLE);
                        iv_audio_pause.setVisibility(GONE);
                    }
                    final Intent startIntent = new Intent(mActivity, S_AudioService.class);
                    startIntent.putExtra("ResAudio",data);
                    startIntent.putExtra("playNow", playNow);
                    mActivity.startService(startIntent);
                    final Handler handler = new Handler();
                    // wait until the service is up, then attach this view to it
                    Runnable Uirunable = new Runnable() {
                        @Override
                        public void run() {
                            // Polled every 50 ms until the instance exists and has no view
                            // attached; only then is this view set as the service's view.
                            if (S_AudioService.getInstance() != null && S_AudioService.getInstance().getV_djAudioView() == null) {
                                S_AudioService.getInstance().setV_djAudioView(V_DjAudioView.this);
                            } else {
                                handler.postDelayed(this,50);
                            }
                        }
                    };
                    handler.postDelayed(Uirunable, 50);
                } else if (S_AudioService.getInstance().getAudioUrl().equals(url)&& !url.equals("")) {
                    if (S_AudioService.getInstance() != null && S_AudioService.getInstance().getAudioUrl().equals(url)) {
                        S_AudioService.getInstance().setResAudio(data);
                        S_AudioService.getInstance().setV_djAudioView(this);
                        if (tv_audio_all_time != null) {
                            setAudioMaxTime(S_AudioService.getInstance().mediaGetDuration());
                        }
                        if (!S_AudioService.getInstance().mediaIsPlaying()) {
                            iv_audio_start.setVisibility(VISIBLE);
                            iv_audio_pause.setVisibility(GONE);
                            int audioPosition = S_AudioService.getInstance().mediaGetCurrentPosition();
                            audio_controller_progress.setProgress(audioPosition);
                        } else {
                            iv_audio_start.setVisibility(GONE);
                            iv_audio_pause.setVisibility(VISIBLE);
                        }

                    }
                } else {
                    // Different URL: stops any current media, takes over the service's view slot,
                    // and only starts loading the new URL when playNow is true.
                    if (!S_AudioService.getInstance().mediaIsStop()) {
                        S_AudioService.getInstance().mediaDestroy();
                    }
                    setAudioMaxTime(0);
                    audioReady();
                    S_AudioService.getInstance().setResAudio(data);
                    // The previously attached view is hidden so only one player view stays
                    // visible.
                    if (S_AudioService.getInstance().getV_djAudioView() != null) {
                        S_AudioService.getInstance().getV_djAudioView().setVisibility(GONE);
                    }
                    S_AudioService.getInstance().setV_djAudioView(this);
                    if(playNow){
                        iv_audio_start.setVisibility(GONE);
                        iv_audio_pause.setVisibility(VISIBLE);
                        S_AudioService.getInstance().setPath(url);
                    }else{
                        if(isWifi(getContext())==TYPE_MOBILE)
                            ToastUtils.showToast(getContext(), getResources().getString(R.string.video_no_wifi));
                        iv_audio_start.setVisibility(VISIBLE);
                        iv_audio_pause.setVisibility(GONE);
                        // Without playNow the path is not set; only the notification is refreshed
                        // for the new item.
                        S_AudioService.getInstance().updateNotification();
                    }
                    setVisibility(VISIBLE);
                }
            }
        }
    }
    /**
     * Needs data set and audioInitView run first, since data, cd_icon and the title view are used
     * directly.
     */
    public void initData() {

        if (!data.getImage().isEmpty()) {
            fitCenterBitMap(data.getImage(),cd_icon);
        } else if(iv_audio_close==null){
            cd_icon.setImageDrawable(getResources().getDrawable(R.drawable.biz_audio_image_failed_big));
        }else{
            cd_icon.setImageDrawable(getResources().getDrawable(R.drawable.biz_audio_image_failed_small));
        }
        if(S_AudioService.getInstance()!=null&&S_AudioService.getInstance().mediaIsStop()){
            audio_controller_progress.setProgress(0);
        }
        audio_title_tv.setText(data.getTitle());
        setVisibility(VISIBLE);
    }

    /**
     * Assumes the service is running, since getInstance() is called without a null check.
     */
    public void audioPause() {
        iv_audio_start.setVisibility(VISIBLE);
        iv_audio_pause.setVisibility(GONE);
        cd_icon.pauseAnimation();
        S_AudioService.getInstance().mediaPause();
    }

    /**
     * Shows buffering as the bar's secondary progress, measured against the same max as the play
     * position.
     */
    public void audioBuffUpdate(int percent) {
        audio_controller_progress.setSecondaryProgress(percent);
    }

    /**
     * The max uses the raw duration, and the label uses it divided by 1000, e.g. 185000 becomes
     * 185 before formatting.
     */
    public void setAudioMaxTime(int duration) {
        audio_controller_progress.setMax(duration);
        tv_audio_all_time.setText(BizUtils.videoDurationDisplay(duration / 1000).toString());
    }

    /**
     * Without a running service this falls back to audioPlay with the item's source URL and
     * playNow true, which starts the service.
     */
    public void audioResume() {
        iv_audio_start.setVisibility(GONE);
        iv_audio_pause.setVisibility(VISIBLE);
        if (S_AudioService.getInstance() == null) {
            audioPlay(data.getSourceurl(), true);
        } else {
            S_AudioService.getInstance().setResAudio(data);
            S_AudioService.getInstance().mediaStart();
         }
    }

    /**
     * Resets the controls before telling the service, so the UI is idle even when no service
     * exists.
     */
    public void audioFinish() {
        audioReady();
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().mediaStop();
        }
    }

    public void audioError() {
        audioReady();
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().mediaError();
        }
    }

    public void audioNetError() {
        audioReady();
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().mediaNetError();
        }
    }

    public void audioDestroy() {
        // Only the mediaDestroy call is guarded by the null check; the UI reset and animation
        // stops below run every time.
        if (S_AudioService.getInstance() != null)
            S_AudioService.getInstance().mediaDestroy();
             audioReady();
            cd_icon.stopAnimation();
         aniavatarDestroy();
    }
    public void aniavatarDestroy() {
        cd_icon.stopAnimation();
    }

    public void audioRecovery() {
        if (S_AudioService.getInstance() != null) {
         }
    }

    /**
     * Reports false when the service does not exist.
     */
    public boolean isPlaying() {
        return S_AudioService.getInstance() != null ? S_AudioService.getInstance().mediaIsPlaying() : false;
    }

    @Override
    public void onClick(View v) {
         if (v.getId() == R.id.iv_audio_start) {
            audioResume();
            // Hides the controller row after resuming.
            seekBarTouchAble();
        } else if (v.getId() == R.id.iv_audio_pause) {
             audioPause();
        } else if (v.getId() == R.id.iv_audio_close) {
            // Hidden before destroying so the view disappears even when no service is running.
            setVisibility(GONE);
            audioDestroy();
        } else if (v.getId() == R.id.audio_bg) {
                   }
    }

    /**
     * Copies the service's position and state into the controls, and does nothing without a
     * service.
     */
    public void syncView() {
        if (S_AudioService.getInstance() != null) {
            int audioPosition = S_AudioService.getInstance().mediaGetCurrentPosition();
            // Progress moves only while playing and past position 0, so a fresh start does not
            // overwrite the bar.
            if (isPlaying()&&audioPosition!=0) {
                audio_controller_progress.setProgress(audioPosition);
                iv_audio_start.setVisibility(GONE);
                iv_audio_pause.setVisibility(VISIBLE);
            }
            // The time label updates only while playing or paused and only when the position does
            // not exceed the duration.
            if(tv_audio_play_time!=null&&(S_AudioService.getInstance().mediaIsPlaying()||S_AudioService.getInstance().mediaIsPause())&&S_AudioService.getInstance().mediaGetDuration()>=audioPosition){
                 tv_audio_play_time.setText(BizUtils.videoDurationDisplay(audioPosition / 1000));
             }
            // Starts the cover animation while playing if it is not running, and pauses it when
            // playback is not playing and it is running.
            if (S_AudioService.getInstance().mediaIsPlaying()&&!S_AudioService.getInstance().mediaIsStop()&& !cd_icon.ismEnableAnimation()){
                cd_icon.startAnimation();
            }else if(!S_AudioService.getInstance().mediaIsPlaying()&&cd_icon.ismEnableAnimation()){
                cd_icon.pauseAnimation();
            }

        }
    }

    /**
     * Same effect as setResAudio: both only replace the item.
     */
    public void setAudioParameter( ResAudio resAudio) {
        this.data =resAudio;
    }
    public void setResAudio(ResAudio resAudio) {
        this.data =resAudio;
    }
    public ResAudio getResAudio() {
        return this.data;
    }

    private static final int ROTATE_TIME = 12000;
    private static final int ROTATE_COUNT = 1024*1024;
    /**
     * Return codes of isWifi; TYPE_ERROR covers no active network and every type other than mobile
     * and wifi.
     */
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Checks only the active network, so mobile data takes priority only when it is the active
     * connection.
     */
    public int isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
            return TYPE_ERROR;
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            return TYPE_MOBILE;
        else if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return TYPE_WIFI;
        return TYPE_ERROR;
    }

    /**
     * Needs mActivity set by audioInitView; the parameter shadows the field of the same name.
     */
    private void fitCenterBitMap(String url, final ImageView cd_icon){
        RequestManager manager = Glide.with(mActivity);
        // Loads the image as a Bitmap and caches the downloaded source on disk; on failure the
        // current image is kept.
        manager.load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        createAndSetCircleImage(bitmap,cd_icon);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                });
    }

    /**
     * Draws the bitmap centred inside a white square whose side is the audio_cd_radius dimension
     * and sets that as the icon; with a size of 0 or less nothing is set.
     */
    private void createAndSetCircleImage(Bitmap bitmap, final ImageView cd_icon) {
        int radius = getResources().getDimensionPixelSize(R.dimen.audio_cd_radius);
        if(radius >0){
            //备用背景
            Bitmap mBitmapOut = Bitmap.createBitmap(radius, radius, Bitmap.Config.RGB_565);
            Drawable resDrawable = null;
            Canvas canvas = new Canvas();
            canvas.setBitmap(mBitmapOut);
            canvas.drawColor(Color.WHITE);
            //计算需要长存图片边的比例
            float iWidth = bitmap.getWidth();
            float iHeight = bitmap.getHeight();
            // The longer side is scaled to the square's side and the shorter side is centred, e.g.
            // side 200 and a 300x600 image give 100x200 with padding 50, bounds (50,0,150,200).
            if (iHeight > iWidth) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (iWidth / iHeight * radius), radius, false);
                resDrawable = new BitmapDrawable(mActivity.getResources(), scaledBitmap);
                iWidth = resDrawable.getIntrinsicWidth();
                iHeight = resDrawable.getIntrinsicHeight();
                float padding = Math.abs(iHeight - iWidth) / 2f;
                resDrawable.setBounds((int)padding, 0, (int)(iWidth+padding), radius);
                resDrawable.draw(canvas);
            }else {
                // Square images also land here; e.g. side 200 and 800x400 give 200x100 with
                // padding 50, bounds (0,50,200,150).
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, radius, (int) (iHeight / iWidth * radius), false);
                resDrawable = new BitmapDrawable(mActivity.getResources(), scaledBitmap);
                iWidth = resDrawable.getIntrinsicWidth();
                iHeight = resDrawable.getIntrinsicHeight();
                float padding = Math.abs(iHeight - iWidth) / 2f;
                resDrawable.setBounds(0, (int)padding, radius,(int)( iHeight +padding));
                resDrawable.draw(canvas);
            }

            // The composed square bitmap is wrapped in a drawable and replaces the icon's current
            // image.
            BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), mBitmapOut);
            cd_icon.setImageDrawable(drawable);
        }

    }
}
