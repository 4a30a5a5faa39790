// Stand-in for Umeng's ShareAction: a simple share-board dialog, and shares handed to Android intents.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * open() lists the display platforms, then the custom buttons; a tap calls the board listener
 * (platform null for a custom button). share() sends SMS and email through ACTION_SENDTO and other
 * platforms as ACTION_SEND to the platform's app; the listener hears onResult once the intent is
 * handed over, or onError when the app is missing or nothing can take the intent.
 */
public class ShareAction {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /** The label is a string resource name when one exists, else shown as written. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        // icon and grayIcon are ignored, since the dialog lists text only; Umeng's share board
        // shows them as the button's icons.
        buttons.add(new SnsPlatform(keyword, showWord));
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        // The image is kept but never put into any intent, so share() sends text only, unlike
        // Umeng, which shares the image.
        this.media = media;
        return this;
    }

    public void open() {
        final List<SnsPlatform> entries = new ArrayList<>();
        final List<SHARE_MEDIA> medias = new ArrayList<>();
        for (SHARE_MEDIA m : displayList) {
            entries.add(new SnsPlatform(m.name().toLowerCase(), label(m)));
            medias.add(m);
        }
        for (SnsPlatform b : buttons) {
            entries.add(new SnsPlatform(b.mKeyword, buttonLabel(b.mShowWord)));
            medias.add(null);
        }
        if (entries.isEmpty() || activity.isFinishing()) {
            return;
        }
        CharSequence[] labels = new CharSequence[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> {
                    dialog.dismiss();
                    if (boardListener != null) {
                        boardListener.onclick(entries.get(which), medias.get(which));
                    }
                })
                .show();
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        Intent intent;
        if (target == null) {
            report(null, new IllegalStateException("no platform set"));
            return;
        } else if (target == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
            intent.putExtra("sms_body", text == null ? "" : text);
        } else if (target == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
            String html = text == null ? "" : text;
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        } else {
            if (!UMShareAPI.get(activity).isInstall(activity, target)) {
                report(target, new IllegalStateException(label(target) + " is not installed"));
                return;
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(UMShareAPI.appPackage(target));
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, join(title, text, targetUrl));
        }
        try {
            activity.startActivity(intent);
            report(target, null);
        } catch (ActivityNotFoundException e) {
            report(target, e);
        }
    }

    private void report(SHARE_MEDIA target, Throwable error) {
        final UMShareListener l = callback;
        if (l == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error == null) {
                l.onResult(target);
            } else {
                l.onError(target, error);
            }
        });
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(p.trim())) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(p.trim());
            }
        }
        return sb.toString();
    }

    private String buttonLabel(String showWord) {
        if (showWord == null) {
            return "";
        }
        int id = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : showWord.replace('_', ' ');
    }

    private static String label(SHARE_MEDIA m) {
        switch (m) {
            case WEIXIN:
                return "WeChat";
            case WEIXIN_CIRCLE:
                return "WeChat Moments";
            case QQ:
                return "QQ";
            case QZONE:
                return "Qzone";
            case SINA:
                return "Weibo";
            case SMS:
                return "SMS";
            case EMAIL:
                return "Email";
            default:
                return m.name();
        }
    }
}
