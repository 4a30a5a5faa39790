// Stand-in for the flow-layout fork's TagFlowLayoutUtils: fills a TagFlowLayout with one clickable rounded tag per string.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagFlowLayoutUtils {
    /** Number of rows kept when trimming is on. */
    private static final int MAX_LINES = 2;

    public interface WrapperListener {
        boolean onTagClick(View view, int position, TagFlowLayout parent);
    }

    private final Context context;
    private final TagFlowLayout layout;
    private final String[] tags;
    private WrapperListener listener;
    private boolean trimToMaxLine;

    public TagFlowLayoutUtils(Context context, TagFlowLayout layout, String[] tags) {
        this.context = context;
        this.layout = layout;
        this.tags = tags == null ? new String[0] : tags.clone();
    }

    public void setWrapperListener(WrapperListener listener) {
        this.listener = listener;
    }

    public void setTrimeToMaxLine(boolean trim) {
        this.trimToMaxLine = trim;
    }

    /** Replaces the layout's children with one tag view per string, in order. */
    public void burn() {
        layout.removeAllViews();
        layout.setMaxLines(trimToMaxLine ? MAX_LINES : 0);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.length; i++) {
            final int position = i;
            TextView tag = new TextView(context);
            tag.setText(tags[i]);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setTextColor(0xFF444444);
            tag.setSingleLine(true);
            tag.setEllipsize(TextUtils.TruncateAt.END);
            tag.setBackground(background(density));
            tag.setPadding(Math.round(12 * density), Math.round(5 * density),
                    Math.round(12 * density), Math.round(5 * density));
            tag.setClickable(true);
            tag.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagClick(v, position, layout);
                }
            });
            layout.addView(tag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static StateListDrawable background(float density) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, rounded(0xFFDDDDDD, density));
        states.addState(new int[0], rounded(0xFFF4F4F4, density));
        return states;
    }

    private static GradientDrawable rounded(int fill, float density) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(14 * density);
        shape.setColor(fill);
        shape.setStroke(Math.max(1, Math.round(density)), 0xFFCCCCCC);
        return shape;
    }
}
