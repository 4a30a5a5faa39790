// Stand-in for DanmakuFlameMaster's DanmakuTimer: the danmaku clock's current time, handed to Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** Danmaku time in ms at the last frame. */
    public long currMillisecond;
}
