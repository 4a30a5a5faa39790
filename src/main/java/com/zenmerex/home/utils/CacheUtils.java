/*
 * Clears and measures the app's cache storage: the SDK cache, the external cache directory and,
 * when clearing, Glide's disk cache.
 */
package com.zenmerex.home.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.zenmerex.libnews.utils.CacheClearUtils;

import java.io.File;

public class CacheUtils {

    /**
     * 清理SDK缓存、外部缓存和图片磁盘缓存
     */
    public static void clearCache(Context context) {

        // Glide only allows clearDiskCache off the main thread, so this method must be called from
        // a background thread.
        CacheClearUtils.clearSDKCache(context);
        FileUtils.cleanExternalCache(context);

        //清理缓存
        Glide.get(context)
                .clearDiskCache();

    }

    /**
     * 获取SDK外部空间的总缓存大小
     */
    public static String getCacheSize(Context context) {


        // Starts from the SDK cache size; the external cache is added only when storage is mounted
        // and the directory exists, and any exception leaves just the SDK size.
        long fileSize = CacheClearUtils.getsSDKCacheSize(context);
            try {
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        fileSize += FileUtils.getFileSizes(externalCacheDir);
                    }
                    }
            } catch (Exception e) {
            }

        return FileUtils.FormetFileSize(fileSize);
    }
}
