/*
 * Adds no members to ShareConfigBean; its Builder's constructor creates a UmengConfigBean
 * instance.
 */
package com.zenmerex.libnews.socialize;

public class UmengConfigBean extends ShareConfigBean {
	
	
	public static class Builder extends ShareConfigBean.Builder{
		
		private ShareConfigBean mShareConfigBean ;
		
		public Builder() {
			mShareConfigBean = new UmengConfigBean();
		}
		
	}

}
