// Stand-in for DanmakuFlameMaster's loader factory: gives a loader that reads Bilibili danmaku XML into a DOM document.
package master.flame.danmaku.danmaku.loader.android;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** Returns null for an unknown tag. */
    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            // A new loader is made on every call here, whereas the library hands out one shared
            // Bili loader instance.
            return new BiliLoader();
        }
        // Any tag but bili gives null here, whereas the library also returns a loader for acfun.
        return null;
    }

    private static final class BiliLoader implements ILoader {
        private Document document;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (Exception e) {
                document = null;
                throw new IllegalDataException("bad danmaku XML", e);
            }
        }

        @Override
        public IDataSource<?> getDataSource() {
            final Document doc = document;
            return () -> doc;
        }
    }
}
