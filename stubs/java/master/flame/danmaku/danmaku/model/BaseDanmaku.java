// Stand-in for DanmakuFlameMaster's BaseDanmaku: one bullet comment (text, time in ms, size, colour).
package master.flame.danmaku.danmaku.model;

import android.graphics.Color;

/**
 * This class is concrete and built straight from a type here, whereas the library's BaseDanmaku is
 * abstract and made through DanmakuFactory.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** When the bullet enters, in ms of danmaku time. */
    public long time;
    /** In px; 0 means the view's default. */
    public float textSize;
    public int textColor = Color.WHITE;

    private final int type;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
