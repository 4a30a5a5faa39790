// Stand-in for the flow-layout fork's TagInfo: an id and the text shown on one tag.
package com.zhy.view.flowlayout;

public class TagInfo {
    private final String id;
    private final String text;

    public TagInfo(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
