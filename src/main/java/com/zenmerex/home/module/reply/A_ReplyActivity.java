/*
 * Opens the feedback screen. gotoActivity starts this activity with no extras, and onCreate hosts
 * a new F_ReplyFragment under the feedback string as title.
 */
package com.zenmerex.home.module.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenmerex.home.R;
import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_ReplyActivity extends PluginBaseActivity {

    /**
     * Start this Activity.
     *
     * @param currentContext
     *            - The currentContext to invoke from
     */
    public static void gotoActivity(Activity currentContext) {
        Intent intent = new Intent(currentContext, A_ReplyActivity.class);

        currentContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is created on every onCreate and handed to addFragment from
        // PluginBaseActivity.
        F_ReplyFragment replyFragment = new F_ReplyFragment();
        addFragment(replyFragment);

        setTitle(getResources().getString(R.string.feedback));
    }

}
