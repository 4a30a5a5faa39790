/*
 * Drives one share: the constructor builds a Umeng ShareAction board over the given targets plus
 * an optional copy-link button, share() opens it, and each board tap is routed to a per-platform
 * handler that checks the client app is installed and sends title, text, link and image. Results
 * come back through umShareListener, which shows a toast and, on success only, calls the stored
 * success callback. Fields set in the constructor are read by all the handlers, so they must be in
 * place before createShareAction runs.
 */
package com.zenmerex.libnews.socialize;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenmerex.libnews.base.IShareSuccessCallback;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class UmengShareUtil {

	/**
	 * An empty title or text becomes a run of spaces rather than an empty string. appName and
	 * iconResourceId are filled before createShareAction, because createImage reads the icon when
	 * no image path is given.
	 */
	public UmengShareUtil(Activity mContext, SHARE_MEDIA[] displaylist, String title, String text, String targetUrl, String imagePath, boolean hasCopy) {
		this.mContext = mContext;
		// The copy keeps later changes to the caller's array off this board.
		this.displaylist = displaylist.clone();
		this.title = TextUtils.isEmpty(title) ? "   " : title;
		this.text = TextUtils.isEmpty(text) ? "    " : text;
		this.targetUrl = targetUrl;
		this.imagePath = imagePath;
		this.hasCopy = hasCopy;
		this.appName = getApplicationName();
		this.iconResourceId = mContext.getApplicationContext().getApplicationInfo().icon;

		// Sets the library's IsToastTip flag to false before the board is built; this class
		// reports outcomes itself through showResult.
		Config.IsToastTip = false;
		createShareAction();
	}

	/**
	 * Only the image is rebuilt; handlers read the image field when tapped, so later taps on the
	 * already built board use the new one.
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		createImage();
	}
	/**
	 * Falls back to "" when the package lookup fails; the label is cast to String.
	 */
	public String getApplicationName() {

		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = mContext.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return applicationInfo == null ? "" : (String) packageManager.getApplicationLabel(applicationInfo);
	}

	public void share() {

		// && binds tighter than ||, so the board opens when the list is non-empty or the copy
		// button is enabled; for example, an empty list with hasCopy true still opens it.
		if (displaylist != null && displaylist.length != 0 || hasCopy) {
			if (shareAction != null) {
				shareAction.open();
			}
		} else {
			showResult(mContext.getString(R.string.no_share_action_str));
		}
	}
	/**
	 * Stores the callback before opening so umShareListener can call it when a share succeeds.
	 */
	public void share(IShareSuccessCallback successCallback) {
		this.successCallback = successCallback;
		share();
	}

	private void createShareAction() {
		shareAction = new ShareAction(mContext).setDisplayList(displaylist).setCallback(umShareListener).setShareboardclickCallback(shareBoardlistener);

		if (hasCopy) {
			// Adds the custom copy-link button; its KEYWORD is what itemClickOptions matches when
			// the board reports a tap with no SHARE_MEDIA.
			shareAction.addButton(SHOWRD_RESSTR, KEYWORD, ICON, ICON_GRAY);
		}

		createImage();
	}

	/**
	 * With no path the app icon stands in, with no title or link attached; an image from a path
	 * also uses that path as its thumbnail.
	 */
	private void createImage() {
		if (TextUtils.isEmpty(imagePath)) {
			image = new UMImage(mContext, iconResourceId);
		} else {
			image = new UMImage(mContext, imagePath);
			image.setTitle(title);
			image.setThumb(imagePath);
			image.setTargetUrl(targetUrl);
		}
	}

	private void itemClickOptions(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
		if (share_media == null) {
			if (snsPlatform.mKeyword.equals(KEYWORD)) {
				optionCpClicked();
			}

		} else {
			optionCommonClicked(share_media);
		}
	}

	/**
	 * Targets not listed here are ignored without feedback.
	 */
	private void optionCommonClicked(SHARE_MEDIA share_media) {

		if (share_media == SHARE_MEDIA.EMAIL) {
			optionEmailClicked();
		} else if (share_media == SHARE_MEDIA.WEIXIN) {
			optionWeiXinClicked();
		} else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
			optionWeiXinCircleClicked();
		} else if (share_media == SHARE_MEDIA.SINA) {
			optionSinaWbClicked();
		} else if (share_media == SHARE_MEDIA.SMS) {
			optionSmsClicked();
		} else if(share_media == SHARE_MEDIA.QQ){
			optionQQClicked();
		}else if (share_media == SHARE_MEDIA.QZONE) {
			optionQzoneClicked();
		}

	}

	private void optionQzoneClicked() {
		// Qzone sharing is gated on the QQ client being installed, and shows the QQ install
		// message otherwise.
		if (UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.QQ)) {
			new ShareAction(mContext).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withTitle(title).withText(text).withTargetUrl(targetUrl).withMedia(image).share();;
		} else {
			showResult(mContext.getString(R.string.libnews_share_install_qq));
		}
	}

	private void optionQQClicked() {
		if (UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.QQ)) {
			new ShareAction(mContext).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(title).withText(text).withTargetUrl(targetUrl).withMedia(image).share();
		} else {
			showResult(mContext.getString(R.string.libnews_share_install_qq));
		}
	}


	private void optionWeiXinCircleClicked() {
		if (UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.WEIXIN_CIRCLE)) {
			new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(title).withText(text).withTargetUrl(targetUrl).withMedia(image).share();
		} else {
			showResult(mContext.getString(R.string.libnews_share_install_wx));
		}
	}

	private void optionWeiXinClicked() {
		if (UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.WEIXIN)) {
			new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(title).withText(text).withTargetUrl(targetUrl).withMedia(image).share();
		} else {
			showResult(mContext.getString(R.string.libnews_share_install_wx));
		}
	}

	private void optionSinaWbClicked() {
		// Replaces the stored text with the title, so a later email share from this instance uses
		// the title too; two spaces are appended to what is sent.
		if (image != null) {
			text = title;
			if (UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.SINA)) {
				new ShareAction(mContext).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withText(text + "  ").withTargetUrl(targetUrl).withMedia(image).share();
			} else {
				showResult(mContext.getString(R.string.libnews_share_install_sina));
			}
		} else {
			showResult(mContext.getString(R.string.libnews_image_no_empty));
		}
	}

	private void optionEmailClicked() {

		ShareAction shareAction = new ShareAction(mContext).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener);

		if (!TextUtils.isEmpty(title)) {
			String titleText = mContext.getString(R.string.libnews_email_title);
			titleText = String.format(titleText, appName, title);
			shareAction.withTitle(titleText);
		}

		String html = mContext.getString(R.string.libnews_email_html);
		// Argument order must match the placeholders in the libnews_email_html resource: title,
		// image path twice, text, app name, link twice.
		html = String.format(html, title, imagePath, imagePath, text, appName, targetUrl, targetUrl);

		shareAction.withText(html).share();
	}

	private void optionSmsClicked() {
		ShareAction shareAction = new ShareAction(mContext).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener);

		String content = mContext.getString(R.string.libnews_sms_content);
		// Placeholders in libnews_sms_content take title, link and app name in that order.
		content = String.format(content, title, targetUrl, appName);

		shareAction.withText(content).share();

	}

	private void optionCpClicked() {
		// With an empty link nothing is copied and no message is shown; otherwise the trimmed link
		// goes to the clipboard.
		if (!TextUtils.isEmpty(targetUrl)) {
			// 获取系统剪贴板
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// 把文本数据传入ClipboardManager
			cmb.setPrimaryClip(ClipData.newPlainText("text", targetUrl.trim()));
			showResult(mContext.getString(R.string.libnews_cp_suucess));
		}
	}

	private final ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			itemClickOptions(snsPlatform, share_media);
		}
	};

	/**
	 * Only onResult calls the success callback; errors and cancels just show a toast.
	 */
	private final UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showResult(mContext.getString(R.string.libnews_share_success));
			if (successCallback != null) {
				successCallback.success();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showResult(mContext.getString(R.string.libnews_share_fail));
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showResult(mContext.getString(R.string.libnews_share_cancel));
		}
	};

	private void showResult(String result) {
		Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
	}

	private static final String SHOWRD_RESSTR = "copy_link";

	private static final String KEYWORD = "keyword_copy";

	private static final String ICON = "ums_copylink_icon";

	private static final String ICON_GRAY = "ums_copylink_icon";

	private int iconResourceId = 0;

	private String title = "", text = "", targetUrl = "", imagePath = "", appName = "";

	private UMImage image;

	private IShareSuccessCallback successCallback;
	private boolean hasCopy;

	private ShareAction shareAction;

	private Activity mContext;

	private SHARE_MEDIA[] displaylist;

}
