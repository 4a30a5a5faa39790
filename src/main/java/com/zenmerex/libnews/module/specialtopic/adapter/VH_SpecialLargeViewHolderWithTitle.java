/*
 * Binds a ResInfo into the large-image special item layout and adds a column subtitle built from
 * the ColumnEx given at construction. The base class binds the item, and this class then writes
 * the position, count and column title into tv_subtitle.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsLargeViewHolder;
import com.zenmerex.libnews.module.specialtopic.ColumnEx;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.Locale;

/**
 * 大图模式-有标题
 */
public class VH_SpecialLargeViewHolderWithTitle extends VH_NewsLargeViewHolder<ResInfo> {
    private final TextView tv_subtitle;
    /**
     * Fixed for the holder's lifetime, so every item it binds shows the same subtitle.
     */
    private final ColumnEx columnEx;

    public VH_SpecialLargeViewHolderWithTitle(ViewGroup parent, ColumnEx columnEx) {
        super(parent, R.layout.item_special_large_with_subtitle);
        this.columnEx = columnEx;
        tv_subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
        //set subtitle
        if (columnEx != null) {
            // The index is shown one-based in one colour, followed by the count and title in a
            // second colour. For example, idx 0, count 5 and title "Sports" render as "1" then "/5
            // Sports".
            String html = String.format(Locale.getDefault(), "<font color='#F44336'>%d</font><font color='#999999'>/%d    %s</font>",
                    columnEx.getIdx() + 1, columnEx.getCount(), columnEx.getTitle());
            tv_subtitle.setText(Html.fromHtml(html));
        }
        // A non-focusable, non-clickable subtitle leaves taps to the item view.
        tv_subtitle.setFocusable(false);
        tv_subtitle.setClickable(false);
    }
}
