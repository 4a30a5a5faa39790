// Stand-in for Umeng's Config: the switch for the SDK's own toasts (this stand-in shows none).
package com.umeng.socialize;

public class Config {
    public static boolean IsToastTip = true;

    private Config() {
    }
}
