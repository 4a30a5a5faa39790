/*
 * Shows one web page in a WebView that the fragment builds itself, with overlay panels for
 * progress, network error and "inexistence". onActivityCreated reads the "url" argument and starts
 * loading, which relies on onCreateView having already created mWebView. A WebViewClient drives
 * the panels: resource loads and page finishes clear the error state and switch the host toolbar's
 * icon by history depth, while load and SSL errors show the error panel. mUrl holds the last URL
 * loaded in place so a tap on the error panel can retry it, and the WebView is destroyed and
 * nulled in onDestroyView.
 */
package com.zenmerex.home.module.normalweb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.af.common.netstate.NetWorkUtil;
import com.zenmerex.af.common.util.AndroidVersionCheckUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.newsapi.domain.news.R_news_getarticle;

@RequiresPresenter(P_WebPagePresenter.class)
public class F_WebPageFragment extends BeamDataFragment<P_WebPagePresenter, R_news_getarticle>  {
    /**
     * Public so A_WebPageActivity can check history and go back; it is null before onCreateView
     * and after onDestroyView.
     */
    public WebView mWebView;
    //error
    private TextView tv_neterror;
    private LinearLayout ll_neterror, ll_inexistence, ll_progress;
    /**
     * Updated by onLoadWeb and by in-place navigations in shouldOverrideUrlLoading; the error
     * panel reloads this value.
     */
    private String mUrl = "";
    /**
     * 是否加载成功
     */
    private boolean isLoadSuccess;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments nothing loads and only a toast appears, so the progress panel made
        // visible in onCreateView stays up.
        if (bundle != null) {
            String url = bundle.getString("url");
            onLoadWeb(url);
        } else {
            if (this.getContext() != null) {
                ToastUtils.show(this.getContext(), "无效的URL请求.");
            }
        }
    }
    private InterfaceWeb mWebInterface;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_webpage, null);
        LinearLayout ll_webview = (LinearLayout) view.findViewById(R.id.ll_htmlwebview);
        ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        tv_neterror = (TextView) view.findViewById(R.id.tv_neterror);
        ll_inexistence = (LinearLayout) view.findViewById(R.id.ll_inexistence);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        ll_progress.setVisibility(View.VISIBLE);
        // Built only when absent; onDestroyView nulls it, so a recreated view gets a fresh
        // WebView.
        if (mWebView == null) {
            mWebView = new WebView(getContext());
            ll_webview.addView(mWebView);
        }
        // Built against this WebView and exposed to page scripts under the name "zenmerex" further
        // down.
        mWebInterface = new InterfaceWeb(getActivity(),mWebView) ;
        ll_neterror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when a connection is present; otherwise the tap does nothing and
                // the error panel stays.
                if (NetWorkUtil.isNetworkConnected(getContext())) {
                    ll_neterror.setVisibility(View.VISIBLE);
                    tv_neterror.setText(getString(R.string.load_more));
                    //重新加载网页
                    mWebView.loadUrl(mUrl);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        /** 支持缩放 */
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden when the version
        // check passes.
        if (AndroidVersionCheckUtils.hasHoneycomb()) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Images are held back during load and unblocked in onPageFinished once the page ends
        // without a host-lookup or proxy-auth error.
        mWebView.getSettings().setBlockNetworkImage(true);
        //滚动条显示在内容外侧并覆盖
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.addJavascriptInterface(mWebInterface, "zenmerex");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // 8 * 1024 * 1024 = 8388608 bytes of app cache in the private "cache" directory, while the
        // cache mode set below makes loads bypass the cache.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = this.getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebViewClient wvc = new WebViewClient() {
            // Last error code seen; every onLoadResource resets it to 0, so onPageFinished sees an
            // error only if no resource loaded after it.
            int mErrorCode = 0;

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                // Form data is posted again without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                setLoadSuccess(true);
                mErrorCode = 0;
                if (getActivity() != null &&
                        getActivity() instanceof BeamBaseActivity&&
                        ((BeamBaseActivity) getActivity()).getToolbar() != null&&
                        ((BeamBaseActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_close) != null) {
                    // With a previous history entry the navigation icon becomes the close icon,
                    // and on the first page it is the back arrow; the separate toolbar_close view
                    // is hidden either way, and the first-page branch leaves isLoadSuccess false.
                    if (mWebView.canGoBackOrForward(-1)) {
                        ((BeamBaseActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_close).setVisibility(View.GONE);
                        ((BeamBaseActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.ic_web_close);
                        setLoadSuccess(true);
                    } else {
                        setLoadSuccess(false);
                        ((BeamBaseActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_close).setVisibility(View.GONE);
                        ((BeamBaseActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    // Example: onReceivedError records ERROR_HOST_LOOKUP and no resource loads
                    // afterwards, so the error panel stays; with 0 or any other code the page is
                    // shown and all panels are hidden.
                    if (mErrorCode != WebViewClient.ERROR_HOST_LOOKUP && mErrorCode != WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                        mWebView.getSettings().setBlockNetworkImage(false);
                        setLoadSuccess(true);
                        view.setVisibility(View.VISIBLE);
                        ll_progress.setVisibility(View.GONE);
                        ll_neterror.setVisibility(View.GONE);
                        ll_inexistence.setVisibility(View.GONE);
                    } else {
                        setNetError();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own site (the API's domain) opens here, with the bridge; other links go to the browser.
                String host = Uri.parse(url).getHost(), own = Uri.parse(APIClientHome.getBASEURL()).getHost();
                // Drops the first label of the API host. For "a.b.c", own becomes "b.c", so hosts
                // "b.c" and "x.b.c" stay in the WebView, while "b.c.d" or a URL with no host goes
                // to an external ACTION_VIEW.
                own = own.substring(own.indexOf('.') + 1);
                if (host == null || !(host.equals(own) || host.endsWith("." + own))) {
                    try {
                        // If no app handles the intent, the exception is printed and the link
                        // still counts as handled.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Matching URLs are loaded explicitly and remembered in mUrl so the error panel
                // can retry them.
                view.loadUrl(url);
                setUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Kept so onPageFinished, which can fire after an error, can single out
                // host-lookup and proxy-auth failures.
                mErrorCode = errorCode;
                setLoadSuccess(false);
                setNetError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default implementation cancels the request, so the page is not shown and the
                // error panel takes over.
                super.onReceivedSslError(view, handler, error);
                setLoadSuccess(false);
                setNetError();
            }
        };
        mWebView.setWebViewClient(wvc);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the load, detaches the WebView from its parent, then destroys it; nulling the
        // field makes onCreateView build a fresh one next time.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mWebView);
            }
            mWebInterface = null;
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void onLoadWeb(String url) {
        // The URL is stored before loading so the error panel's retry reloads the same address.
        setUrl(url);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }

    /**
     * 设置网络连接错误页面显示
     */
    public void setNetError() {
        // Hides progress and the inexistence panel so only the error panel shows, with the
        // loading_error text.
        ll_progress.setVisibility(View.GONE);
        ll_neterror.setVisibility(View.VISIBLE);
        ll_inexistence.setVisibility(View.GONE);
        tv_neterror.setText(getString(R.string.loading_error));
    }
    /**
     *
     *地址更新
     */
    private void setUrl(String url) {
        this.mUrl = url;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    public boolean getLoadSuccess() {
        return isLoadSuccess;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        // Forwards the fragment lifecycle to the WebView, which exists only between onCreateView
        // and onDestroyView.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

}
