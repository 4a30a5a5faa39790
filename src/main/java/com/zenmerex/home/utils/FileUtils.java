/*
 * Provides static helpers that empty the external cache, measure a file tree in bytes, and format
 * a byte count for display. A caller can pass the size from getFileSizes to FormetFileSize to show
 * how much cleanExternalCache would free.
 */
package com.zenmerex.home.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the cache settings (CacheUtils); not the af FileUtils.
 */
public class FileUtils {

    /**
     * Deletes everything in the app's external cache folder, when external storage is mounted.
     */
    public static void cleanExternalCache(Context ctx) {
        if (ctx == null) {
            return;
        }
        try {
            // External storage that is not mounted is left untouched.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = ctx.getExternalCacheDir();
                // getExternalCacheDir can return null when storage is unavailable, and listFiles
                // returns null on an I/O error; both cases end with nothing deleted.
                File[] children = dir == null ? null : dir.listFiles();
                if (children != null) {
                    // Only the folder's contents are removed; the cache folder itself stays.
                    for (File c : children) {
                        deleteRecursive(c);
                    }
                }
            }
        } catch (RuntimeException e) {
            // nothing to clean
        }
    }

    /**
     * The size in bytes of f, or of everything under it.
     */
    public static long getFileSizes(File f) {
        // A null or missing file counts as 0, so a missing cache folder reports "0MB" once
        // formatted.
        if (f == null || !f.exists()) {
            return 0L;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0L;
        // listFiles returns null for an unreadable folder, which then adds nothing to the total.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += getFileSizes(c);
            }
        }
        return size;
    }

    /**
     * A readable size: "0MB", "512B", "12.30KB", "3.25MB", "1.02GB".
     */
    public static String FormetFileSize(long bytes) {
        // Zero and negative counts both show "0MB", not "0B".
        if (bytes <= 0) {
            return "0MB";
        }
        if (bytes < 1024L) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024L) {
            // Locale.US keeps '.' as the decimal point. For example 12595 bytes is 12595 / 1024 =
            // 12.2998, which prints as "12.30KB".
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024L * 1024L) {
            // For example 3407872 bytes is 3407872 / 1048576 = 3.25, which prints as "3.25MB".
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /**
     * Children are deleted first, because File.delete fails on a folder that is not empty.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        // The result of delete is ignored, so a file that cannot be deleted is silently left
        // behind.
        f.delete();
    }
}
