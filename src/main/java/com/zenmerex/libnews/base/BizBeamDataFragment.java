/*
 * Base data fragment for the news screens that drives the host activity's progress and error pages
 * around a presenter-driven load. Loading starts through the presenter's onRefresh once the
 * activity is created, and setData hides the progress page when data arrives. The error helpers
 * show an error page, and tapping it swaps in a progress page and reloads through
 * errorViewOnClick. Each page gets a top margin that places it below the toolbar. Most methods
 * cast getActivity() straight to BeamBaseActivity, so they need an attached host of that type.
 */
package com.zenmerex.libnews.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.expansion.BeamBaseActivity;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.libnews.R;
import com.zenmerex.newsapi.ResponseBase;

public abstract class BizBeamDataFragment<T extends BizBeamDataFragmentPresenter, M> extends BeamDataFragment<T, M> {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load after the super call, so the presenter fetches only once the
        // fragment's activity has been created.
        getPresenter().onRefresh();
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight() {
        // Starts from the library's default height, so a value is still returned when the platform
        // lookup finds nothing or throws.
        int result = getResources().getDimensionPixelSize(R.dimen.default_statusbar_height);
        int resourceId = 0;
        try {
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when no such resource exists, so only a positive id replaces
            // the default.
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 根据服务返回数据显示错误结果
     *
     * @param serviceResponseData 服务返回数据
     * @param backgroundColorId   错误页背景色
     */
    public boolean showServiceErrorDetails(ResponseBase serviceResponseData, int backgroundColorId) {
        // Returns true when the caller should stop handling the response: when the fragment is
        // detached, or when the response is null or flagged as an error and the error page is
        // shown. Only a non-null, non-error response returns false.
        boolean shouldStop = true;
        if (getActivity() == null) {
            shouldStop = true;
        } else {
            ((BeamBaseActivity) (getActivity())).getExpansion().dismissProgressPage();
            // A null response also gets the error page, but its text stays as the layout's default
            // because there is no message to read.
            if (serviceResponseData == null || serviceResponseData.isError()) {
                View error_view = ((BeamBaseActivity) (getActivity())).getExpansion().showErrorPage();
                error_view.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorId));
                // The cast assumes the error page uses MarginLayoutParams; a top margin equal to
                // the toolbar height keeps the page below the toolbar.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) error_view.getLayoutParams();
                int dimension = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
                layoutParams.setMargins(0, dimension, 0, 0);
                error_view.setOnClickListener((v) -> {

                });
                TextView errorText = (TextView) error_view.findViewById(R.id.tv_neterror);
                if (serviceResponseData != null) {
                    errorText.setText(serviceResponseData.getMsg());
                }
                shouldStop = true;
            } else {
                shouldStop = false;
            }
        }
        return shouldStop;
    }

    /**
     * 显示加载过程
     */
    public void showProgressPageDetails(int backgroundColorId) {
        // Needs an attached BeamBaseActivity host, because getActivity() is cast without a check.
        View progress_view = ((BeamBaseActivity) (getActivity())).getExpansion().showProgressPage();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progress_view.getLayoutParams();
        int dimension = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
        layoutParams.setMargins(0, dimension, 0, 0);
        progress_view.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorId));
    }

    /**
     * 隐藏加载过程
     */
    public void dismissMyError() {
        ((BeamBaseActivity) (getActivity())).getExpansion().dismissProgressPage();
    }

    /**
     * 显示错误消息
     *
     * @param backgroundColorId 错误页背景色
     */
    public void showMyError(int backgroundColorId) {
        View error_view = ((BeamBaseActivity) (getActivity())).getExpansion().showErrorPage();
        error_view.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorId));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) error_view.getLayoutParams();
        // The top margin is the toolbar height, plus the status bar height on API 21 and later.
        // For example, a 168 px toolbar and a 72 px status bar give 240 px, or 168 px on older
        // releases.
        int dimension = 0;
        dimension += getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dimension += getStatusBarHeight();
        }
        layoutParams.setMargins(0, dimension, 0, 0);
        // A tap replaces the error page with the progress page, using the same margin rule, then
        // reloads through errorViewOnClick.
        error_view.setOnClickListener((View v) -> {
            ((BeamBaseActivity) (getActivity())).getExpansion().dismissErrorPage();
            View progress_view = ((BeamBaseActivity) (getActivity())).getExpansion().showProgressPage();
            ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) progress_view.getLayoutParams();
            int progressMargin = 0;
            progressMargin += getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressMargin += getStatusBarHeight();
            }
            progressParams.setMargins(0, progressMargin, 0, 0);
            errorViewOnClick();
        });
        TextView errorText = (TextView) error_view.findViewById(R.id.tv_neterror);
        errorText.setText(getResources().getString(R.string.loading_error));
    }

    /**
     * Like showMyError, but it does nothing when detached, hides any progress page first, and
     * offsets both pages by the toolbar height only.
     */
    public void showMyErrorDetail(int backgroundColorId) {
        if (getActivity() == null) {

        } else {
            ((BeamBaseActivity) (getActivity())).getExpansion().dismissProgressPage();
            View error_view = ((BeamBaseActivity) (getActivity())).getExpansion().showErrorPage();
            error_view.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorId));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) error_view.getLayoutParams();
            int dimension = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
            layoutParams.setMargins(0, dimension, 0, 0);
            error_view.setOnClickListener((View v) -> {
                ((BeamBaseActivity) (getActivity())).getExpansion().dismissErrorPage();
                View progress_view = ((BeamBaseActivity) (getActivity())).getExpansion().showProgressPage();
                ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) progress_view.getLayoutParams();
                int progressMargin = getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
                progressParams.setMargins(0, progressMargin, 0, 0);
                errorViewOnClick();
            });
            TextView errorText = (TextView) error_view.findViewById(R.id.tv_neterror);
            errorText.setText(getResources().getString(R.string.loading_error));
        }
    }


    /**
     * 点击错误页面执行的方法
     */
    public void errorViewOnClick() {
        // Subclasses may override this to change what a tap on the error page does.
        getPresenter().onRefresh();
    }

    @Override
    public void setData(M data) {
        super.setData(data);
        // The instanceof check lets data reach a detached fragment or one with another host
        // without a failed cast.
        if (getActivity() instanceof BeamBaseActivity) {
            ((BeamBaseActivity) getActivity()).getExpansion().dismissProgressPage();
        }
    }


}
