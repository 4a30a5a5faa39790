/*
 * Keeps a serializable map from comment id to a ResComment that carries only that id and its digg
 * count. read() loads it from MyDiskLruCache under the DIGGCACHE folder, or starts empty when
 * nothing is stored, and BizUtils holds the single shared instance. Changes live in memory until
 * save() writes the whole object back.
 */
package com.zenmerex.libnews.utils;

import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.newsapi.domain.ResComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 顶的缓存
 */
public class DiggCacheHashList implements Serializable {
    private static final String FOlDER_DIGGCACHE = "DIGGCACHE";
    private static final String FN_DIGGCACHE = "diggcachelist";

    private final HashMap<String,ResComment> diggList = new HashMap <>();

    /**
     * Keep this value unchanged so objects written earlier still deserialize into this class.
     */
    private static final long serialVersionUID = -6486326164772353022L;

    public DiggCacheHashList() {
        super();
    }


    /**
     * A later put for the same id replaces the earlier entry.
     */
    public void put(String diggId,int number) {
        ResComment resComment=new ResComment();
        resComment.setId(diggId);
        resComment.setDigg(number);
        diggList.put(diggId,resComment);
    }

    /**
     * Returns a new list of the current entries, in the HashMap's unspecified order.
     */
    public ArrayList <ResComment> getAll(){
        ArrayList <ResComment> list=new ArrayList <>();
        Set<Map.Entry<String, ResComment>> sets = diggList.entrySet();
        for (Map.Entry<String, ResComment> entry : sets) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * The id must already be stored (check with containsKey first), since the lookup result is
     * dereferenced directly.
     */
    public int getDigg(String diggId) {
        ResComment resComment = diggList.get(diggId);
        return resComment.getDigg();
    }

    public boolean containsKey(String key) {
        return diggList.containsKey(key);
    }



    public static DiggCacheHashList read() {
        DiggCacheHashList mCacheHashList = (DiggCacheHashList) MyDiskLruCache.read(LibGlobal.getApp(),
                FOlDER_DIGGCACHE,
                FN_DIGGCACHE);
        if ( mCacheHashList == null ) {
            mCacheHashList = new DiggCacheHashList();
        }
        return mCacheHashList;
    }

    public  void save() {
        MyDiskLruCache.save(LibGlobal.getApp(),
                FOlDER_DIGGCACHE,
                FN_DIGGCACHE,
                this );
    }
}
