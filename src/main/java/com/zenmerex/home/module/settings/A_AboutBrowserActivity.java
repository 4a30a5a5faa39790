/*
 * Shows a web page inside F_WebBrowserFragment. gotoActivity packs url, title and thumb into the
 * intent extras. onCreate copies them, plus an optional id, into the fragment's arguments, and
 * initToolbar reads the title from the same extras.
 */
package com.zenmerex.home.module.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.module.normalweb.F_WebBrowserFragment;

public class A_AboutBrowserActivity extends PluginBaseActivity {

    public static void gotoActivity(Context currentContext,
                                    String title, String url, String thumb) {
        Intent intent = new Intent();
        // The key names "url", "title" and "thumb" must match the ones read back in onCreate and
        // initToolbar.
        intent.setClass(currentContext, A_AboutBrowserActivity.class);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        b.putString("thumb", thumb);
        intent.putExtras(b);
        currentContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        F_WebBrowserFragment fragment = new F_WebBrowserFragment();
        Bundle b = new Bundle();
        // gotoActivity never sets "id", so it is copied only when some other intent carries one.
        if (bundle.containsKey("id")) {
            b.putString("id", bundle.getString("id"));
        }
        // These three keys are copied even when absent, in which case the fragment receives null
        // for them.
        b.putString("url", bundle.getString("url"));
        b.putString("title", bundle.getString("title"));
        b.putString("thumb", bundle.getString("thumb"));
        fragment.setArguments(b);
        addFragment(fragment);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // The toolbar title comes straight from the intent extras, not from the fragment.
        toolbar.setTitle(getIntent().getExtras().getString("title"));
    }
}
