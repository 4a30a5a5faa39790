/*
 * Mutable holder for one share request: title, text, target link, image path and an optional
 * success callback, each set and read through plain accessors.
 */
package com.zenmerex.libnews.base;

import android.text.TextUtils;

/**
 * SocializeShare实体
 */
public class SocializeShareEntry {
    private String title;
    private String text;
    private String targetUrl;
    private String imagePath;
    /**
     * Optional; it stays null until setSuccessCallback is called.
     */
    private IShareSuccessCallback iShareSuccessCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public IShareSuccessCallback getSuccessCallback() {
        return iShareSuccessCallback;
    }

    public void setSuccessCallback(IShareSuccessCallback iShareSuccessCallback) {
        this.iShareSuccessCallback = iShareSuccessCallback;
    }

    /**
     * True only when both title and targetUrl are non-null and non-empty. Text and imagePath are
     * not checked, so an entry with a title and a link but no text passes.
     */
    private boolean canShare() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(targetUrl);
    }
}
