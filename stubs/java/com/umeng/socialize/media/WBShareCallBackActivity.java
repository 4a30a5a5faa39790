// Stand-in for Umeng's Weibo callback activity: Weibo is not linked, so it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This closes at once, whereas Umeng's activity handles the Weibo share result first.
        finish();
    }
}
