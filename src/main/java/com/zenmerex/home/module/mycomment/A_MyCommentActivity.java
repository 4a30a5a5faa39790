/*
 * Hosts the comment screen: gotoActivity starts it from any activity, and onCreate adds an
 * F_MyCommentFragment as content, sets the title from a string resource and turns off
 * swipe-to-exit.
 */
package com.zenmerex.home.module.mycomment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenmerex.home.R;
import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_MyCommentActivity extends PluginBaseActivity
{

    public static void gotoActivity(Activity context)
    {
        Intent it = new Intent(context,A_MyCommentActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addFragment(new F_MyCommentFragment());
        setTitle(getResources().getString(R.string.my_comment));
        //关闭滑动退出
        setTouchToExit(false);
    }
}
