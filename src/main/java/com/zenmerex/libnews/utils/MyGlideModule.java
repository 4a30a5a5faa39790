/*
 * Configures Glide to keep its disk cache in the app's internal cache directory, under "Image",
 * with a 50 MiB limit.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * glide 配置
 */

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置缓存图片到 内部缓存
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "Image", 50 * 1024 * 1024));
    }

    /**
     * No custom components are registered, so Glide's defaults apply.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
