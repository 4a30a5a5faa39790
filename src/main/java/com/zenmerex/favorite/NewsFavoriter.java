/*
 * Keeps the favorites as one JSON array in a private preferences file and serves the news
 * library's favorite interface from it. Every call loads and parses the whole list, changes it and
 * writes it back, all under this object's lock, so two calls can't lose each other's changes. read
 * returns a fresh copy sorted newest first. remove deletes entries without posting the event that
 * collect posts.
 */
package com.zenmerex.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmerex.libnews.base.IDoFavorite;
import com.zenmerex.libnews.base.IFavoriteCallback;
import com.zenmerex.libnews.utils.RxBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The favorites, kept on the device as a JSON list in private preferences (not per user).
 * collect() toggles: an article already favorited is removed (and E_RemoveFavorite is posted so
 * the favorites list reloads), any other is added.
 */
public class NewsFavoriter implements IDoFavorite {

    private static final String PREFS_NAME = "news_favorites";
    private static final String KEY_LIST = "list";

    /**
     * Holds the application context when there is one, so an activity passed in is not kept alive
     * by this object.
     */
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds ResFavorited objects
     * rather than maps.
     */
    private final Type listType = new TypeToken<ArrayList<ResFavorited>>() {
    }.getType();

    public NewsFavoriter(Context ctx) {
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    @Override
    public synchronized boolean hasFavorited(String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return false;
        }
        // Parses the stored list on every call, so the cost grows with the number of favorites.
        return indexOf(load(), articleId) >= 0;
    }

    /**
     * The callers pass (id, title, date "yyyy-MM-dd", model, image url, timestamp
     * "yyyyMMddHHmmss", callback): the third to sixth parameters, which IDoFavorite calls
     * thumbnail, summary, content and link, are named here for what they carry.
     */
    @Override
    public void collect(String articleId, String title, String reltime, String model, String pic,
                        String timestamp, IFavoriteCallback callback) {
        boolean favorited;
        boolean removed = false;
        // Only the read-modify-write is locked; the callback and the event below run after the
        // list is stored, so a listener that reads the favorites sees the new state.
        synchronized (this) {
            if (TextUtils.isEmpty(articleId)) {
                // An empty id is reported as not favorited and nothing is stored.
                favorited = false;
            } else {
                ArrayList<ResFavorited> list = load();
                int idx = indexOf(list, articleId);
                if (idx >= 0) {
                    // Only the first entry with this id is removed; remove(String) drops every
                    // match.
                    list.remove(idx);
                    favorited = false;
                    removed = true;
                } else {
                    // Null strings are stored as "", and the model text is parsed to an int, 0
                    // when it isn't a number.
                    list.add(new ResFavorited(articleId, title == null ? "" : title, parseModel(model),
                            pic == null ? "" : pic, reltime == null ? "" : reltime,
                            timestamp == null ? "" : timestamp));
                    favorited = true;
                }
                store(list);
            }
        }
        if (callback != null) {
            callback.onFavoriteComplete(articleId, favorited);
        }
        if (removed) {
            // Posted only when this call removed an entry, never when it added one.
            RxBus.getDefault().post(new E_RemoveFavorite(articleId));
        }
    }

    /**
     * All favorites, the newest first.
     */
    public synchronized ArrayList<ResFavorited> read() {
        ArrayList<ResFavorited> list = load();
        // newest first; the list is kept in the order of adding, so equal stamps keep the later one first
        Collections.reverse(list);
        Collections.sort(list, new Comparator<ResFavorited>() {
            @Override
            public int compare(ResFavorited a, ResFavorited b) {
                String ta = a.getTimestamp() == null ? "" : a.getTimestamp();
                String tb = b.getTimestamp() == null ? "" : b.getTimestamp();
                // Descending string order; fixed-width digit stamps compare in the same order as
                // the times they encode, and a missing stamp, "", sorts last.
                return tb.compareTo(ta);
            }
        });
        // A new list built by load, so callers may change it without touching the stored
        // favorites.
        return list;
    }

    /**
     * Removes the favorite of infoid (no event: the favorites screen reloads by itself).
     */
    public synchronized void remove(String infoid) {
        if (TextUtils.isEmpty(infoid)) {
            return;
        }
        ArrayList<ResFavorited> list = load();
        boolean changed = false;
        for (Iterator<ResFavorited> it = list.iterator(); it.hasNext(); ) {
            if (infoid.equals(it.next().getInfoid())) {
                it.remove();
                changed = true;
            }
        }
        // Writes only when something was removed, so an unknown id costs no disk write.
        if (changed) {
            store(list);
        }
    }

    /**
     * infoid must be non-null, and callers check it for emptiness first; returns the index of the
     * first match or -1.
     */
    private static int indexOf(ArrayList<ResFavorited> list, String infoid) {
        for (int i = 0; i < list.size(); i++) {
            if (infoid.equals(list.get(i).getInfoid())) {
                return i;
            }
        }
        return -1;
    }

    private static int parseModel(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Surrounding spaces are allowed: " 13 " gives 13, while "abc" gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private ArrayList<ResFavorited> load() {
        String json = prefs().getString(KEY_LIST, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // Gson reports malformed JSON with a RuntimeException, which the catch below handles.
            ArrayList<ResFavorited> list = gson.fromJson(json, listType);
            if (list == null) {
                return new ArrayList<>();
            }
            for (Iterator<ResFavorited> it = list.iterator(); it.hasNext(); ) {
                ResFavorited f = it.next();
                // Null entries and entries without an id are dropped, so no caller ever sees them,
                // and the next store writes the list without them.
                if (f == null || TextUtils.isEmpty(f.getInfoid())) {
                    it.remove();
                }
            }
            return list;
        } catch (RuntimeException e) {
            // Unreadable data reads as no favorites, and the next store overwrites it.
            return new ArrayList<>();
        }
    }

    private void store(ArrayList<ResFavorited> list) {
        // commit() writes synchronously on the calling thread, inside the caller's lock, so the
        // next load sees the change.
        prefs().edit().putString(KEY_LIST, gson.toJson(list, listType)).commit();
    }
}
