/*
 * Turns a picture Uri into a square avatar bitmap that reaches the fragment through
 * onActivityResult. cropPicture first tries the system crop screen with a shareable Uri. When no
 * crop screen resolves or starting it throws, it falls back to cropCenterSquare on the main
 * thread. Both paths deliver a 200x200 bitmap under REQUEST_CROP in the "data" extra, so the
 * fragment handles a single result form.
 */
package com.zenmerex.home.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Crops a picture to the square avatar. The system crop screen is used when there is one; its
 * result (request code 2, the bitmap in the "data" extra) goes to the fragment. Without a crop
 * screen the picture is cut to the middle square here and handed to the fragment's
 * onActivityResult in the same form.
 */
public class ImageSelectUtils {

    /** The request code the fragment reads the crop result under. */
    public static final int REQUEST_CROP = 2;
    /** Side of the cropped avatar, px. */
    public static final int OUTPUT_SIZE = 200;

    /**
     * Created lazily by getInstance; it holds no state, so the single instance is shared freely.
     */
    private static ImageSelectUtils instance;

    private ImageSelectUtils() {
    }

    public static synchronized ImageSelectUtils getInstance() {
        if (instance == null) {
            instance = new ImageSelectUtils();
        }
        return instance;
    }

    public void cropPicture(final Fragment fragment, final Uri source) {
        // A fragment that is not attached has no context; in that case nothing happens and no
        // result ever arrives.
        if (fragment == null || source == null || fragment.getContext() == null) {
            return;
        }
        final Context ctx = fragment.getContext();
        Uri shareUri = toShareableUri(ctx, source);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shareUri, "image/*");
        // Requests a 1:1 crop scaled to OUTPUT_SIZE on each side, returned inline as a bitmap
        // ("return-data") rather than written to a file.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        // Lets the crop screen read a content Uri that belongs to this app, such as one from the
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // resolveActivity returns null when no app handles the crop action, which leads to the
            // fallback below.
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                fragment.startActivityForResult(intent, REQUEST_CROP);
                return;
            }
        } catch (RuntimeException e) {
            // no crop screen, or the file Uri can't leave the app: crop here
        }
        // Posted, not run directly, so the result arrives after cropPicture returns, as a real
        // activity result would. The decode then runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the posted work runs; the result is
                // dropped in that case.
                if (!fragment.isAdded()) {
                    return;
                }
                Bitmap bitmap = cropCenterSquare(ctx, source, OUTPUT_SIZE);
                // An unreadable picture produces no result at all, so the fragment gets no
                // callback.
                if (bitmap == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("data", bitmap);
                fragment.onActivityResult(REQUEST_CROP, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * A file Uri goes through the app's FileProvider when the manifest declares one (API 24+ may
     * not hand file Uris to other apps).
     */
    private static Uri toShareableUri(Context ctx, Uri source) {
        // Only file Uris on Android 7.0 (N) or later are rewritten; content Uris and older
        // releases pass through unchanged.
        if (!ContentResolver.SCHEME_FILE.equals(source.getScheme()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return source;
        }
        // Expects a provider declared under the package name plus ".fileprovider"; without one the
        // file Uri is returned as it is.
        String authority = ctx.getPackageName() + ".fileprovider";
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm.resolveContentProvider(authority, 0) != null) {
                return FileProvider.getUriForFile(ctx, authority, new File(source.getPath()));
            }
        } catch (RuntimeException e) {
            // fall through
        }
        return source;
    }

    /**
     * The middle square of the picture, scaled to size x size; null when it can't be read.
     */
    static Bitmap cropCenterSquare(Context ctx, Uri uri, int size) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass only reads the size, so the full picture is not held in memory.
            bounds.inJustDecodeBounds = true;
            decode(ctx, uri, bounds);
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            if (w <= 0 || h <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles the sample while the short side stays at least size after halving. For
            // example, 4000x3000 with size 200 stops at 8 (3000/16 = 187 < 200), which decodes
            // about 500x375.
            while (Math.min(w, h) / (sample * 2) >= size) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap full = decode(ctx, uri, opts);
            if (full == null) {
                return null;
            }
            // The short side of the decoded picture becomes the square; in the 500x375 example
            // that is 375, cut at x = 62, y = 0.
            int side = Math.min(full.getWidth(), full.getHeight());
            Bitmap square = Bitmap.createBitmap(full, (full.getWidth() - side) / 2, (full.getHeight() - side) / 2, side, side);
            Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
            // createBitmap and createScaledBitmap can hand back their source when nothing changes,
            // so a bitmap is recycled only if it is not the one being returned.
            if (square != scaled && square != full) {
                square.recycle();
            }
            if (full != scaled) {
                full.recycle();
            }
            return scaled;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(Context ctx, Uri uri, BitmapFactory.Options opts) throws Exception {
        // A Uri without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath(), opts);
        }
        // openInputStream can return null, which is reported as an unreadable picture.
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
