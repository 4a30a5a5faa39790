// Stand-in for DanmakuFlameMaster's DanmakuContext: the display settings a danmaku view draws with.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int style;
    private float strokeWidth;
    private boolean duplicateMerging;
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    private final Map<Integer, Boolean> overlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** With DANMAKU_STYLE_STROKEN, values[0] is the outline width in px. */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.strokeWidth = style == IDisplayer.DANMAKU_STYLE_STROKEN && values != null && values.length > 0 ? values[0] : 0f;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMerging = enabled;
        return this;
    }

    /** Above 1 a bullet takes longer to cross the view. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        this.scrollSpeedFactor = factor > 0 ? factor : 1f;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        this.scaleTextSize = scale > 0 ? scale : 1f;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlapping.clear();
        if (pairs != null) {
            overlapping.putAll(pairs);
        }
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }
}
