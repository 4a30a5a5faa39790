// Stand-in for DanmakuFlameMaster's Bilibili parser: reads <d p="sec,type,size,colour,...">text</d> elements into bullets.
package master.flame.danmaku.danmaku.parser.android;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    public BiliDanmukuParser() {
    }

    /** Skips any element whose p attribute has fewer than four fields or bad numbers. */
    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof Document)) {
            return result;
        }
        float density = getDisplayer().getDensity();
        NodeList nodes = ((Document) data).getElementsByTagName("d");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element d = (Element) nodes.item(i);
            String[] p = d.getAttribute("p").split(",");
            if (p.length < 4) {
                continue;
            }
            try {
                long time = (long) (Float.parseFloat(p[0].trim()) * 1000);
                int type = Integer.parseInt(p[1].trim());
                float size = Float.parseFloat(p[2].trim());
                int color = (int) (Long.parseLong(p[3].trim()) | 0xFF000000L);
                BaseDanmaku item = new BaseDanmaku(type);
                item.time = time;
                item.textSize = size * (density - 0.6f);
                item.textColor = color;
                item.text = d.getTextContent();
                result.addItem(item);
            } catch (NumberFormatException e) {
                // a malformed bullet is left out
            }
        }
        return result;
    }
}
