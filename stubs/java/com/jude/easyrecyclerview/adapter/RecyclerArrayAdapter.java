// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview, not served): list data, header views, a load-more / no-more / error footer and item clicks.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of T. Adapter positions are: the headers, then the data, then (once a
 * footer view was set) one footer. The footer is a FrameLayout holding three containers, one
 * each for the "more", "no more" and "error" views; {@link #setMore}, {@link #setNoMore} and
 * {@link #setError} return those containers.
 * <p>
 * Footer states: initial (nothing shown), more (shown; when it is bound the load-more listener
 * runs, once until the next change), no more, error. addAll with items shows "more" (if set),
 * addAll with nothing shows "no more", clear resets to initial; stopMore, pauseMore and
 * resumeMore switch to no more, error and more (resumeMore also loads at once).
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    private static final int STATUS_INITIAL = 0;
    private static final int STATUS_MORE = 1;
    private static final int STATUS_NOMORE = 2;
    private static final int STATUS_ERROR = 3;

    private final List<T> mObjects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mItemClickListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout footer;
    private FrameLayout moreContainer;
    private FrameLayout noMoreContainer;
    private FrameLayout errorContainer;
    private boolean hasMore;
    private boolean hasNoMore;
    private boolean hasError;
    private OnLoadMoreListener moreListener;
    private int status = STATUS_INITIAL;
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
    }

    // ---------------------------------------------------------------- data

    public void addAll(Collection<? extends T> collection) {
        int n = 0;
        if (collection != null) {
            mObjects.addAll(collection);
            n = collection.size();
        }
        onDataAdded(n);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        status = STATUS_INITIAL;
        loadingMore = false;
        updateFooter();
        notifyDataSetChanged();
    }

    /**
     * The number of data items (headers and footer not counted).
     */
    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * A copy of the data; changing it leaves the adapter as it is.
     */
    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    // ---------------------------------------------------------------- headers

    public void addHeader(ItemView view) {
        if (view == null) {
            throw new NullPointerException("ItemView can't be null");
        }
        headers.add(view);
        notifyDataSetChanged();
    }

    public void removeAllHeader() {
        if (!headers.isEmpty()) {
            headers.clear();
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    // ---------------------------------------------------------------- footer

    public View setMore(int layoutRes, OnLoadMoreListener listener) {
        ensureFooter();
        return setMore(LayoutInflater.from(footerContext()).inflate(layoutRes, moreContainer, false), listener);
    }

    public View setMore(View view, OnLoadMoreListener listener) {
        ensureFooter();
        put(moreContainer, view);
        moreListener = listener;
        hasMore = true;
        footerChanged();
        return moreContainer;
    }

    public View setNoMore(int layoutRes) {
        ensureFooter();
        return setNoMore(LayoutInflater.from(footerContext()).inflate(layoutRes, noMoreContainer, false));
    }

    public View setNoMore(View view) {
        ensureFooter();
        put(noMoreContainer, view);
        hasNoMore = true;
        footerChanged();
        return noMoreContainer;
    }

    public View setError(int layoutRes) {
        ensureFooter();
        return setError(LayoutInflater.from(footerContext()).inflate(layoutRes, errorContainer, false));
    }

    public View setError(View view) {
        ensureFooter();
        put(errorContainer, view);
        hasError = true;
        footerChanged();
        return errorContainer;
    }

    /**
     * No more pages: shows the "no more" footer.
     */
    public void stopMore() {
        if (footer == null) {
            return;
        }
        status = STATUS_NOMORE;
        loadingMore = false;
        updateFooter();
    }

    /**
     * Loading a page failed: shows the error footer (and loads nothing more until resumed).
     */
    public void pauseMore() {
        if (footer == null) {
            return;
        }
        status = STATUS_ERROR;
        loadingMore = false;
        updateFooter();
    }

    /**
     * Shows the "more" footer again and loads the next page.
     */
    public void resumeMore() {
        if (footer == null) {
            return;
        }
        status = STATUS_MORE;
        loadingMore = false;
        updateFooter();
        triggerLoadMore();
    }

    private Context footerContext() {
        if (mContext == null) {
            throw new IllegalStateException("RecyclerArrayAdapter has no Context yet");
        }
        return mContext;
    }

    private void ensureFooter() {
        if (footer != null) {
            return;
        }
        Context ctx = footerContext();
        footer = new FrameLayout(ctx);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreContainer = newContainer(ctx);
        noMoreContainer = newContainer(ctx);
        errorContainer = newContainer(ctx);
        footer.addView(moreContainer);
        footer.addView(noMoreContainer);
        footer.addView(errorContainer);
        notifyDataSetChanged();
    }

    private static FrameLayout newContainer(Context ctx) {
        FrameLayout c = new FooterContainer(ctx);
        c.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        c.setVisibility(View.GONE);
        return c;
    }

    private static void put(FrameLayout container, View view) {
        container.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    /**
     * A footer view was (re)set: show it if its state is the current one.
     */
    private void footerChanged() {
        updateFooter();
    }

    private void onDataAdded(int length) {
        if (footer == null) {
            return;
        }
        if (hasMore) {
            if (length == 0) {
                if (status == STATUS_INITIAL || status == STATUS_MORE) {
                    status = STATUS_NOMORE;
                }
            } else {
                status = STATUS_MORE;
                loadingMore = false;
            }
        } else if (hasNoMore) {
            status = STATUS_NOMORE;
        }
        updateFooter();
    }

    private void updateFooter() {
        if (footer == null) {
            return;
        }
        moreContainer.setVisibility(status == STATUS_MORE && hasMore ? View.VISIBLE : View.GONE);
        noMoreContainer.setVisibility(status == STATUS_NOMORE && hasNoMore ? View.VISIBLE : View.GONE);
        errorContainer.setVisibility(status == STATUS_ERROR && hasError ? View.VISIBLE : View.GONE);
    }

    private void triggerLoadMore() {
        if (status != STATUS_MORE || loadingMore || moreListener == null) {
            return;
        }
        loadingMore = true;
        // posted: the footer is usually bound while the RecyclerView lays out, where the listener
        // must not change the adapter
        handler.post(() -> {
            if (status == STATUS_MORE && moreListener != null) {
                moreListener.onLoadMore();
            } else {
                loadingMore = false;
            }
        });
    }

    // ---------------------------------------------------------------- clicks

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + (footer != null ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).hashCode();
        }
        int data = position - headers.size();
        if (data >= mObjects.size()) {
            return TYPE_FOOTER;
        }
        return getViewType(data);
    }

    /**
     * The view type of the data item at position (headers not counted).
     */
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (ItemView header : headers) {
            if (header.hashCode() == viewType) {
                return new PlainViewHolder(header.onCreateView(parent));
            }
        }
        if (viewType == TYPE_FOOTER && footer != null) {
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new PlainViewHolder(footer);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(pos - headers.size());
                }
            }
        });
        return holder;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int data = position - headers.size();
        if (data >= mObjects.size()) {
            if (status == STATUS_MORE && hasMore) {
                triggerLoadMore();
            }
            return;
        }
        OnBindViewHolder(holder, data);
    }

    /**
     * Binds the data item at position (headers not counted) with holder.setData.
     */
    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    /**
     * A footer container: once it has a click listener, it takes the taps itself, even when its
     * content is clickable.
     */
    private static class FooterContainer extends FrameLayout {
        FooterContainer(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return hasOnClickListeners() || super.onInterceptTouchEvent(ev);
        }
    }

    private static class PlainViewHolder extends BaseViewHolder<Object> {
        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
