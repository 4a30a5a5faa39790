/*
 * Hosts the comment list fragment for one news item. The two static launchers put the item id in
 * the intent, and onCreate hands all intent extras to the fragment as its arguments.
 */
package com.zenmerex.libnews.module.newscommentlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_CommentListActivity extends PluginBaseActivity {

    /**
     * Keys are prefixed with the simple class name, for example "A_CommentListActivity_INFOID".
     * Neither launcher sets EXTRA_COMMENT_NUMBER.
     */
    public final static String EXTRA_INFOID = A_CommentListActivity.class.getSimpleName() + "_INFOID";
    public final static String EXTRA_COMMENT_NUMBER = A_CommentListActivity.class.getSimpleName() + "_COMMENT_MUNBER";
    
    private F_CommentListFragment fragment = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment= F_CommentListFragment.newInstance();
        // Passing every extra means the fragment receives EXTRA_INFOID and any other extras the
        // caller set.
        fragment.setArguments(getIntent().getExtras());
        addFragment(fragment);
    }

    public static void gotoActivity(Context context,String infoid) {
        Intent intent = new Intent();
        intent.setClass(context,A_CommentListActivity.class);
        intent.putExtra(EXTRA_INFOID, infoid);
        context.startActivity(intent);
    }

    /**
     * The result comes back to the caller's onActivityResult with this requestCode.
     */
    public static void gotoActivityForResult(Activity context,String infoid,int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context,A_CommentListActivity.class);
        intent.putExtra(EXTRA_INFOID, infoid);
        context.startActivityForResult(intent,requestCode);
    }
    
    @Override
    protected void onDestroy() {
        // Drops the fragment reference before the superclass tears the activity down.
        if (fragment != null) {
            fragment = null;
        }
        super.onDestroy();
    }
}
