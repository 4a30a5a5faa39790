/*
 * Holds app keys for three share platforms plus SMS, email and copy switches, and derives from
 * them which targets are available; Builder fills the protected fields.
 */
package com.zenmerex.libnews.socialize;

import android.text.TextUtils;

public class ShareConfigBean {
	
	protected String wxKey;
	protected String wxSecret;
	protected String qqId;
	protected String qqKey;
	protected String sinaKey;
	protected String sinaSecret;
	protected boolean hasSms = false;
	protected boolean hasEmail = false;
	protected boolean hasCopy = false;

	public String getWxKey() {
		return wxKey;
	}

	public String getWxSecret() {
		return wxSecret;
	}

	public String getQqId() {
		return qqId;
	}

	public String getQqKey() {
		return qqKey;
	}

	public String getSinaKey() {
		return sinaKey;
	}

	public String getSinaSecret() {
		return sinaSecret;
	}

	/**
	 * Needs both parts: key "a" with an empty secret gives false, and so does a null key.
	 */
	public boolean isHasWx() {
		return !TextUtils.isEmpty(wxKey) && !TextUtils.isEmpty(wxSecret);
	}

	/**
	 * The circle and Qzone targets reuse the credentials of WEIXIN and QQ, so each one is on
	 * exactly when its partner is.
	 */
	public boolean isHasWxCircle() {
		return isHasWx();
	}

	public boolean isHasQQ() {
		return !TextUtils.isEmpty(qqId) && !TextUtils.isEmpty(qqKey);
	}

	public boolean isHasQzone() {
		return isHasQQ();
	}

	public boolean isHasSina() {
		return !TextUtils.isEmpty(sinaKey) && !TextUtils.isEmpty(sinaSecret);
	}

	public boolean isHasSms() {
		return hasSms;
	}

	public boolean isHasEmail() {
		return hasEmail;
	}

	public boolean isHasCopy() {
		return hasCopy;
	}

	
	/**
	 * Writes into one bean created in its constructor; build() returns that same instance rather
	 * than a copy, so setters called after build() still change the returned bean.
	 */
	public static class Builder {
		
		private ShareConfigBean mShareConfigBean;

		public Builder() {
			mShareConfigBean = new ShareConfigBean();
		}

		public Builder setWx(String key, String secret) {
			mShareConfigBean.wxKey = key;
			mShareConfigBean.wxSecret = secret;
			return this;
		}

		public Builder setQQ(String id, String key) {
			mShareConfigBean.qqId = id;
			mShareConfigBean.qqKey = key;
			return this;
		}

		public Builder setSina(String key, String secret) {
			mShareConfigBean.sinaKey = key;
			mShareConfigBean.sinaSecret = secret;
			return this;
		}

		/**
		 * These flags can only be switched on; a bean starts with all three false.
		 */
		public Builder setSms() {
			mShareConfigBean.hasSms = true;
			return this;
		}

		public Builder setEmail() {
			mShareConfigBean.hasEmail = true;
			return this;
		}

		public Builder setCopy() {
			mShareConfigBean.hasCopy = true;
			return this;
		}
		
		public ShareConfigBean build(){
			return mShareConfigBean;
		}

	}
}
