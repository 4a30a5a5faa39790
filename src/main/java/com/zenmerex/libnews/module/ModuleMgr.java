/*
 * Turns navigation requests into screen launches chosen by an integer model code. The ResInfo,
 * ResCommand and ResComment overloads either open an http URL straight in the web browser activity
 * or build a parameter map and pass it to the map overload. That overload reads model, url, id,
 * title and info from the map and picks the activity. An unknown model opens an error URL from
 * LibGlobal and logs an error.
 */
package com.zenmerex.libnews.module;

import android.content.Context;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.module.audio.A_AudioActivity;
import com.zenmerex.libnews.module.nativenews.A_HtmlBrowserActivity;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.module.normalweb.A_WebBrowserActivity;
import com.zenmerex.libnews.module.photos.A_PhotosActivity;
import com.zenmerex.libnews.module.specialcolumnlist.A_SpecialcolumnActivity;
import com.zenmerex.libnews.module.specialtopic.A_SpecialActivity;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.ResCommand;

import java.util.HashMap;
import java.util.Map;

public class ModuleMgr {

	public static void doAction(Context context, Map<String, Object> params) {
		String url = "";
		// "model" must be present and its text must parse as an int: a missing key throws
		// NullPointerException and "abc" throws NumberFormatException. For example, "13" parses to
		// 13 and opens the video screen.
		int model = Integer.parseInt(params.get("model").toString());
		if (params.get("url") != null) {
			url = params.get("url").toString();
		}
		String id = "";
		if (params.get("id") != null) {
			id = params.get("id").toString();
		}
		String title = "";
		if (params.get("title") != null) {
			title = params.get("title").toString();
		}
		// An empty ResInfo is used when the map has none, so the activities below never receive a
		// null info.
		ResInfo info = new ResInfo();
		if (params.get("info") != null) {
			info = (ResInfo) params.get("info");
		}
		// Codes 7, 2, 3, 4, 5, 11, 13, 17 and 22 each open a screen; any other code goes to the
		// error page.
		if (model == 7) {
			// 网址
			A_WebBrowserActivity.gotoActivity(context, "", url, "", id);
		} else if (model == 2) {
			// 新闻
			A_HtmlBrowserActivity.gotoActivity(context, id, info);
		} else if (model == 3) {
			// 图集
			A_PhotosActivity.gotoActivity(context, id, info);
		} else if (model == 4) {
			// 专题
			String shareThumbUrl = "";
			// Only read for model 4; the ResInfo overload fills it from the item's image.
			if (params.get("share_thumb_url") != null) {
				shareThumbUrl = params.get("share_thumb_url").toString();
			}
			A_SpecialActivity.gotoActivity(context, id, shareThumbUrl);
		} else if (model == 5) {
			A_SpecialcolumnActivity.gotoActivity(context, id, title);
		} else if (model == 11) {
			// 评论
			A_CommentListActivity.gotoActivity(context, id);
		} else if (model == 13 || model == 17) {
			// 视频
			A_VideoCommentListActivity.gotoActivity(context, id, model, info);
		} else if (model == 22) {
			// 音频
			A_AudioActivity.gotoActivity(context, id, info);
		} else {
			// The unknown model is turned into text and passed with the id to build an error page
			// URL.
			String error_url = LibGlobal.getInstance().getErrorModelUrl(
					"" + model, id);
			A_WebBrowserActivity.gotoActivity(context, "", error_url, "");
			LogUtils.e("无法识别的model值。");
		}
	}

	/**
	 * Takes the browser path only when targeturl is non-empty, starts with "http" in any letter
	 * case, and id is non-empty. With an http URL but an empty id, the map path runs instead.
	 */
	public static void doAction(Context context, ResInfo info) {
		Map<String, Object> params = new HashMap<>();
		params.put("title", info.getTitle());
		params.put("model", info.getModel());
		params.put("url", info.getTargeturl());
		params.put("info", info);
		String url = info.getTargeturl();
		String id = info.getId();
		if (!StringUtils.areNotEmpty(url)
				|| !url.toLowerCase().startsWith("http")
				|| !StringUtils.areNotEmpty(id)) {
			// Model 5 uses the rechid as its id, and model 4 also passes its image for sharing;
			// all other models use the item's id.
			if (info.getModel() == 5) {
				params.put("id", "" + info.getRechid());
			} else if (info.getModel() == 4) {
				params.put("id", info.getId());
				params.put("share_thumb_url", info.getImage());
			} else {
				params.put("id", info.getId());
			}
			doAction(context, params);
		} else {
			A_WebBrowserActivity.gotoActivity(context, "", url, "", id);
		}
	}

	public static void doAction(Context context, ResCommand resCommand) {
		// A missing targeturl becomes the string "null", which is non-empty but does not start
		// with "http", so it falls through to the map path.
		String url = "" + resCommand.getParas().get("targeturl");
		if (StringUtils.areNotEmpty(url)
				&& url.toLowerCase().startsWith("http")) {
			A_WebBrowserActivity.gotoActivity(context, "", url, "");
		} else {
			doAction(context, resCommand.getParas());
		}
	}

	/**
	 * No title or info is put in the map, so the map overload uses an empty title and a new
	 * ResInfo.
	 */
	public static void doAction(Context context, ResComment comment) {
		Map<String, Object> params = new HashMap<>();
		params.put("model", comment.getModel());
		params.put("id", comment.getInfoid());
		params.put("url", comment.getUrl());
		doAction(context, params);
	}

}
