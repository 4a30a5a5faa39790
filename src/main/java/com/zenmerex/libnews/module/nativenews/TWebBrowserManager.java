/*
 * Keeps a single shared stack of open HTML detail activities, capped at five by finishing the
 * oldest whenever an add goes past the cap. Adding, finishing and removing each ask the audio
 * service, when it exists, to updateFlags. The two id lookups cast every entry to
 * A_HtmlBrowserActivity, so the stack is expected to hold only those.
 */
package com.zenmerex.libnews.module.nativenews;

import android.app.Activity;

import com.zenmerex.libnews.module.audio.S_AudioService;

import java.util.Stack;

/**
 * 管理打开的Html详情页面堆栈
 * 仅限于对html详情页的处理
 */
public class TWebBrowserManager {

    private static TWebBrowserManager instance;
    /**
     * Created lazily by addActivity; the bottom element is the oldest page.
     */
    private static Stack<Activity> activityStack;

    private TWebBrowserManager() {
    }

    /*********************************************
     * 公用
     ********************************************/
    // 单一实例
    public static TWebBrowserManager getManager() {
        if (instance == null) {
            instance = new TWebBrowserManager();
        }
        return instance;
    }

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
        // With five pages open, a sixth add gives size 6, so the first element is finished and
        // removed, leaving 5.
        while (activityStack.size() > MAX_ACTIVITY_COUNT) {
            Activity old_activity = activityStack.firstElement();
            finishActivity(old_activity);
        }
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().updateFlags();
        }
    }

    // 结束指定的Activity
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish, so a finish that calls back into removeActivity finds nothing
            // left to remove.
            activityStack.remove(activity);
            activity.finish();
        }
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().updateFlags();
        }
    }

    // 从堆栈中移除Activity
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
        if (S_AudioService.getInstance() != null) {
            S_AudioService.getInstance().updateFlags();
        }
    }

    /*********************************************
     * Html浏览器管理
     ********************************************/
    // 最大Activity个数
    private static final int MAX_ACTIVITY_COUNT = 5;

    public void removeExtraHtmlActivity(String id) {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }

        // Entries are matched by getId(), and id must be non-null. For a stack A, B, C where A
        // matches, B and C are finished and A stays on top.
        for (int i = 0; i < activityStack.size(); i++) {
            if (id.equals(((A_HtmlBrowserActivity) activityStack.get(i)).getId())) {
                // finish() removes the activity from the stack, so index j stays put
                for (int j = i + 1; j < activityStack.size(); j++) {
                    activityStack.get(j).finish();
                    j--;
                }
            }
        }
    }

    /**
     * 判断当前的Html详情是否已经打开过了
     *
     * @param id
     * @return
     */
    public boolean isHaveHtmlActivity(String id) {
        if (activityStack == null || activityStack.size() == 0) {
            return false;
        }
        for (int i = 0; i < activityStack.size(); i++) {
            // Returns on the first match; an empty or never-created stack gives false.
            if (id.equals(((A_HtmlBrowserActivity) activityStack.get(i)).getId())) {
                return true;
            }

        }
        return false;
    }
}
