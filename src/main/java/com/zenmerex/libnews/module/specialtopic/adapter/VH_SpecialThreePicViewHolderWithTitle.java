/*
 * Binds a ResInfo into the three-image special layout and adds a column subtitle from the ColumnEx
 * supplied at construction. After the base class binds the item, the one-based index, count and
 * column title are written into tv_subtitle.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsThreePicViewHolder;
import com.zenmerex.libnews.module.specialtopic.ColumnEx;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.Locale;

/**
 * 图文模式-三图-有标题
 */
public class VH_SpecialThreePicViewHolderWithTitle extends VH_NewsThreePicViewHolder<ResInfo> {
    private final TextView tv_subtitle;
    /**
     * Held for the holder's lifetime, so every item bound here gets the same subtitle.
     */
    private final ColumnEx columnEx;

    public VH_SpecialThreePicViewHolderWithTitle(ViewGroup parent, ColumnEx columnEx) {
        super(parent, R.layout.item_special_three_image_with_subtitle);
        this.columnEx = columnEx;
        tv_subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
        //set subtitle
        if (columnEx != null) {
            // Example: idx 0, count 3 and title "Photos" render as "1" in one colour, then "/3
            // Photos" in another.
            String html = String.format(Locale.getDefault(), "<font color='#F44336'>%d</font><font color='#999999'>/%d    %s</font>",
                    columnEx.getIdx() + 1, columnEx.getCount(), columnEx.getTitle());
            tv_subtitle.setText(Html.fromHtml(html));
        }
        // The subtitle neither takes focus nor consumes clicks, which leaves them to the item
        // view.
        tv_subtitle.setFocusable(false);
        tv_subtitle.setClickable(false);
    }
}
