/*
 * Presenter bound to PluginBaseActivity; its onCreate only passes through to the base Presenter.
 */
package com.zenmerex.libnews.base;

import android.os.Bundle;

import com.zenmerex.gaf.mvp.bijection.Presenter;

public class PluginBasePresenter extends Presenter<PluginBaseActivity> {
    @Override
    protected void onCreate(PluginBaseActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
    }
}
