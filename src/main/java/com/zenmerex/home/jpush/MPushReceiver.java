/*
 * Handles broadcasts from the JPush SDK and from device boot. On boot, push is started again only
 * when the stored switch allows it; every JPush action after that needs the intent to carry
 * extras. A new registration id is uploaded through APIClientHome. An opened notification is first
 * reported to JPush; its extra JSON is then decoded into an E_PushMsg and sent to one of two
 * places. When the app is on top it goes to the running home activity through PushUtils.doPushMsg;
 * otherwise the home activity is started with the message attached. All other JPush actions are
 * received and ignored.
 */
package com.zenmerex.home.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.newsapi.ResponseBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import rx.android.schedulers.AndroidSchedulers;

public class MPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机启动
        if (BOOT_ACTION.equals(intent.getAction()) && PushUtils.getCanPush()) {
            // getCanPush reads KEY_CAN_PUSH with a default of true, so a user who never changed
            // the switch has push started again after boot.
            JPushInterface.init(context);
            JPushInterface.resumePush(context.getApplicationContext());
        }
        Bundle bundle = intent.getExtras();
        // Every JPush branch below reads from the extras, so an intent without any stops here,
        // after the boot handling above has already run.
        if (bundle == null)
            return;

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
                .getAction())) { // 获取用户注册id
            String regId = bundle
                    .getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id from JPush is passed to user_regpushid as it is.
            regPushId(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) { // SDK收到的自定义消息

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) { // SDK构建的Notification

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) { // SDK收到的Notification，用户点击的通知
            // The open is reported before the extra is parsed, so the report is sent even when
            // parsing later fails.
            JPushInterface.reportNotificationOpened(context,
                    bundle.getString(JPushInterface.EXTRA_MSG_ID));
            // 打开自定义的Activity
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The EXTRA_EXTRA value is the JSON string that processCustomNotifacation decodes into
            // an E_PushMsg.
            processCustomNotifacation(context, extra);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
                .getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
                .getAction())) {

        } else {
        }
    }

    /**
     * Uploads the id and delivers the result on the Android main thread. Completion is left to
     * BaseServiceResponse, and onError is empty, so failures are ignored here.
     */
    private void regPushId(String regId) {
        APIClientHome.getInstance().user_regpushid(regId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // 解析通知附带的消息并跳转
    private void processCustomNotifacation(Context context, String values) {
        // A null or empty extra, or one equal to "null" in any case, skips parsing and only opens
        // the home screen.
        if (PushUtils.isEmpty(values)) {
            PushUtils.toMainPage(context);
            return;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<E_PushMsg>() {
            }.getType();
            // If the JSON fails to parse, the catch below prints the error and opens the home page.
            E_PushMsg mPushMsg = gson.fromJson(values, type);

            // When the top task belongs to PKG_NAME, the message is handled in the existing home
            // activity instead of starting a new one.
            if (PushUtils.isInAppActivity(context)) {//app未退出
                A_NewsHomeActivity mainActivity = A_NewsHomeActivity.getInstance();
                // If the app is on top but no home activity instance exists, the message is
                // dropped and nothing opens.
                if (mainActivity != null) {
                    PushUtils.doPushMsg(mainActivity, mPushMsg);
                }
            } else {//app已退出
                // The parsed message travels as EXTRA_PUSH_MSG. NEW_TASK is needed to start an
                // activity from a receiver's non-activity context, and CLEAR_TOP clears any
                // activities above an existing home instance.
                Intent intent = new Intent(context, A_NewsHomeActivity.class);
                intent.putExtra(PushUtils.EXTRA_PUSH_MSG, mPushMsg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception in the try falls back to opening the home page, including a Gson error
            // or one thrown by doPushMsg or startActivity.
            e.printStackTrace();
            PushUtils.toMainPage(context);
        }

    }
}
