package com.zenmerex.libnews.module.normalweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.utils.BizUtils;

/**
 * The in-app browser: links, model 7 items, items with an http target, the error page for unknown
 * content and push links. Back goes back in the page's history first; the toolbar's close button
 * (shown once there is history) leaves at once.
 */
public class A_WebBrowserActivity extends PluginBaseActivity implements View.OnClickListener {

    public static void gotoActivity(Context context, String title, String url, String thumb) {
        gotoActivity(context, title, url, thumb, null);
    }

    /**
     * "id" is put into the extras only when given, as A_AboutBrowserActivity expects.
     */
    public static void gotoActivity(Context context, String title, String url, String thumb, String id) {
        Intent intent = new Intent();
        intent.setClass(context, A_WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("thumb", thumb);
        if (!TextUtils.isEmpty(id)) {
            bundle.putString("id", id);
        }
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private F_WebBrowserFragment webBrowserFragment = null;
    private View toolbar_close;

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_webbrowseractivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sideways swipe belongs to the page.
        setTouchToExit(false);
        if (getToolbar() != null) {
            toolbar_close = getToolbar().findViewById(R.id.toolbar_close);
            if (toolbar_close != null) {
                toolbar_close.setVisibility(View.GONE);
                toolbar_close.setOnClickListener(this);
            }
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webBack();
                }
            });
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        webBrowserFragment = new F_WebBrowserFragment();
        Bundle webBundle = new Bundle();
        webBundle.putString("url", bundle.getString("url"));
        webBundle.putString("title", bundle.getString("title"));
        webBundle.putString("thumb", bundle.getString("thumb"));
        if (bundle.containsKey("id")) {
            webBundle.putString("id", bundle.getString("id"));
        }
        webBrowserFragment.setArguments(webBundle);
        String title = bundle.getString("title");
        setTitle(TextUtils.isEmpty(title) ? "" : title);
        addFragment(webBrowserFragment);
    }

    /**
     * Called by the page whenever its history changes: the close button is shown once back would
     * stay inside the page.
     */
    void onHistoryChanged(boolean canGoBack) {
        if (toolbar_close != null) {
            toolbar_close.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
        }
    }

    private void webBack() {
        if (webBrowserFragment != null && webBrowserFragment.mWebView != null
                && webBrowserFragment.mWebView.canGoBack()) {
            // 检测到存在可用堆栈，执行WEB堆栈退回
            webBrowserFragment.mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        webBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_close) {//关闭整个WEB页
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem share = menu.findItem(R.id.action_share);
        if (share != null) {
            share.setVisible(BizUtils.showShareIcon());
        }
        MenuItem fav = menu.findItem(R.id.action_fav);
        if (fav != null) {
            fav.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            webBack();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            if (webBrowserFragment != null && BizUtils.showShareIcon()) {
                NewsSDK.Default.getISocializeShare().share(this, webBrowserFragment.getShareEntry());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
