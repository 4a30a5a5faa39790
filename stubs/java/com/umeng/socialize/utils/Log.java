// Stand-in for Umeng's Log switch: whether the share stand-ins log what they do.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = true;

    private Log() {
    }
}
