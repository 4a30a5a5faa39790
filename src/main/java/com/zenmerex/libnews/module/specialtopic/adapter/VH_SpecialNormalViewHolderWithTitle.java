/*
 * Binds a ResInfo into the normal small-image special layout and shows a column subtitle from the
 * ColumnEx passed at construction. The base class binds the item first, and then tv_subtitle is
 * made visible and filled with the one-based index, the count and the column title.
 */
package com.zenmerex.libnews.module.specialtopic.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsNormalViewHolder;
import com.zenmerex.libnews.module.specialtopic.ColumnEx;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.Locale;

/**
 * 正常模式-有标题(小图)
 */
public class VH_SpecialNormalViewHolderWithTitle extends VH_NewsNormalViewHolder<ResInfo> {
    private final TextView tv_subtitle;
    /**
     * Set once in the constructor, so all items bound by this holder share one subtitle.
     */
    private final ColumnEx columnEx;

    public VH_SpecialNormalViewHolderWithTitle(ViewGroup parent, ColumnEx columnEx) {
        super(parent, R.layout.item_special_normal_with_subtitle);
        this.columnEx = columnEx;
        tv_subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
    }

    @Override
    public void setData(ResInfo data) {
        super.setData(data);
        // Visibility is forced on at every bind, even when columnEx is null and no subtitle text
        // is set.
        tv_subtitle.setVisibility(View.VISIBLE);
        //set subtitle
        if (columnEx != null) {
            // Example: idx 2, count 4 and title "Local" render as "3" in one colour, then "/4
            // Local" in another.
            String html = String.format(Locale.getDefault(), "<font color='#F44336'>%d</font><font color='#999999'>/%d    %s</font>",
                    columnEx.getIdx() + 1, columnEx.getCount(), columnEx.getTitle());
            tv_subtitle.setText(Html.fromHtml(html));
        }
        // Keeps the subtitle from taking focus or clicks, so the whole item row receives the tap.
        tv_subtitle.setFocusable(false);
        tv_subtitle.setClickable(false);
    }
}
