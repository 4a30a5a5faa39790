/*
 * Opens the special-column screen for one pid and shows its list. gotoActivity passes pid and
 * title as intent extras, and onCreate reads them back. It then hosts an F_SpecialcolumFragment
 * with the pid in its arguments. The activity registers itself as that fragment's
 * I_SpecialcolumnView, so the presenter can set the toolbar title once a refresh returns data.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_SpecialcolumnActivity extends PluginBaseActivity implements I_SpecialcolumnView {

    private TextView toolbar_title;
    /**
     * Replaced in onCreate by the "title" extra, which is null when the caller put none.
     */
    private String title = "";

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_specialcolumnactivity;
    }

    public static void gotoActivity(Context context, String pid, String title) {
        // An empty or null pid shows a toast and starts nothing, so the screen never opens without
        // a pid.
        if (TextUtils.isEmpty(pid)) {
            ToastUtils.show(context, R.string.commen_no_resource);
        } else {
            Intent it = new Intent(context, A_SpecialcolumnActivity.class);
            it.putExtra("pid", pid);
            it.putExtra("title", title);
            context.startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes into toolbar_title; the action bar would add the app's label beside it.
        setTitle("");
        String pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        // Without a toolbar, toolbar_title stays null, and initToolbarTitle checks for that.
        if (getToolbar() != null) {
            toolbar_title = (TextView) getToolbar().findViewById(R.id.toolbar_title);
            toolbar_title.setEllipsize(TextUtils.TruncateAt.END);
        }
        F_SpecialcolumFragment f_specialcolumFragment = new F_SpecialcolumFragment();
        // Set before addFragment so that the presenter finds this callback when its first
        // successful refresh arrives.
        f_specialcolumFragment.setI_specialcolumnView(this);
        Bundle b = new Bundle();
        b.putString("pid", pid);
        f_specialcolumFragment.setArguments(b);
        addFragment(f_specialcolumFragment);
    }

    /**
     * Called by the presenter after a successful refresh, so the title appears only when list data
     * has loaded.
     */
    @Override
    public void initToolbarTitle() {
        if (toolbar_title != null) {
            toolbar_title.setText(title);
        }
    }
}
