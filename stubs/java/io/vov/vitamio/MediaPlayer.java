// Stand-in for Vitamio's MediaPlayer: its constants and listener types, wrapping an android.media.MediaPlayer.
package io.vov.vitamio;

public class MediaPlayer {
    public static final int VIDEOCHROMA_RGB565 = 0;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /** Android's player has no separate cache switch. */
    public void setUseCache(boolean useCache) {
    }

    public void start() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            // not in a playable state
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // not started
        }
    }
}
