/*
 * Runs the update flow on the main thread. versionCheck drops offers that are missing, not newer
 * or already shown, and showUpdateDialog builds the dialog. download streams the package on a
 * background thread into a .part file, and install hands the finished file to the package
 * installer. The dialog, its screen and the downloading flag are static and shared by every call.
 * The background thread reaches the UI only through posts to a main-looper Handler. Its last post
 * clears downloading and then toasts, offers again or installs.
 */
package com.zenmerex.libupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenmerex.home.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Offers an update. When the server's version is newer than the installed one a dialog shows the
 * change log and the size; "update" downloads the package (with a progress dialog) and opens the
 * installer. A forced update can't be dismissed: declining closes the app. When the version is
 * not newer, "no update" is toasted only if the user asked for the check.
 */
public class VersionManager {

    /**
     * The MIME type the installer intent carries with the file.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * The update dialog last shown and the screen it was shown on, and whether a download runs (one
     * offer at a time). A dialog left behind on a screen that was closed under it (a push opening a
     * new home screen) still reads as showing, so it only counts for its own screen.
     */
    private static AlertDialog currentDialog;
    private static Activity currentOwner;
    /**
     * Set when a download starts and cleared in its final main-thread post, so no new offer
     * appears in between.
     */
    private static volatile boolean downloading = false;

    public static void versionCheck(Activity activity, VersionBean bean, boolean isUserClickCheckUp) {
        if (activity == null || activity.isFinishing() || bean == null) {
            return;
        }
        // A missing url is treated as no update, the same as an older version.
        if (TextUtils.isEmpty(bean.getUrl()) || !isNewer(activity, bean.getVersion())) {
            if (isUserClickCheckUp) {
                Toast.makeText(activity, R.string.updater_no_update, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A dialog still showing on another, closed screen does not block a new offer on this one.
        if (downloading || (currentDialog != null && currentDialog.isShowing() && currentOwner == activity)) {
            return;
        }
        showUpdateDialog(activity, bean);
    }

    /**
     * Whether version is newer than the installed app. A dotted version ("1.2.10") is compared
     * with the installed version name part by part; a plain number is compared with the
     * version code when the installed name is dotted.
     */
    public static boolean isNewer(Context ctx, String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String installedName = "0";
        long installedCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (pi.versionName != null) {
                installedName = pi.versionName;
            }
            installedCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // unknown: everything counts as newer than "0"
        }
        String v = version.trim();
        // Example: server "57" against installed name "1.4.2" with version code 56 gives 57 > 56,
        // so newer. If the installed name has no dot, "57" is compared with it part by part
        // instead.
        if (v.matches("\\d+") && installedName.contains(".")) {
            try {
                // A number too long for a long throws and counts as not newer.
                return Long.parseLong(v) > installedCode;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return compareVersion(v, installedName) > 0;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9", "1.0" == "1");
     * letters are ignored ("v1.2-beta" reads as 1.2).
     */
    public static int compareVersion(String a, String b) {
        String[] pa = clean(a).split("\\.");
        String[] pb = clean(b).split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long x = i < pa.length ? toLong(pa[i]) : 0;
            long y = i < pb.length ? toLong(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static String clean(String s) {
        if (s == null) {
            return "0";
        }
        // Empty parts, as in "1..2", are read as 0 by toLong.
        String c = s.replaceAll("[^0-9.]", "");
        return c.length() == 0 ? "0" : c;
    }

    private static long toLong(String s) {
        if (s.length() == 0) {
            return 0;
        }
        try {
            // Parts longer than 18 digits are cut to their first 18, which always fit in a long.
            return Long.parseLong(s.length() > 18 ? s.substring(0, 18) : s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void showUpdateDialog(final Activity activity, final VersionBean bean) {
        final boolean force = bean.isForce();
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(bean.getContent())) {
            msg.append(bean.getContent().trim());
        }
        // The message is the change log, a blank line and the size, then on a new line the forced
        // tip; each part is left out when it has no content.
        if (bean.getFilesize() > 0) {
            if (msg.length() > 0) {
                msg.append("\n\n");
            }
            msg.append(activity.getString(R.string.libupdater_size, formatSize(bean.getFilesize())));
        }
        if (force) {
            if (msg.length() > 0) {
                msg.append("\n");
            }
            msg.append(activity.getString(R.string.libupdater_force_tip));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.libupdater_title, bean.getVersion()))
                .setMessage(msg.toString())
                .setCancelable(!force)
                .setPositiveButton(R.string.libupdater_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, bean);
                    }
                });
        if (force) {
            builder.setNegativeButton(R.string.libupdater_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes this screen and the ones below it in the same task.
                    activity.finishAffinity();
                }
            });
        } else {
            builder.setNegativeButton(R.string.libupdater_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!force);
        // Recorded so versionCheck can tell whether this screen already shows an offer.
        currentDialog = dialog;
        currentOwner = activity;
        dialog.show();
    }

    private static void download(final Activity activity, final VersionBean bean) {
        final boolean force = bean.isForce();
        // Set before the thread starts, so a check arriving meanwhile is ignored.
        downloading = true;
        final Handler main = new Handler(Looper.getMainLooper());
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(activity.getString(R.string.libupdater_downloading));
        // With an unknown size the bar stays indeterminate until the first percent post switches
        // it.
        progress.setIndeterminate(bean.getFilesize() <= 0);
        progress.setMax(100);
        // A forced download can't be cancelled; an optional one can be cancelled with back.
        progress.setCancelable(!force);
        progress.setCanceledOnTouchOutside(false);
        // A one-element array so the anonymous classes share a writable flag; the cancel listener
        // sets it and the read loop and the final post check it.
        final boolean[] cancelled = {false};
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled[0] = true;
            }
        });
        progress.show();
        // The application context is used for the file, the toasts and the installer, so they
        // don't depend on the screen.
        final Context appCtx = activity.getApplicationContext();
        final File apk = apkFile(appCtx, bean.getVersion());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(15, TimeUnit.SECONDS);
                    client.setReadTimeout(30, TimeUnit.SECONDS);
                    Response response = client.newCall(new Request.Builder().url(bean.getUrl()).build()).execute();
                    if (response.isSuccessful()) {
                        // contentLength() is -1 when the server sends none, and the size from the
                        // offer is used instead.
                        long total = response.body().contentLength();
                        if (total <= 0) {
                            total = bean.getFilesize();
                        }
                        // Bytes go to a .part file so a partly written download never has the
                        // final name.
                        File tmp = new File(apk.getPath() + ".part");
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(tmp);
                        try {
                            byte[] buf = new byte[16 * 1024];
                            long done = 0;
                            int lastPercent = -1;
                            int n;
                            while (!cancelled[0] && (n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                if (total > 0) {
                                    // Example: 3 MB done of 12 MB gives 25. The value is capped at
                                    // 100 when the expected size is too small, and a post is sent
                                    // only when the percent changes.
                                    final int percent = (int) Math.min(100, done * 100 / total);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        main.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progress.setIndeterminate(false);
                                                progress.setProgress(percent);
                                            }
                                        });
                                    }
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        // An older file with the final name is deleted first; a failed rename
                        // makes the download count as failed.
                        if (!cancelled[0]) {
                            apk.delete();
                            ok = tmp.renameTo(apk);
                        } else {
                            tmp.delete();
                        }
                    } else {
                        response.body().close();
                    }
                } catch (IOException | RuntimeException e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (RuntimeException e) {
                            // the activity is gone
                        }
                        // A cancelled download ends silently, with no toast and no install.
                        if (cancelled[0]) {
                            return;
                        }
                        if (!success) {
                            Toast.makeText(appCtx, R.string.libupdater_download_fail, Toast.LENGTH_SHORT).show();
                            // A forced update is offered again so the user can retry or exit.
                            if (force && !activity.isFinishing()) {
                                // the forced update is offered again
                                showUpdateDialog(activity, bean);
                            }
                            return;
                        }
                        install(appCtx, apk);
                    }
                });
            }
        }).start();
    }

    /**
     * Prefers the app's external Downloads folder, otherwise cache/update. Characters outside
     * letters, digits, dot, underscore and dash become underscores: "1.2/beta" gives
     * update-1.2_beta.apk.
     */
    private static File apkFile(Context ctx, String version) {
        File dir = null;
        try {
            dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } catch (RuntimeException e) {
            // no external storage
        }
        if (dir == null) {
            dir = new File(ctx.getCacheDir(), "update");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = (version == null ? "latest" : version.replaceAll("[^0-9A-Za-z._-]", "_"));
        return new File(dir, "update-" + name + ".apk");
    }

    /**
     * Opens the installer for the package; on API 24+ through the app's FileProvider
     * (&lt;package&gt;.fileprovider) when the manifest declares it.
     */
    private static void install(Context ctx, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI is used below API 24, or when no provider with that authority is
            // declared.
            Uri uri = Uri.fromFile(apk);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = ctx.getPackageName() + ".fileprovider";
                // getUriForFile is called only after the provider has been found, so an undeclared
                // authority keeps the file URI.
                if (ctx.getPackageManager().resolveContentProvider(authority, 0) != null) {
                    uri = FileProvider.getUriForFile(ctx, authority, apk);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            intent.setDataAndType(uri, APK_MIME);
            ctx.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(ctx, R.string.libupdater_install_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024L * 1024L) {
            // Below 1 MB the size shows in KB with one decimal: 512000 bytes is "500.0KB"; 5242880
            // bytes is "5.00MB".
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
    }
}
