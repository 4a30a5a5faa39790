/*
 * Plays one remote audio item in a background service and mirrors its state in an ongoing
 * foreground notification with play/pause and close buttons. A start command carrying a ResAudio
 * extra registers a call-state listener, prepares a fresh MediaPlayer unless playNow is false, and
 * restarts a one-second check. A start command without that extra tears playback down and stops
 * the service. State is kept in the isPause, isStop and isErrored flags plus the static instance
 * and url. The call-state, network, completion, error and button handlers go through the attached
 * V_DjAudioView when one is set, and through the service's own media methods otherwise.
 */
package com.zenmerex.libnews.module.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.ToastUtils;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.ResAudio;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音频播放服务
 */
public class S_AudioService extends Service {

    /**
     * Set to the running service in onCreate and handed out by getInstance; it is null until the
     * first onCreate.
     */
    private static S_AudioService s_audioService;
    /**
     * Url last given to a successful setDataSource. An empty url from setPath, mediaDestroy, or
     * mediaError/mediaNetError with a live player leave it empty.
     */
    private static String audioUrl = "";
    /**
     * Last network type seen by the per-second check. -1 matches none of the TYPE_ constants, so
     * the first tick while playing or paused always records the real type and pauses if it is
     * mobile. playNow false presets TYPE_MOBILE so that a later play on mobile data is not paused
     * by that first tick.
     */
    private int wifiState = -1;
    /**
     * Values returned by isWifi.
     */
    public static  final int TYPE_ERROR = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    /**
     * Each ACTION_ constant is appended to the package name. The toggle and close forms are what
     * the notification buttons broadcast and what ButtonBroadcastReceiver filters on; the content
     * form is the action of the article page intent.
     */
    public static final String ACTION_CONENT = "action.content";
    public static final String ACTION_TOOGLE_BUTTON = ".toogle_button";
    public static final String ACTION_CLOSE = "action.close";
    public NotificationManager mNotificationManager;
    /**
     * Replaced on every getRemoteViews call; updateNotification works on a local of the same name.
     */
    RemoteViews mRemoteViews;
    /**
     * isPause and isStop are set by the media methods, not read from the player. mediaNetError
     * sets both at once.
     */
    private boolean isPause = false;
    private boolean isStop = false;
    private boolean isHaveNotification = false;
    /**
     * Position at the last tick where playback was seen to move; each tick compares against it to
     * detect a stall.
     */
    private long lastPosition = 0;
    /**
     * Buffered position in milliseconds derived from the buffering percentage, not a percentage
     * itself.
     */
    private int audioPercent = 0;
    /**
     * Count of consecutive one-second ticks with no progress; once it passes 15, a network error
     * is reported.
     */
    private long outTime = 0;
    /**
     * Latch: while true, showMediaError does nothing. initDate clears it.
     */
    private boolean isErrored = false;    //error和超时
    private MediaPlayer mediaPlayer;
    private ResAudio resAudio;
    /**
     * When non-null, the call-state, network, completion, error and button handlers call this view
     * instead of the service's own media methods.
     */
    private V_DjAudioView v_djAudioView;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Kept so each netListen call and onDestroy can unsubscribe the earlier check.
     */
    private Subscription netSubscription;

    public void setResAudio(ResAudio resAudio) {
        this.resAudio = resAudio;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public ResAudio getResAudio() {
        return resAudio;
    }

    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    public int getWifiState() {
        return wifiState;
    }

    public void setV_djAudioView(V_DjAudioView v_djAudioView) {
        this.v_djAudioView = v_djAudioView;
    }

    public V_DjAudioView getV_djAudioView() {
        return v_djAudioView;
    }

    /**
     * 获取该Service实例
     */
    public static S_AudioService getInstance() {

        return s_audioService;
    }

    /**
     * 获取播放音频的链接
     */
    public static String getAudioUrl() {
        return audioUrl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The button receiver is registered once per service creation and unregistered in
        // onDestroy.
        initButtonReceiver();
        s_audioService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start command carrying a ResAudio sets up playback. Any other start, including a
        // null intent, goes to the teardown branch.
        if (null != intent && null != intent.getSerializableExtra("ResAudio")) {
            //监听来电状态
            telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            // The listener pauses playback on ringing or off-hook. Nothing here resumes it when
            // the call ends. It replaces the one of an earlier start command.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    if (TelephonyManager.CALL_STATE_RINGING == state || TelephonyManager.CALL_STATE_OFFHOOK == state) {//来电或接听
                        if (v_djAudioView != null) {
                            v_djAudioView.audioPause();
                        } else {
                            mediaPause();
                        }
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
            resAudio = (ResAudio) intent.getSerializableExtra("ResAudio");
            // Defaults to true. With false, the item is stored for the notification and view, but
            // no player is prepared.
            boolean playNow = intent.getBooleanExtra("playNow", true);
            if (playNow) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayerInit();
                // setPath resets the new player, sets the source and prepares asynchronously; the
                // prepared listener then starts playback and shows the notification.
                setPath(resAudio.getSourceurl());
            } else {
                wifiState = S_AudioService.TYPE_MOBILE;
            }
            // The check is restarted whether or not playback began.
            netListen();
        } else {
            // onCreate has already set the instance to this service, so this tears down this
            // service's own playback, notification and url before stopping.
            getInstance().mediaDestroy();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            getInstance().setV_djAudioView(null);
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // the process is killed.
        return START_NOT_STICKY;
    }

    //每秒检测网络切换与播放超时
    private void netListen() {
        // This ticks every second on the main thread. If no tick arrives within 3 s, timeout
        // raises onError. Both onError and onCompleted resubscribe, so once started the check
        // keeps running until the next start command replaces it or the service is destroyed.
        if (netSubscription != null) {
            netSubscription.unsubscribe();
        }
        netSubscription = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(3, TimeUnit.SECONDS)
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                        netListen();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        netListen();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        //wifi与手机切换
                        if ((mediaIsPlaying() || mediaIsPause())) {
                            // The network type is queried fresh. A change to mobile shows a toast
                            // and pauses; a change to wifi or to no network only updates
                            // wifiState.
                            if (wifiState != isWifi(getApplicationContext())) {
                                wifiState = isWifi(getApplicationContext());
                                if (wifiState == S_AudioService.TYPE_MOBILE) {
                                    ToastUtils.showToast(getBaseContext(), getResources().getString(R.string.video_no_wifi));
                                    if (v_djAudioView != null) {
                                        v_djAudioView.audioPause();
                                    } else {
                                        mediaPause();
                                    }
                                }
                            }
                        }
                        isWifi(getApplicationContext());
                        //超时检测
                        if (!mediaIsStop()) {
                            // A tick counts as stalled in two cases. Either the position has not
                            // moved since the last tick while neither paused nor stopped, or
                            // nothing is playing and no duration is known yet. Example: if the
                            // position sticks at 42000 ms, ticks 1 to 15 only count. Tick 16 makes
                            // outTime 16 > 15 and reports a network error.
                            if ((lastPosition == mediaGetCurrentPosition() && !mediaIsPause() && !mediaIsStop()) || (!mediaIsPlaying() && mediaGetDuration() == 0)) {
                                outTime++;
                                Log.e("error", "没动辣" + outTime);
                                // With no network at all, the error is reported at once without
                                // waiting for the count.
                                if (isWifi(getApplicationContext()) == S_AudioService.TYPE_ERROR) {
                                    showMediaError(getString(R.string.toast_net_error));
                                    outTime = 0;
                                    Log.e("error", "没网啦");
                                } else if (outTime > 15) {
                                    Log.e("error", "超时啦");
                                    showMediaError(getString(R.string.toast_net_error));
                                }
                            } else {
                                // Progress was seen, so the new position is remembered and the
                                // count restarts.
                                lastPosition = mediaGetCurrentPosition();
                                outTime = 0;
                                Log.e("error", "动啦");
                            }
                        } else {
                            // A stopped player is never counted as stalled.
                            outTime = 0;
                        }
                        if (v_djAudioView != null) {
                            // Runs every tick whatever the player state, so the view's display
                            // follows the player once a second.
                            v_djAudioView.syncView();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing does not call onCompleted or onError, so the check does not restart itself
        // here.
        if (netSubscription != null) {
            netSubscription.unsubscribe();
        }
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mediaDestroy();
        if (actionReceiver != null)
            unregisterReceiver(actionReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 初始音频播放器
     */
    public void mediaPlayerInit() {
        // Callers release any earlier player first. This only creates and wires a new one, which
        // stays idle until setPath gives it a source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            //缓冲更新
            audioPercent = mp.getDuration() * percent / 100;
            if (v_djAudioView != null) {
                v_djAudioView.audioBuffUpdate(audioPercent);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            //播放错误
            Log.e("mediaPlayerError", "what = " + what + "  |  extra = " + extra);
            // Every matched what or extra code reports the same failure, so one error can match
            // several branches. showMediaError's latch makes those repeated calls show only one
            // message.
            if (what == 0x105 && extra == -1003 || what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                showMediaError(getString(R.string.audio_fail));
            }
            switch (what) {
                case -10000:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                // 未知错误
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                // 服务端已经死机
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case 0x105:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                default:
            }
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:   //文件格式不支持 -1010
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:     //码流不规范 -1007
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case -1003:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case MediaPlayer.MEDIA_ERROR_SYSTEM:    //系统底层错误 -2147483648
                    showMediaError(getString(R.string.audio_fail));
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    showMediaError(getString(R.string.audio_fail));
                    break;
                default:
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        });
        mediaPlayer.setOnCompletionListener((mp) -> {
            if (v_djAudioView != null) {
                v_djAudioView.audioFinish();
            } else {
                // Without a view, completion rewinds to 0 and marks the player stopped, keeping it
                // prepared.
                mediaStop();
            }
        });
        mediaPlayer.setOnPreparedListener((mp) -> {
            // Playback starts as soon as preparation finishes, and the notification first appears
            // here.
            mp.start();
            updateNotification();
            if (v_djAudioView != null) { //初始化音频控制器
                v_djAudioView.audioResume();
                v_djAudioView.setAudioMaxTime(mediaGetDuration(mp));
            }
        });
    }

    private void cancelNotification() {
        // stopForeground(true) leaves foreground and removes the notification. The flag makes
        // later updateFlags and setPath calls skip rebuilding it.
        stopForeground(true);
        isHaveNotification = false;
    }

    /**
     * 音频播放异常
     */
    public void showMediaError(String message) {
        // Only the first error after initDate is handled. Later ones are ignored until setPath,
        // mediaStart, mediaStop, mediaSeekTo or mediaDestroy clear the latch.
        if (!isErrored) {
            outTime = 0;
            isErrored = true;
            // Any failure while offline is reported as a network error, even one raised with
            // audio_fail.
            if (isWifi(getApplicationContext()) == S_AudioService.TYPE_ERROR || message.equals(getString(R.string.toast_net_error))) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_net_error));
                if (v_djAudioView != null) {
                    v_djAudioView.audioNetError();
                } else {
                    // mediaNetError keeps the notification and marks the player paused, while
                    // mediaError removes the notification.
                    mediaNetError();
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), message);
                if (v_djAudioView != null) {
                    v_djAudioView.audioError();
                } else {
                    mediaError();
                }
            }
        }
    }

    /**
     * Rebuilds the whole notification from current state on each call and posts it through
     * startForeground, which also puts the service in the foreground the first time.
     */
    public void updateNotification() {

        RemoteViews mRemoteViews = getRemoteViews();
        resolveToggleIntent(mRemoteViews);
        resolveCloseIntent(mRemoteViews);
        PendingIntent pendingIntent = resolveContentIntent();
        buidAndNotify(mRemoteViews, pendingIntent);
        isHaveNotification = true;
    }

    private void buidAndNotify(RemoteViews mRemoteViews, PendingIntent pendingIntent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContent(mRemoteViews)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        final Notification notification = mBuilder.build();
        // Assigning rather than OR-ing replaces whatever flags build() set, leaving only the
        // ongoing flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The id is the package name's hash, the same on every call, so each post replaces the
        // notification instead of adding another.
        startForeground(getPackageName().hashCode(), notification);
    }

    private PendingIntent resolveContentIntent() {
        Intent contentIntent = new Intent();
        // Needs resAudio to be non-null, since getModel is read here. Model 22 opens the audio
        // screen by info id; any other model opens the article page with the id and the content
        // action.
        if (resAudio.getModel() != 22) {
            contentIntent.setClass(this, A_HtmlBrowserActivity.class);
            contentIntent.putExtra("id", resAudio.getId());
            // As gotoActivity does: the page reads "info" too, and an empty one makes it use the loaded article's.
            contentIntent.putExtra("info", new ResInfo());
            contentIntent.setAction(getPackageName() + ACTION_CONENT);
        } else {
            //点击通知栏打开当前活动
            contentIntent.setClass(this, A_AudioActivity.class);
            contentIntent.putExtra(A_CommentListActivity.EXTRA_INFOID, resAudio.getId());
        }

        // For model 22, or when a page for this item already exists, CLEAR_TOP with SINGLE_TOP
        // brings that existing instance forward instead of stacking a new one. Otherwise a new
        // page is opened.
        if (resAudio == null || resAudio.getModel() == 22 || LibGlobal.getInstance().getWebBrowserManager().isHaveHtmlActivity(resAudio.getId())) {
            //flag有影响
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.e("flag", "清掉原来的");
        } else {
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            Log.e("flag", "直接新建");
        }
        // A random request code makes each PendingIntent almost always distinct, so an older one
        // is not overwritten through FLAG_UPDATE_CURRENT.
        return PendingIntent
                .getActivity(this, UUID.randomUUID().hashCode(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public boolean getIsHaveNotification() {
        return isHaveNotification;
    }

    public void updateFlags() {
        // Rebuilds only when a notification is showing. This keeps the content intent's flags in
        // step with the current page state without re-posting a removed notification.
        if (isHaveNotification) {
            updateNotification();
        }
    }

    private void resolveCloseIntent(RemoteViews mRemoteViews) {
        //        关闭通知按钮
        Intent closeIntent = new Intent(getPackageName() + ACTION_CLOSE);
        // Broadcasts the package-prefixed close action, which the receiver registered in onCreate
        // picks up.
        PendingIntent contentPendingIntent = PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_close, contentPendingIntent);
    }

    private void resolveToggleIntent(RemoteViews mRemoteViews) {
        //        播放/暂停 按钮
        Intent toggleIntent = new Intent(getPackageName() + ACTION_TOOGLE_BUTTON);
        if (v_djAudioView != null) {
            // With a view attached, the icon also shows pause while a source is loading (neither
            // paused nor stopped). Without a view, it shows pause only when the player reports
            // playing.
            if (mediaIsPlaying() || (!mediaIsPause() && !mediaIsStop())) {
                mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.biz_audio_btn_pause);
            } else {
                mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.biz_audio_btn_start);
            }
        } else {
            if (mediaIsPlaying()) {
                mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.biz_audio_btn_pause);
            } else {
                mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.biz_audio_btn_start);
            }
        }
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(), toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, togglePendingIntent);
    }

    @NonNull
    private RemoteViews getRemoteViews() {
        // Fresh views on each call, so nothing from an earlier notification carries over. It needs
        // resAudio for the title.
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.n_audio_notification);
        mRemoteViews.setImageViewResource(R.id.custom_song_icon, getApplicationContext().getApplicationInfo().icon);
        mRemoteViews.setTextViewText(R.id.tv_custom_song_name, resAudio.getTitle());
        mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
        return mRemoteViews;
    }

    /**
     * 设置音频地址并准备播放
     */
    public void setPath(String url) {
        // Clears the error latch and stall count so this attempt can report its own failure.
        initDate();
        isStop = false;
        // The url must be non-null. An empty one is reported as a failure without touching the
        // player, and no notification refresh follows.
        if (url.isEmpty()) {
            showMediaError(getString(R.string.audio_fail));
            audioUrl = url;
        } else {
            try {
                if (mediaPlayer == null) {
                    mediaPlayerInit();
                }
                // A player that already has a source takes a new one only after reset.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                // audioUrl is updated only after setDataSource succeeds. A bad url leaves no
                // prepare pending and is reported as a failure.
                audioUrl = url;
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Failures from reset, setDataSource or prepareAsync all land here.
                showMediaError(getString(R.string.audio_fail));
            }
            // Only a notification that is already showing is refreshed. Otherwise it first appears
            // from the prepared listener.
            if (isHaveNotification) {
                updateNotification();
            }
        }

    }

    public boolean mediaIsPause() {
        return isPause;
    }

    public boolean mediaIsStop() {
        return isStop;
    }

    /**
     * 暂停
     */
    public void mediaPause() {
        try {
            // On a null or unprepared player, pause throws and the exception is swallowed, leaving
            // isPause and the notification unchanged.
            mediaPlayer.pause();
            isPause = true;
            updateNotification();
        } catch (Exception e) {

        }
    }

    /**
     * 停止
     */
    public void mediaStop() {
        try {
            // Rewinds rather than calling stop(), so the player stays prepared and mediaStart can
            // play from the beginning without a new prepare.
            mediaPlayer.seekTo(0);
        } catch (Exception e) {

        }
        initDate();
        isStop = true;
        updateNotification();
    }

    /**
     * Resets the error latch, the stall count and the pause flag. isStop is left to each caller.
     */
    public void initDate() {
        isErrored = false;
        outTime = 0;
        isPause = false;
    }

    /**
     * 播放
     */
    public void mediaStart() {
        initDate();
        isStop = false;
        try {
            mediaPlayer.start();
            updateNotification();
        } catch (Exception e) {
            // Runs when start fails, for example after mediaError or mediaNetError released the
            // player. The item's url is loaded again, and the prepared listener starts it.
            setPath(resAudio.getSourceurl());
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Tears down the same way as the start-command teardown branch.
        mediaDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * 停止播放
     */
    public void mediaDestroy() {
        // Full stop that clears the flags, notification, url and item. A new item must be set
        // before playback can resume.
        initDate();
        isStop = true;
        cancelNotification();
        audioUrl = "";
        resAudio = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void mediaError() {
        // Error teardown: releases the player and removes the notification, so playback needs a
        // fresh setPath. Unlike mediaDestroy, it keeps resAudio and leaves the error latch set.
        isPause = false;
        isStop = true;
        cancelNotification();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioUrl = "";
        }
        super.onDestroy();
    }

    public void mediaNetError() {
        // Network teardown: marks the player paused and stopped and releases it, but keeps the
        // notification. It is rebuilt with the play icon, since nothing is playing.
        isPause = true;
        isStop = true;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioUrl = "";
        }
        updateNotification();
    }

    public boolean mediaIsPlaying() {
        // False when there is no player or isPlaying throws in the player's current state.
        boolean isPlay = false;
        try {
            isPlay = mediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        return isPlay;
    }

    public void mediaSeekTo(int msec) {
        try {
            // Seeking also starts playback. The flags and the notification are updated even if the
            // player calls failed.
            mediaPlayer.seekTo(msec);
            mediaPlayer.start();
        } catch (Exception e) {

        }
        initDate();
        isStop = false;
        updateNotification();
    }

    public int mediaGetCurrentPosition() {
        // Returns 0 when there is no player.
        int position = 0;
        try {
            if (mediaPlayer != null) {
                position = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {

        }
        return position;
    }

    public int mediaGetDuration() {
        return mediaGetDuration(mediaPlayer);
    }

    public int mediaGetDuration(MediaPlayer mp) {
        int duration = 0;
        try {
            // Accepts only 0 to 172800000. A negative value such as the -1 reported before a
            // duration is known, a larger value, or a null player gives 0.
            if (mp.getDuration() >= 0 && mp.getDuration() <= 172800000) {
                duration = mp.getDuration();
            }
        } catch (Exception e) {

        }
        return duration;
    }

    private void closeBtnClicked() {
        // With a view, an item of any model other than 22 hides the view, and a model 22 item
        // locks its seek bar, before the view tears playback down. Without a view, the service
        // destroys playback itself.
        if (v_djAudioView != null) {
            if (resAudio.getModel() != 22) {
                v_djAudioView.setVisibility(View.GONE);
            } else {
                v_djAudioView.seekBarTouchDisable();
            }
            v_djAudioView.audioDestroy();
        } else {
            mediaDestroy();
        }
    }

    private void toogleBtnClicked() {
        // Same test as the toggle icon with a view attached: pause when playing, or when neither
        // paused nor stopped, and resume otherwise.
        if (mediaIsPlaying() || (!mediaIsPause() && !mediaIsStop())) {
            if (v_djAudioView != null) {
                v_djAudioView.audioPause();
            } else {
                mediaPause();
            }
        } else {
            if (v_djAudioView != null) {
                v_djAudioView.audioResume();
            } else {
                mediaStart();
            }
        }
        if (v_djAudioView != null) {
            v_djAudioView.seekBarTouchAble();
        }
        // The notification is rebuilt after every toggle so its icon follows the new state.
        updateNotification();
    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    public ButtonBroadcastReceiver actionReceiver;

    public void initButtonReceiver() {
        actionReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These package-prefixed actions match the broadcasts built in resolveToggleIntent and
        // resolveCloseIntent.
        intentFilter.addAction(getPackageName() + ACTION_TOOGLE_BUTTON);
        intentFilter.addAction(getPackageName() + ACTION_CLOSE);
        registerReceiver(actionReceiver, intentFilter);
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only exact matches with the package-prefixed actions are handled; any other action
            // is ignored.
            String action = intent.getAction();
            if (action.contentEquals(getPackageName() + ACTION_TOOGLE_BUTTON)) {
                //点击播放/暂停 按钮
                toogleBtnClicked();
            } else if (action.contentEquals(getPackageName() + ACTION_CLOSE)) {
                //点击“x”关闭通知
                closeBtnClicked();
            }
        }
    }

    /**
     * @return WIFI网络状态：1  移动网络状态：2  无网络：0
     */
    public int isWifi(Context context) {
        // Every branch overwrites this initial value. Any other active type, such as ethernet, and
        // the case of no active network both give TYPE_ERROR.
        int flag = S_AudioService.TYPE_WIFI;
        //判断是否连接wifi
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            flag = S_AudioService.TYPE_MOBILE;
        } else if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            flag = S_AudioService.TYPE_WIFI;
        } else {
            flag = S_AudioService.TYPE_ERROR;
        }
        return flag;
    }


}
