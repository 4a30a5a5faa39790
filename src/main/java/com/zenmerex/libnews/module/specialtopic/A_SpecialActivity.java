/*
 * Opens the special-topic screen. gotoActivity puts a topic id and a share-thumbnail URL into the
 * launching intent, and onCreate passes all of the intent's extras to a new F_SpecialListFragment
 * as its arguments. getShareIcon and setShareIconVisible let callers find and reveal the share
 * icon in the toolbar.
 */
package com.zenmerex.libnews.module.specialtopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;

public class A_SpecialActivity extends PluginBaseActivity {

    private F_SpecialListFragment fragment = null;

    public static final String EXTRA_SPID = A_CommentListActivity.class.getSimpleName() + "_SPID";
    public static final String EXTRA_SHARETHUMBURL = A_SpecialActivity.class.getSimpleName() + "_SHARETHUMBURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes into toolbar_title; the action bar would add the app's label beside it.
        setTitle("");

        fragment = F_SpecialListFragment.newInstance();
        // When the screen is started through gotoActivity, these arguments include EXTRA_SPID and
        // EXTRA_SHARETHUMBURL, so the fragment reads them without touching the intent.
        fragment.setArguments(getIntent().getExtras());
        addFragment(fragment);
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_speciatopicactivity;
    }

    public View getShareIcon() {
        return this.getToolbar().findViewById(R.id.ic_share);
    }
    public void setShareIconVisible() {
        getShareIcon().setVisibility(View.VISIBLE);
    }

    public static void gotoActivity(Context context, String spid, String shareThumbUrl){
        Intent intent = new Intent();
        intent.setClass(context,A_SpecialActivity.class);
        intent.putExtra(EXTRA_SPID,spid);
        intent.putExtra(EXTRA_SHARETHUMBURL,shareThumbUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the activity's reference to the fragment before the base class tears the screen
        // down.
        fragment = null;
        super.onDestroy();
    }
}
