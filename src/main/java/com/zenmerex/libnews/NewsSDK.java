package com.zenmerex.libnews;

import com.zenmerex.libnews.base.IDoFavorite;
import com.zenmerex.libnews.base.ISocializeShare;

/**
 * The plug-in points the host app gives the news library: who keeps favorites and who shares.
 * The Application sets Default at start-up; while it is null (or a provider is null) the
 * favorite and share icons stay hidden (BizUtils.canShowFavoriteIcon / showShareIcon).
 */
public class NewsSDK {

	public static NewsSDK Default;

	private final IDoFavorite iDoFavorite;
	private final ISocializeShare iSocializeShare;

	public NewsSDK(IDoFavorite iDoFavorite, ISocializeShare iSocializeShare) {
		this.iDoFavorite = iDoFavorite;
		this.iSocializeShare = iSocializeShare;
	}

	public IDoFavorite getIDoFavorite() {
		return iDoFavorite;
	}

	public ISocializeShare getISocializeShare() {
		return iSocializeShare;
	}
}
