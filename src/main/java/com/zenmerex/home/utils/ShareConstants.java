/*
 * Holds the app ids, keys and secrets for three sharing platforms as compile-time string constants
 * that callers read directly.
 */
package com.zenmerex.home.utils;

public class ShareConstants {

    /**
     * 新浪的
     * 微信:
     */
    public static final String wxAppKey = "YOUR_WX_APP_ID";

    public static final String wxSercet = "YOUR_WX_APP_SECRET";

    public static final String sinaKey = "YOUR_SINA_APP_KEY";

    public static final String sinaSecret = "YOUR_SINA_APP_SECRET";

    public static final String qqId = "YOUR_QQ_APP_ID";

    public static final String qqKey = "YOUR_QQ_APP_KEY";
}
