/*
 * No-argument callback signalling a successful share.
 */
package com.zenmerex.libnews.base;

/**
 * 成功分享回调
 */
public interface IShareSuccessCallback {

    void success();

}
