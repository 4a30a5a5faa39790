/*
 * Links page scripts and the app. batch and openUrl decode a JSON list of ResCommand, either plain
 * or Base64 decoded as UTF-8, and run each entry through doCommand. The only name doCommand
 * recognises is "openview", which opens the command's url and title in a new A_WebPageActivity.
 * mActivity is the context for every navigation.
 */
package com.zenmerex.home.module.normalweb;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.utils.MyBase64;
import com.zenmerex.newsapi.domain.news.ResCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class InterfaceWeb {

	private final FragmentActivity mActivity;
	private final WebView mWebView;



	public InterfaceWeb(FragmentActivity activity, WebView webview) {
		mActivity = activity;
		mWebView = webview;
	}

	public void openUrl(String url) {
		Uri requestUri = Uri.parse(url);
		// Commands travel in the query parameter "~"; if it is absent or empty, the whole URL
		// opens in A_WebBrowserActivity instead.
		String batch=requestUri.getQueryParameter("~");
		if (StringUtils.isEmpty(batch)) {
			A_WebBrowserActivity.gotoActivity(mActivity, "", url, "");
		} else {
			String strJson=null;
			try {
				strJson = new String(MyBase64.base64ToByteArray(batch),
						"UTF-8");
			} catch (Exception e) {
				// A failure to decode falls back to opening the URL itself, as if no commands were
				// present.
				A_WebBrowserActivity.gotoActivity(mActivity, "", url, "");
				return;
			}
			Gson gson = new Gson();
			ArrayList<ResCommand> cmdlist = gson.fromJson(strJson, new TypeToken<ArrayList<ResCommand>>() {
			}.getType());
			// A null or empty command list does nothing.
			if(cmdlist==null||cmdlist.size()==0)
				return;
			for(ResCommand command:cmdlist){
				doCommand(command);
			}
		}
    }

	private void doCommand(ResCommand cmd) {
		// Names are compared case-insensitively, and any other name is ignored.
		if(cmd.getName().equalsIgnoreCase("openview")) {
		  show(cmd);
		}
	}


	

	@JavascriptInterface
	public void show(ResCommand resCommand) {//打开命令参数中的网页
		// Both values are cast from the command's parameter map to String.
		String url = (String) resCommand.getParas().get("url");
		String title = (String) resCommand.getParas().get("title");
		A_WebPageActivity.gotoActivity(mActivity, title, url, "");
	}


	@JavascriptInterface
	public void batch(String cmd, int encode) {//这个是直接编Json调，常用于多个命令组合
		String strJson = cmd;
		// encode 1 means Base64 decoded as UTF-8, and any other value treats cmd as raw JSON; a
		// decode failure drops the whole batch.
		if (encode == 1) {
			try {
				strJson = new String(MyBase64.base64ToByteArray(cmd), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		Gson gson = new Gson();
		ArrayList<ResCommand> cmdlist = gson.fromJson(strJson,new TypeToken<ArrayList<ResCommand>>() {}.getType());
		if (cmdlist == null || cmdlist.size() == 0)
			return;
		for (ResCommand command : cmdlist) {
			doCommand(command);
		}
	}

}
