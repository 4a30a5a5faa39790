// Stand-in for Vitamio's VideoView: a SurfaceView that hands playback to android.media.MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * States as Vitamio numbers them: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed. The player is prepared as soon as a path is set; the surface is attached whenever
 * it exists. A seek is reported as buffering (701, then 702 when done), as Vitamio does on streams.
 * Layout 4 fits the video inside the space given, keeping its aspect ratio.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private static final int LAYOUT_ORIGIN = 0;
    private static final int LAYOUT_STRETCH = 2;
    private static final int LAYOUT_ZOOM = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer player;
    private MediaPlayer wrapper;
    private int state = STATE_IDLE;
    private long pendingSeek = -1;
    private boolean surfaceReady;
    private int videoWidth;
    private int videoHeight;
    private int layoutMode = 4;
    private float aspectRatio;

    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoChroma(int chroma) {
        getHolder().setFormat(chroma == MediaPlayer.VIDEOCHROMA_RGB565 ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    /** A source that cannot be opened is reported through the error listener, on the main thread. */
    public void setVideoPath(String path) {
        releasePlayer();
        pendingSeek = -1;
        videoWidth = 0;
        videoHeight = 0;
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        player = mp;
        wrapper = new MediaPlayer(mp);
        mp.setOnPreparedListener(p -> {
            if (p != player) {
                return;
            }
            state = STATE_PREPARED;
            videoWidth = p.getVideoWidth();
            videoHeight = p.getVideoHeight();
            if (pendingSeek >= 0) {
                p.seekTo((int) pendingSeek);
                pendingSeek = -1;
            }
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(wrapper);
            }
            if (p == player && isPlaying()) {
                state = STATE_PLAYING;
            }
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            if (w != videoWidth || h != videoHeight) {
                videoWidth = w;
                videoHeight = h;
                requestLayout();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p != player) {
                return;
            }
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(wrapper);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p != player) {
                return true;
            }
            state = STATE_ERROR;
            return onErrorListener == null || onErrorListener.onError(wrapper, what, extra);
        });
        mp.setOnInfoListener((p, what, extra) ->
                p == player && onInfoListener != null && onInfoListener.onInfo(wrapper, what, extra));
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (p == player && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(wrapper, percent);
            }
        });
        try {
            mp.setDataSource(getContext(), Uri.parse(path));
            if (surfaceReady) {
                mp.setDisplay(getHolder());
            }
            mp.setScreenOnWhilePlaying(true);
            state = STATE_PREPARING;
            mp.prepareAsync();
        } catch (Exception e) {
            state = STATE_ERROR;
            final MediaPlayer failed = wrapper;
            mainHandler.post(() -> {
                if (failed == wrapper && onErrorListener != null) {
                    onErrorListener.onError(failed, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private boolean inPlaybackState() {
        return player != null && (state == STATE_PREPARED || state == STATE_PLAYING
                || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    public boolean isPlaying() {
        try {
            return inPlaybackState() && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getCurrentState() {
        if (state == STATE_PREPARED && isPlaying()) {
            state = STATE_PLAYING;
        }
        return state;
    }

    public void start() {
        if (inPlaybackState()) {
            try {
                player.start();
                state = STATE_PLAYING;
            } catch (IllegalStateException e) {
                // stopped players cannot restart
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            try {
                player.pause();
                state = STATE_PAUSED;
            } catch (IllegalStateException e) {
                // nothing to pause
            }
        }
    }

    public void seekTo(long ms) {
        if (inPlaybackState()) {
            try {
                final MediaPlayer seeking = wrapper;
                player.setOnSeekCompleteListener(p -> {
                    if (p == player && onInfoListener != null) {
                        onInfoListener.onInfo(seeking, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                    }
                });
                if (onInfoListener != null) {
                    onInfoListener.onInfo(seeking, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                }
                player.seekTo((int) ms);
            } catch (IllegalStateException e) {
                // ignored
            }
        } else {
            pendingSeek = ms;
        }
    }

    public long getCurrentPosition() {
        try {
            return inPlaybackState() ? player.getCurrentPosition() : 0L;
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    /** -1 while unknown (not prepared, or a live stream). */
    public long getDuration() {
        try {
            return inPlaybackState() ? player.getDuration() : -1L;
        } catch (IllegalStateException e) {
            return -1L;
        }
    }

    public void stopPlayback() {
        releasePlayer();
        state = STATE_IDLE;
    }

    private void releasePlayer() {
        android.media.MediaPlayer mp = player;
        player = null;
        wrapper = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mp.release();
        }
    }

    /** 0 original size, 1 fit, 2 stretch, 3 zoom to fill, 4 fit the parent; aspectRatio 0 = the video's own. */
    public void setVideoLayout(int layout, float aspectRatio) {
        if (layout != layoutMode || aspectRatio != this.aspectRatio) {
            layoutMode = layout;
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        float ratio = aspectRatio > 0 ? aspectRatio
                : (videoWidth > 0 && videoHeight > 0 ? videoWidth / (float) videoHeight : 0f);
        if (ratio > 0 && width > 0 && height > 0 && layoutMode != LAYOUT_STRETCH) {
            if (layoutMode == LAYOUT_ORIGIN && videoWidth > 0) {
                width = Math.min(width, videoWidth);
                height = Math.min(height, videoHeight);
            } else {
                boolean wider = width / (float) height > ratio;
                boolean fill = layoutMode == LAYOUT_ZOOM;
                if (wider != fill) {
                    width = Math.round(height * ratio);
                } else {
                    height = Math.round(width / ratio);
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (IllegalStateException e) {
                // released meanwhile
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only detaches the display and keeps the player, whereas Vitamio's VideoView
        // releases the player when its surface is destroyed.
        surfaceReady = false;
        if (player != null) {
            try {
                player.setDisplay(null);
            } catch (IllegalStateException e) {
                // released meanwhile
            }
        }
    }
}
