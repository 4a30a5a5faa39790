/*
 * Shows one web page inside a plugin activity. gotoActivity packs url, title and thumb into
 * extras, and onCreate copies those three into the arguments of a new F_WebPageFragment and adds
 * it. The toolbar and the back key then choose between stepping back in the fragment's WebView
 * history and closing the whole activity. Back navigation reads the fragment's public mWebView, so
 * it depends on the fragment having created its view.
 */
package com.zenmerex.home.module.normalweb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenmerex.home.R;
import com.zenmerex.libnews.base.PluginBaseActivity;

public class A_WebPageActivity extends PluginBaseActivity implements View.OnClickListener {
    /**
     * The keys "url", "title" and "thumb" are the contract with onCreate, which reads the same
     * three names; null values pass through to the fragment unchanged.
     */
    public static void gotoActivity(Context context, String title, String url, String thumb) {
        Intent intent = new Intent();
        intent.setClass(context, A_WebPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("thumb", thumb);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_webpageactivity;
    }

    public ImageView toolbar_close;

    public View getToolbar_close() {
        return toolbar_close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTouchToExit(false);
        if (getToolbar() != null) {
            // The close view is kept for getToolbar_close and also routed to onClick, where a tap
            // finishes the activity.
            toolbar_close = (ImageView) getToolbar().findViewById(R.id.toolbar_close);
            getToolbar().findViewById(R.id.toolbar_close).setOnClickListener(this);
        }
        // Assumes extras are present, as gotoActivity always sets them.
        Bundle bundle = getIntent().getExtras();
        webBrowserFragment = new F_WebPageFragment();
        Bundle webBundle = new Bundle();
        webBundle.putString("url", bundle.getString("url"));
        webBundle.putString("title", bundle.getString("title"));
        webBundle.putString("thumb", bundle.getString("thumb"));
        webBrowserFragment.setArguments(webBundle);
        setTitle(bundle.getString("title"));
        // The navigation icon always closes the activity without consulting WebView history; its
        // drawable is swapped by the fragment's WebViewClient according to history depth.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addFragment(webBrowserFragment);
    }

    private F_WebPageFragment webBrowserFragment = null;

    /**
     * With a previous history entry the WebView goes back one step; otherwise, or before the
     * fragment exists, the activity finishes.
     */
    private void webBack() {
        if (webBrowserFragment != null && webBrowserFragment.mWebView.canGoBack()) {
            // 检测到存在可用堆栈，执行WEB堆栈退回
            webBrowserFragment.mWebView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            // 执行常规的逐层退出动作
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolbar_close) {//关闭整个WEB页
            finish();
        }
    }

    //默认的返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key press is consumed here, so the default back handling never runs for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            webBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
