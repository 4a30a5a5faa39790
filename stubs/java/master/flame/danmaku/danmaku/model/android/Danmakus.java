// Stand-in for DanmakuFlameMaster's Danmakus: a list of bullets kept in time order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus implements Iterable<BaseDanmaku> {
    private final List<BaseDanmaku> items = new ArrayList<>();

    public Danmakus() {
    }

    /** Inserts after any bullet with the same or an earlier time. */
    public void addItem(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        int i = items.size();
        while (i > 0 && items.get(i - 1).time > item.time) {
            i--;
        }
        items.add(i, item);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }
}
