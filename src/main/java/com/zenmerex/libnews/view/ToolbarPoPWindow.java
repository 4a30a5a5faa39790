/*
 * Builds a PopupWindow whose content is a ListView that ItemAdapter fills from the items list. The
 * list's own click listener dismisses the popup and then forwards the click to the listener set
 * through setOnItemClickListener. destory() dismisses the popup and lets go of the listener and
 * the adapter, leaving an empty item list behind. dip2px is a static helper that SliderItem also
 * uses.
 */
package com.zenmerex.libnews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmerex.libnews.R;

import java.util.ArrayList;

/**
 * The "more" popup under the toolbar's ⋯ button: a vertical list of icon + text entries. A tap
 * reports the entry's position to the listener and closes the popup; a touch outside closes it too.
 */
public class ToolbarPoPWindow extends PopupWindow {

    private ArrayList<ItemSelect> items;
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ToolbarPoPWindow(Context context, ArrayList<ItemSelect> items) {
        super(context);
        // Null becomes an empty list so getCount always works; any other list is kept as given,
        // not copied.
        this.items = items == null ? new ArrayList<ItemSelect>() : items;
        // Inflated without a parent because the popup provides the container.
        View content = LayoutInflater.from(context).inflate(R.layout.toolbar_pop_window, null);
        listView = (ListView) content.findViewById(R.id.toolbar_pop_list);
        listView.setAdapter(new ItemAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before dismiss, so the listener set at the time of the tap is called even
                // if dismissing clears the field, as destory does.
                AdapterView.OnItemClickListener l = onItemClickListener;
                dismiss();
                if (l != null) {
                    l.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(content);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.toolbar_pop_window_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key input such as back; outside touches also close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.toolbar_pop_window_bg)));
        setAnimationStyle(R.style.PopMenuAnimation);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Closes the popup and lets go of the entries and the listener.
     */
    public void destory() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                // The anchor's window may already be gone.
            }
        }
        onItemClickListener = null;
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView = null;
        }
        // An empty list rather than null, so getCount still works if the adapter is asked again.
        items = new ArrayList<>();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5, giving 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * One entry: the text, an icon resource where 0 means no icon, and a tag this class never
     * reads.
     */
    public static class ItemSelect {
        public String text;
        @DrawableRes
        public int iconRes;
        public String tag;

        public ItemSelect(String text, @DrawableRes int iconRes, String tag) {
            this.text = text;
            this.iconRes = iconRes;
            this.tag = tag;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemSelect getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row; both fields are set again below, so nothing stale remains.
            if (view == null) {
                view = inflater.inflate(R.layout.item_toolbar_pop_window, parent, false);
            }
            ItemSelect item = getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.toolbar_pop_icon);
            TextView text = (TextView) view.findViewById(R.id.toolbar_pop_text);
            // An icon of 0 hides the image view instead of showing an empty one.
            if (item.iconRes != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.iconRes);
            } else {
                icon.setVisibility(View.GONE);
            }
            text.setText(item.text);
            return view;
        }
    }
}
