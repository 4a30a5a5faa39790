/*
 * Copies an input stream into a file in one call, creating missing folders, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.zenmerex.af.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes everything from in to file (its folders are made first), then closes both. True on
     * success.
     */
    public static boolean writeFile(File file, InputStream in) {
        // On null arguments nothing is opened or closed.
        if (file == null || in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result is not checked; if the folders can't be made, the FileOutputStream
                // below throws and false is returned.
                parent.mkdirs();
            }
            // An existing file is truncated and overwritten; if copying fails midway, the partly
            // written file is left in place.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream,
            // writing only the n bytes actually read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
