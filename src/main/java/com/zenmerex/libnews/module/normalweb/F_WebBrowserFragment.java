package com.zenmerex.libnews.module.normalweb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.IShareSuccessCallback;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.nativenews.WebInterface;
import com.zenmerex.libnews.utils.BizUtils;

/**
 * The in-app browser page. Arguments: "url" (required), "title" (shown in the toolbar; when empty
 * the page's own title is shown), "thumb" (share image) and "id" (the news item the page belongs
 * to, optional). Links load in place, except links that carry a "~" command list, which the JS
 * bridge runs. A failed load shows the retry view.
 */
public class F_WebBrowserFragment extends Fragment {

    public WebView mWebView;
    private WebInterface mWebInterface;
    //error
    private TextView tv_neterror;
    private LinearLayout ll_neterror, ll_inexistence, ll_progress;

    private String mUrl = "";
    private String mTitle = "";
    private String mThumb = "";
    private String mId = "";
    private String mPageTitle = "";
    private boolean readReported = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_webbrowser, container, false);
        LinearLayout ll_webview = (LinearLayout) view.findViewById(R.id.ll_htmlwebview);
        ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        tv_neterror = (TextView) view.findViewById(R.id.tv_neterror);
        ll_inexistence = (LinearLayout) view.findViewById(R.id.ll_inexistence);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        ll_progress.setVisibility(View.VISIBLE);
        ll_neterror.setVisibility(View.GONE);
        ll_inexistence.setVisibility(View.GONE);

        mWebView = new WebView(getContext());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll_webview.addView(mWebView);
        mWebInterface = new WebInterface(getActivity(), mWebView);

        // Tapping the error view loads the page again.
        ll_neterror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_neterror.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mUrl);
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.addJavascriptInterface(mWebInterface, "zenmerex");
        mWebView.setWebViewClient(new BrowserClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mPageTitle = title == null ? "" : title;
                // A title given by the caller wins over the page's own.
                if (TextUtils.isEmpty(mTitle)) {
                    showTitle(mPageTitle);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null || TextUtils.isEmpty(bundle.getString("url"))) {
            ToastUtils.show(getContext(), R.string.commen_no_resource);
            setNetError();
            return;
        }
        mUrl = bundle.getString("url");
        mTitle = valueOf(bundle.getString("title"));
        mThumb = valueOf(bundle.getString("thumb"));
        mId = valueOf(bundle.getString("id"));
        if (!TextUtils.isEmpty(mTitle)) {
            showTitle(mTitle);
        }
        mWebView.loadUrl(mUrl);
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    private void showTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BeamBaseActivity) {
            Toolbar toolbar = ((BeamBaseActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }
        getActivity().setTitle(title);
    }

    /**
     * The share data of the page now shown: its title, address and the "thumb" image; a successful
     * share is reported for "id" when there is one.
     */
    public SocializeShareEntry getShareEntry() {
        SocializeShareEntry entry = new SocializeShareEntry();
        String title = !TextUtils.isEmpty(mTitle) ? mTitle : mPageTitle;
        entry.setTitle(title);
        entry.setText(title);
        String url = mWebView != null && !TextUtils.isEmpty(mWebView.getUrl()) ? mWebView.getUrl() : mUrl;
        entry.setTargetUrl(url);
        entry.setImagePath(mThumb);
        final String id = mId;
        entry.setSuccessCallback(new IShareSuccessCallback() {
            @Override
            public void success() {
                if (!TextUtils.isEmpty(id)) {
                    BizUtils.shareCallback(id);
                }
            }
        });
        return entry;
    }

    /**
     * 设置网络连接错误页面显示
     */
    public void setNetError() {
        if (ll_progress == null) {
            return;
        }
        ll_progress.setVisibility(View.GONE);
        ll_neterror.setVisibility(View.VISIBLE);
        ll_inexistence.setVisibility(View.GONE);
        tv_neterror.setText(getString(R.string.loading_error));
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
    }

    private void reportRead() {
        if (readReported || TextUtils.isEmpty(mId)) {
            return;
        }
        readReported = true;
        try {
            APIClient.getInstance().news_rb_read(mId).subscribe(o -> {
            }, e -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHistoryChanged() {
        if (getActivity() instanceof A_WebBrowserActivity && mWebView != null) {
            ((A_WebBrowserActivity) getActivity()).onHistoryChanged(mWebView.canGoBack());
        }
    }

    private class BrowserClient extends WebViewClient {
        private boolean failed = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            failed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getActivity() == null || ll_progress == null) {
                return;
            }
            if (failed) {
                setNetError();
            } else {
                view.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                ll_neterror.setVisibility(View.GONE);
                ll_inexistence.setVisibility(View.GONE);
                reportRead();
            }
            onHistoryChanged();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            onHistoryChanged();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https")) {
                // tel:, mailto:, market: and the like go to whatever app handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("~"))) {
                // A command link: the bridge runs its commands (open a news item and so on).
                mWebInterface.openUrl(url);
                return true;
            }
            // Plain links stay in this page, so back can return to where they came from.
            mUrl = url;
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            failed = true;
            if (!TextUtils.isEmpty(failingUrl)) {
                mUrl = failingUrl;
            }
            setNetError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            failed = true;
            setNetError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        mWebInterface = null;
        super.onDestroyView();
    }
}
