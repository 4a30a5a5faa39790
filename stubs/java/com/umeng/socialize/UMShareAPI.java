// Stand-in for Umeng's UMShareAPI: app-installed checks from the PackageManager; sign-in answered from this stand-in's own profiles.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * No third-party sign-in is performed: doOauthVerify and getPlatformInfo answer onComplete (on the
 * main thread) with the fixed profile below for the platform, as the platform's SDK would after
 * the user agreed. Keys per platform are those the platforms' SDKs give: QQ openid/screen_name/
 * profile_image_url, WeChat openid/nickname/headimgurl, Sina a JSON "result".
 */
public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static final Map<SHARE_MEDIA, Map<String, String>> PROFILES = new EnumMap<>(SHARE_MEDIA.class);

    static {
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq-standin-openid-0001");
        qq.put("screen_name", "QQ Reader");
        qq.put("profile_image_url", "http://dx.newsportal.example/mcp/static/avatar_qq.png");
        PROFILES.put(SHARE_MEDIA.QQ, qq);

        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-standin-openid-0001");
        wx.put("nickname", "WeChat Reader");
        wx.put("headimgurl", "http://dx.newsportal.example/mcp/static/avatar_wx.png");
        PROFILES.put(SHARE_MEDIA.WEIXIN, wx);

        Map<String, String> sina = new HashMap<>();
        sina.put("result", "{\"id\":\"sina-standin-uid-0001\",\"screen_name\":\"Weibo Reader\","
                + "\"profile_image_url\":\"http://dx.newsportal.example/mcp/static/avatar_sina.png\"}");
        PROFILES.put(SHARE_MEDIA.SINA, sina);
    }

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        // The context is ignored here; Umeng's get uses it to set up the SDK.
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Nothing is ever pending on another activity, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The package of the platform's app; null for SMS and email, which the system handles. */
    static String appPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = platform == null ? null : appPackage(platform);
        if (pkg == null) {
            return platform != null;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile = PROFILES.get(platform);
        Map<String, String> grant = new HashMap<>();
        if (profile != null) {
            String uid = uidOf(platform, profile);
            grant.put("uid", uid);
            grant.put("openid", uid);
            grant.put("access_token", "standin-token-" + uid);
            grant.put("expires_in", "7776000");
        }
        answer(platform, ACTION_AUTHORIZE, profile == null ? null : grant, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile = PROFILES.get(platform);
        answer(platform, ACTION_GET_PROFILE, profile == null ? null : new HashMap<>(profile), listener);
    }

    private static String uidOf(SHARE_MEDIA platform, Map<String, String> profile) {
        if (platform == SHARE_MEDIA.SINA) {
            return "sina-standin-uid-0001";
        }
        return profile.get("openid");
    }

    private void answer(SHARE_MEDIA platform, int action, Map<String, String> data, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (data != null) {
                listener.onComplete(platform, action, data);
            } else {
                listener.onError(platform, action, new UnsupportedOperationException("no sign-in for " + platform));
            }
        });
    }
}
