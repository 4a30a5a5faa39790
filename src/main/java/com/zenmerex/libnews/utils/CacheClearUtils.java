/*
 * Measures and deletes three places: the MyDiskLruCache root folder, every entry of the app cache
 * folder except the Glide folder, and the web view cache folder. clearSDKCache and
 * getsSDKCacheSize walk the same places with the same exclusion, so the size reported beforehand
 * is what clearing targets; both do blocking file I/O.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;

import java.io.File;

/**
 * The news library's own disk caches: the MyDiskLruCache entries (cached lists, read and digg
 * marks, the danmaku switch), the WebView caches and the other files of the app's cache folder.
 * Glide's image cache ("Image" in the cache folder) is left to Glide and not counted.
 */
public class CacheClearUtils {

	/** Glide's disk cache folder (MyGlideModule). */
	private static final String GLIDE_DIR = "Image";

	/**
	 * Deletes the caches; may run on a worker thread.
	 */
	public static void clearSDKCache(Context ctx) {
		if (ctx == null) {
			return;
		}
		// The disk cache goes through MyDiskLruCache.clear so its in-memory copies are dropped
		// together with the files; deleting the folder directly would leave old bytes that read()
		// still returns.
		MyDiskLruCache.clear(ctx);
		clearChildren(ctx.getCacheDir(), GLIDE_DIR);
		clearChildren(getWebViewCacheDir(ctx), null);
	}

	/**
	 * The bytes clearSDKCache would free.
	 */
	public static long getsSDKCacheSize(Context ctx) {
		if (ctx == null) {
			return 0L;
		}
		long size = sizeOf(MyDiskLruCache.getRootDir(ctx));
		File cacheDir = ctx.getCacheDir();
		File[] children = cacheDir == null ? null : cacheDir.listFiles();
		if (children != null) {
			for (File c : children) {
				if (!GLIDE_DIR.equals(c.getName())) {
					size += sizeOf(c);
				}
			}
		}
		size += sizeOf(getWebViewCacheDir(ctx));
		return size;
	}

	/** The application cache folder the web pages use (getDir("cache")). */
	private static File getWebViewCacheDir(Context ctx) {
		// The folder is app_cache beside the files folder in the app's data directory; when it is
		// not a directory null is returned, which clearChildren and sizeOf both treat as nothing
		// to do.
		File dir = new File(ctx.getFilesDir().getParentFile(), "app_cache");
		return dir.isDirectory() ? dir : null;
	}

	private static void clearChildren(File dir, String keep) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File c : children) {
			// Only a direct child whose name equals keep is skipped; with keep null every child is
			// deleted, and the folder itself always stays.
			if (keep != null && keep.equals(c.getName())) {
				continue;
			}
			MyDiskLruCache.deleteRecursive(c);
		}
	}

	/**
	 * Sums file lengths recursively; null or a missing file counts 0, and a folder that cannot be
	 * listed adds nothing. Example: a folder with files of 10 and 20 bytes and a subfolder holding
	 * 5 gives 35.
	 */
	private static long sizeOf(File f) {
		if (f == null || !f.exists()) {
			return 0L;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0L;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				size += sizeOf(c);
			}
		}
		return size;
	}
}
