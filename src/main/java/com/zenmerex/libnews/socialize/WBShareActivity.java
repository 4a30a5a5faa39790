/*
 * Subclass of the library's WBShareCallBackActivity that adds nothing and inherits all its
 * behavior.
 */
package com.zenmerex.libnews.socialize;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
