/*
 * Keeps a serializable map from article id to a time string to record which items were read.
 * read() loads it from MyDiskLruCache under READCACHE, or starts empty when nothing is stored.
 * save() writes the whole map back, and callers use containsKey to check read state.
 */
package com.zenmerex.libnews.utils;

import com.zenmerex.libnews.LibGlobal;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 最近阅读cache
 */
public class ReadCacheHashList implements Serializable {
    private static final String FOlDER_READCACHE = "READCACHE";
    private static final String FN_READCACHE = "readcachelist";

    private final HashMap <String,String> readList = new HashMap <>();

    private static final long serialVersionUID = -8016152302838437597L;

    public ReadCacheHashList() {
        super();
    }


    /**
     * Overwrites any earlier time stored for the same id; the change stays in memory until save()
     * runs.
     */
    public void putInformation(String id,String time) {
        readList.put(id,time);
    }

    public boolean containsKey(String key) {
        return readList.containsKey(key);
    }


    public static ReadCacheHashList read() {
        ReadCacheHashList mCacheHashList = (ReadCacheHashList) MyDiskLruCache.read(LibGlobal.getApp(),
                FOlDER_READCACHE,
                FN_READCACHE);
        if ( mCacheHashList == null ) {
            mCacheHashList = new ReadCacheHashList();
        }
        return mCacheHashList;
    }

    public  void save() {
        MyDiskLruCache.save(LibGlobal.getApp(),
                FOlDER_READCACHE,
                FN_READCACHE,
                this );
    }
}
