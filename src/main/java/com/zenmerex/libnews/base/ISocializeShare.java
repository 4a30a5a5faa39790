/*
 * Contract for sharing an entry from an activity, with activity results passed back through
 * onActivityResult.
 */
package com.zenmerex.libnews.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ISocializeShare {
    /**
     * 实现分享功能
     */
    void share(Activity activity, SocializeShareEntry entry);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
