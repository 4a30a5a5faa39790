/*
 * Static helpers for JPush and for push-driven navigation. A push on/off flag is stored in
 * preferences under KEY_CAN_PUSH and defaults to true; setCanPush and getCanPush write and read
 * it, and pushSwitch applies a value to the SDK. initJPush configures the SDK and then applies the
 * stored flag. An incoming message goes from doPushMsg to doJump, which turns an E_PushMsg into a
 * model and id map, and then to doActionPush, which picks the target screen by model number.
 * isInAppActivity, isEmpty and toMainPage let the receiver choose between using the running app
 * and opening the home screen.
 */
package com.zenmerex.home.jpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.module.audio.A_AudioActivity;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送的统一类
 */

public class PushUtils {

    /**
     * Equals "com.zenmerex.home.jpush.PushUtils.pushmsg"; renaming or moving the class changes this
     * key.
     */
    public static final String EXTRA_PUSH_MSG = PushUtils.class.getName()
            + ".pushmsg";
    /**
     * Preference key for the push on/off switch. getCanPush and initJPush both read it with a
     * default of true.
     */
    public static final String KEY_CAN_PUSH = PushUtils.class.getName()
            + ".can_push";

    /**
     * isInAppActivity compares the top task's package with this value; if the installed package
     * name differs, that check always returns false.
     */
    public static final String PKG_NAME = "com.zenmerex.qjxw";

    /**
     * 判断应用程序是否在前台
     */
    public static boolean isInAppActivity(Context context) {

        // getRunningTasks(1) asks for only the topmost task; the package of that task's top
        // activity decides the result.
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> forgroundActivities = null;
        String cmpNameTemp = null;
        forgroundActivities = mActivityManager.getRunningTasks(1);
        if (null != forgroundActivities && !forgroundActivities.isEmpty()) {
            cmpNameTemp = (forgroundActivities.get(0)).topActivity
                    .getPackageName();
        }

        // Example: a top package of "com.zenmerex.qjxw" returns true, while no task, an empty name
        // or any other package returns false.
        if (TextUtils.isEmpty(cmpNameTemp) || !cmpNameTemp.equals(PKG_NAME)) {
            return false;
        }
        return true;

    }

    /**
     * 对象为空
     */
    public static boolean isEmpty(Object obj) {
        // The test uses toString, so besides null and "" it counts any object that prints as
        // "null", "NULL" or "Null" as empty; whitespace-only text such as " " is not empty.
        if (obj == null || "".equals(obj.toString())
                || "null".equals(obj.toString().toLowerCase())) {
            return true;
        }
        return false;
    }

    public static void toMainPage(Context context) {
        // NEW_TASK lets this run from a non-activity context such as a receiver; CLEAR_TOP
        // finishes the activities above an existing home activity.
        Intent intent = new Intent(context, A_NewsHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 处理推送过来的消息
     */
    public static void doPushMsg(Activity activity, E_PushMsg pushMsg) {
        // A null message is ignored; any other message is routed through doJump and then
        // doActionPush.
        if (pushMsg != null) {
            doJump(activity, pushMsg);
        }
    }

    /**
     * Model 0 leads to no navigation in doActionPush.
     */
    private static final int MODEL_INVALID = 0;// 模块至0无效

    /***
     * 根据推送的模块类型跳转到对应页面
     */
    public static void doActionPush(Context context, Map<String, Object> map) {

        // model is required: a missing entry throws NullPointerException, and a value whose string
        // form is not an integer throws NumberFormatException.
        int model = Integer.parseInt(map.get("model").toString());
        // id defaults to empty when the key is absent or maps to null; doJump always puts the key,
        // but its value can still be null.
        String id = "";
        if (map.get("id") != null)
            id = map.get("id").toString();
        // A blank ResInfo is used unless the map holds one under "info". doJump never adds that
        // key, so navigation that starts from a push always passes a blank ResInfo.
        ResInfo resinfo = new ResInfo();
        if (map.get("info") != null) {
            resinfo = (ResInfo) map.get("info");
        }
        switch (model) {
            case MODEL_INVALID:
                break;

            case 2:// 网页普通
                A_HtmlBrowserActivity.gotoActivity(context, id, resinfo);
                break;
            case 13:// 视频评论
            case 17:// 图集评论
                // Models 13 and 17 share this branch. Any existing A_AudioActivity is finished
                // first, and the model number itself is passed on to gotoActivity.
                if (A_AudioActivity.getInstance() != null) {
                    A_AudioActivity.getInstance().finish();
                }

                A_VideoCommentListActivity.gotoActivity(context, id, model,
                        resinfo);
                break;
            case 22:// 悦听
                // The old A_AudioActivity instance, if there is one, is finished before a new one
                // is opened.
                if (A_AudioActivity.getInstance() != null) {
                    A_AudioActivity.getInstance().finish();
                }
                A_AudioActivity.gotoActivity(context, id, resinfo);
                break;
            default:

                // Unknown models open a web page whose URL LibGlobal builds from the model as a
                // string and the id; for example, model 5 with id "abc" passes "5" and "abc".
                String error_url = LibGlobal.getInstance().getErrorModelUrl(
                        model + "", id);
                A_WebBrowserActivity.gotoActivity(context, "", error_url, "");
                break;
        }
    }

    /**
     * 跳转
     */
    private static void doJump(Context activity, E_PushMsg pushMsg) {
        // Converts the push message into the map doActionPush expects, keyed "model" from getT and
        // "id" from getI.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("model", pushMsg.getT());
        params.put("id", pushMsg.getI());
        doActionPush(activity, params);
    }

    // 推送开关
    public static void pushSwitch(boolean canSwitch) {
        // true resumes and false stops JPush for the application context; the stored preference is
        // not changed here (see setCanPush).
        if (canSwitch) {
            JPushInterface.resumePush(LibGlobal.getApp());
        } else {
            JPushInterface.stopPush(LibGlobal.getApp());
        }
    }

    public static void initJPush() {
        try {
            // 测试时设置为true  //正式时设置为false
            boolean debug = false;
            // debug is fixed at false, so SDK debug mode stays off.
            JPushInterface.setDebugMode(debug);
            // Sets a silence window from 22:00 to 06:00 before init; the arguments are start hour,
            // start minute, end hour and end minute.
            JPushInterface.setSilenceTime(LibGlobal.getApp(), 22, 00, 6, 00);
            JPushInterface.init(LibGlobal.getApp());
            // Applies the stored switch after init, so push stays stopped on each start once the
            // user has turned it off; the default of true resumes it.
            pushSwitch(LibGlobal.getInstance()
                    .getPreferenceConfig().getBoolean(KEY_CAN_PUSH, true));
        } catch (Exception e) {
            // Any setup failure is printed and ignored, so start-up goes on.
            e.printStackTrace();
        }

    }

    public static void setCanPush(boolean canPush) {
        // Only stores the flag and does not touch JPush; call pushSwitch as well for the change to
        // take effect at once.
        LibGlobal.getInstance().getPreferenceConfig()
                .setBoolean(KEY_CAN_PUSH, canPush);
    }

    public static boolean getCanPush() {
        // Returns true when the flag has never been stored.
        return LibGlobal.getInstance().getPreferenceConfig()
                .getBoolean(KEY_CAN_PUSH, true);
    }
}
