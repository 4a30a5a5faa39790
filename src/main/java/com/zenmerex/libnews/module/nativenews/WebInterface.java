/*
 * Runs commands that a web page sends, either as a Base64 JSON list in the "~" query parameter of
 * a URL given to openUrl, or as a JSON string passed from script to batch. Both paths parse the
 * text into a list of ResCommand and hand each item to doCommand. doCommand picks an action by
 * case-insensitive name: it calls the news API, opens a module through ModuleMgr, controls the
 * media player, toggles the bottom menu or saves an image. load sends API results back into the
 * page by loading a javascript: URL that calls a callback the page named, after checking that the
 * name is a plain identifier path. mIsShowingMenu is written by showBottomMenu and read through
 * isShowingMenu.
 */
package com.zenmerex.libnews.module.nativenews;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.module.audio.V_DjAudioView;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BitmapUtils;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MyBase64;
import com.zenmerex.newsapi.domain.news.R_news_digg;
import com.zenmerex.newsapi.domain.news.ResCommand;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 客户端与js结合，实现js调用的具体方法
 * 
 * 1, 传入 WebView 指定动作
 * 2, 根据动作名称(name)及传参建立新模块(fragment or activity)
 * 3, start next module
 */
public class WebInterface {
    /**
     * Target for the javascript: URLs that load uses to call the page's callbacks.
     */
    private final WebView mWebView;
    private final FragmentActivity mActivity;
    /**
     * Holds the last display value passed to showBottomMenu, where "1" means shown. It is public,
     * so other code can also set it directly.
     */
    public  String            mIsShowingMenu = "1";
    /**
     * Only the five-argument constructor sets this; with the other constructors it stays null, and
     * every F_HtmlBrowserFragment instanceof check fails, so those commands do nothing.
     */
    private Fragment          mfragment;

    private V_DjVideoView mVideoView;

    private V_DjAudioView mAudioView;

    public WebInterface(FragmentActivity activity, Fragment fragment, WebView webView, V_DjVideoView videoView, V_DjAudioView audioView) {
        mActivity = activity;
        mfragment = fragment;
        mWebView = webView;
        mVideoView = videoView;
        mAudioView = audioView;
    }

    /**
     * Leaves the fragment and the video and audio views null.
     */
    public WebInterface(FragmentActivity activity, WebView webView){
        mActivity = activity;
        mWebView = webView;
    }

    public WebInterface(FragmentActivity activity, WebView webView, V_DjVideoView videoView, V_DjAudioView audioView){
        mActivity = activity;
        mWebView = webView;
        mVideoView = videoView;
        mAudioView = audioView;
    }

    /**
     * True only for "1" in any case. For example, "0", "null" or "2" all give false.
     */
    public boolean isShowingMenu() {
        return mIsShowingMenu.equalsIgnoreCase("1");
    }

    /**
     * 执行 url 中携带的动作
     * @param url 其查询参数 "~" 为经 Base64 编码的命令列表(JSON)；
     *             参数为空、解码或解析失败时，在新的浏览页面中打开该 url
     */
    public void openUrl(String url){
        Uri uri = Uri.parse(url);
        String actions = uri.getQueryParameter("~");

        // A missing or empty "~" runs no commands and opens the whole URL in a browser page
        // instead.
        if (StringUtils.isEmpty(actions)){
            A_WebBrowserActivity.gotoActivity(mActivity, "", url, "");
            return;
        }

        String str_Json = "";
        try{
            str_Json = new String(MyBase64.base64ToByteArray(actions),"UTF-8");
        }catch (Exception e){
            A_WebBrowserActivity.gotoActivity(mActivity, "", url, "");
            return;
        }

        Gson gson = new Gson();
        Type arraylistType = new TypeToken<ArrayList<ResCommand>>(){}.getType(); //返回类型token列表
        ArrayList<ResCommand> cmdlist;
        try {
            // Gson returns null for empty or blank input, and the check below handles that.
            cmdlist = gson.fromJson(str_Json, arraylistType);
        } catch (JsonParseException e) {
            A_WebBrowserActivity.gotoActivity(mActivity, "", url, "");
            return;
        }
        // An empty or null list does nothing; unlike decode or parse failures, the URL is not
        // opened.
        if (cmdlist == null || cmdlist.size() ==0){
            //没有对象列表，则什么都不做。
        }
        else {
            // Commands run one after another in list order. An exception from one of them ends the
            // loop, so later commands do not run.
            for (ResCommand cmd : cmdlist) {
                doCommand(cmd);
            }
        }
    }

    @JavascriptInterface
    public void load(String id, int option, final String donecallback, final String failback){
        LogUtils.e("JS load 被调用");
        APIClient.getInstance().news_digg(id,option)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_news_digg>() {
                    @Override
                    public void onNext(R_news_digg resp) {
                        if (resp.isError()){
                            // Callback names are checked before they are joined into script text;
                            // if a name is invalid, no callback is made at all.
                            if (!isCallbackName(failback)) {
                                LogUtils.e("JS load 回调名无效");
                                return;
                            }
                            // 消息作为 JS 字符串字面量传入
                            String msg = new Gson().toJson(resp.getMsg());
                            // For example, code 500 with msg Busy becomes
                            // javascript:fail(500,"Busy").
                            mWebView.loadUrl("javascript:" + failback + "(" + resp.getCode() + "," + msg + ")");
                        }
                        else{
                            if (!isCallbackName(donecallback)) {
                                LogUtils.e("JS load 回调名无效");
                                return;
                            }
                            Gson gson = new Gson();
                            // Null data serializes as null, so the page receives done(null).
                            String data = gson.toJson(resp.getData());
                            mWebView.loadUrl("javascript:" + donecallback + "(" + data + ")");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a transport error nothing is sent back; neither callback is called.
                        super.onError(e);
                        LogUtils.e(e.getMessage());
                    }
                });
    }

    /**
     * 回调名须为标识符或以 "." 连接的标识符
     */
    private static boolean isCallbackName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "a.", ".a" and "a..b" are rejected.
        // "app.onDone" passes, while "f()" fails on the '('.
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                // Java accepts ignorable control characters as identifier parts, so they are
                // rejected here separately.
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void doCommand(ResCommand cmd) {
        // Names match case-insensitively, and names not listed here are ignored.
        if (cmd.getName().equalsIgnoreCase("load")){
            String doneback = cmd.getDoneback();
            String failback = cmd.getFailback();
            // Expects a nested "paras" object holding string values id and option. option must be
            // decimal text such as "1", or Integer.parseInt throws.
            LinkedTreeMap<String, String> parasMasp = (LinkedTreeMap<String, String>)cmd.getParas().get("paras");
            String id = parasMasp.get("id");
            int option = Integer.parseInt(parasMasp.get("option"));
            load(id,option,doneback,failback);
        }
        else if (cmd.getName().equalsIgnoreCase("subscription")) {
            // Passes only the paras map, while openview passes the whole command to
            // ModuleMgr.doAction.
            ModuleMgr.doAction(mActivity, cmd.getParas());
        }else if(cmd.getName().equalsIgnoreCase("openVideoPlayer")){
            // Concatenating with "" turns a missing key into the text "null". For example, with no
            // "full" key the fragment gets "null", not "1".
            String url ="" + cmd.getParas().get("url");
            String start ="" + cmd.getParas().get("start");
            String full ="" + cmd.getParas().get("full");
            String live ="" + cmd.getParas().get("live");
            // Runs only inside F_HtmlBrowserFragment, always with turnoff 2.
            if (mfragment instanceof F_HtmlBrowserFragment) {
                ((F_HtmlBrowserFragment)mfragment).openVideoPlayer(url,start,full,live,2L);
            }
        }else if(cmd.getName().equalsIgnoreCase("openAudioPlayer")){
            String urls ="" + cmd.getParas().get("urls");
            String index ="" + cmd.getParas().get("index");
            String url ="" + cmd.getParas().get("url");
            String title ="" + cmd.getParas().get("title");
            String poster ="" + cmd.getParas().get("poster");
            if (mfragment instanceof F_HtmlBrowserFragment) {
                ((F_HtmlBrowserFragment)mfragment).openAudioPlayer(url,"",poster,title);
            }
        }else if(cmd.getName().equalsIgnoreCase("closeVideoPlayer")){
            if (mfragment instanceof F_HtmlBrowserFragment) {
                ((F_HtmlBrowserFragment)mfragment).closeVideoPlayer();
            }
        }else if(cmd.getName().equalsIgnoreCase("videoPause")){
            if (mfragment instanceof F_HtmlBrowserFragment) {
                ((F_HtmlBrowserFragment)mfragment).videoPause();
            }
        }else if(cmd.getName().equalsIgnoreCase("videoPlay")){
            videoPlay();
        }else if (cmd.getName().equalsIgnoreCase("bottomToolBar")) {
            // Only "0" hides the menu; any other value, including "null", shows it.
            String display = ""+cmd.getParas().get("display");
            String doneback = cmd.getDoneback();
            showBottomMenu(display,doneback);
        }else if (cmd.getName().equalsIgnoreCase("openview")) {
            show(cmd);
        }else if (cmd.getName().equalsIgnoreCase("saveImage")) {
            String url = ""+cmd.getParas().get("url");
            saveImage(url);
        }
    }

    @JavascriptInterface
    public void show(ResCommand resCommand) {
        ModuleMgr.doAction(mActivity, resCommand);
    }

    @JavascriptInterface
    public void showBottomMenu(String paras,String doneback) {
        // The value is stored before the fragment check, so isShowingMenu changes even when no
        // fragment is attached.
        mIsShowingMenu=paras;
        if(mfragment instanceof F_HtmlBrowserFragment){
            if(paras.equals("0")){
                ((F_HtmlBrowserFragment)mfragment).hideBottomMenu(doneback);
            }else{
                ((F_HtmlBrowserFragment)mfragment).showBottomMenu();
            }
        }
    }

    @JavascriptInterface
    public void batch(String cmd, int encode) {
        String str_Json = "";
        // encode 1 means Base64 text; any other value is taken as raw JSON.
        if (encode == 1) {
            try {
                str_Json = new String(MyBase64.base64ToByteArray(cmd), "UTF-8");
            } catch (Exception e) {
                // Unlike openUrl, failures here only log and return, with no browser fallback.
                LogUtils.e("JS batch 命令无法解码：" + e.getMessage());
                return;
            }
        } else {
            str_Json = cmd;
        }
        Gson gson = new Gson();
        Type arraylistType = new TypeToken<ArrayList<ResCommand>>(){}.getType(); //返回类型token列表
        ArrayList<ResCommand> cmdlist;
        try {
            cmdlist = gson.fromJson(str_Json, arraylistType);
        } catch (JsonParseException e) {
            LogUtils.e("JS batch 命令无法解析：" + e.getMessage());
            return;
        }
        if (cmdlist == null || cmdlist.size() ==0){
            //同理，没有对象列表，则什么都不做。
        }
        else {
            for (ResCommand command : cmdlist) {
                doCommand(command);
            }
        }
    }

    /**
     * 保存网络图片
     *
     * @param paras 图片地址
     */
    @JavascriptInterface
    public void saveImage(String paras) {
        //避免频繁点击
        if (!BizUtils.isDoubleClick()) {
            BitmapUtils.saveBitmap(mActivity,paras);
        }
    }

    @JavascriptInterface
    public void openVideoPlayer(final String url, final String start, final String full, final String live, final long turnoff) {
        LogUtils.e("JS函数：WebInterface.openVideoPlayer");
        // Script calls arrive on a WebView background thread, so the view and orientation changes
        // are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVideoView != null){
                    mVideoView.setVideoUrl(url);
                    // "1" means live for live and landscape for full; any other text means not
                    // live and portrait.
                    mVideoView.setIsVideoLive(live.equals("1"));
                    mVideoView.initDjVideoView(turnoff);
                    if(full.equals("1")){
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }else{
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void openAudioPlayer(String[] urls,String index,String url, String title, String poster) {
    }

    @JavascriptInterface
    public void closeVideoPlayer() {
        LogUtils.e("JS函数 WebInterface.closeVideoPlayer");
        // Posted to the UI thread for the same reason as in openVideoPlayer.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVideoView != null){
                    mVideoView.onVideoFinish();
                }
            }
        });
    }

    @JavascriptInterface
    public void videoPause() {
        LogUtils.e("JS函数 WebInterface.videoPause");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mVideoView != null){
                    mVideoView.videoPause();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void videoPlay() {
        LogUtils.e("请完善函数 WebInterface.videoPlay");
    }

}
