// Stand-in for DanmakuFlameMaster's IDanmakuView: what a bullet-comment view offers its host.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void setCallback(DrawHandler.Callback callback);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    void pause();

    void resume();

    void seekTo(Long ms);

    long getCurrentTime();

    void show();

    void hide();

    void addDanmaku(BaseDanmaku item);

    void release();
}
