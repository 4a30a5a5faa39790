/*
 * A single no-argument callback for implementers to run when a share control is clicked.
 */
package com.zenmerex.libnews.socialize;

public interface ShareClickListener {
	public void onShareClicked();
}
