// Stand-in for DanmakuFlameMaster's IDisplayer: the style constant and the screen density bullets are sized by.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
