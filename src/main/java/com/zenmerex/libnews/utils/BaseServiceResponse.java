/*
 * An RxJava Subscriber base for network calls. For each emitted value it first copies the response
 * token into APIConsts, then shows a toast if the response is flagged as a business error, and
 * then hands the value to onMyNext. On error it shows a toast for Retrofit failures before passing
 * the throwable to onMyError. Subclasses override onMyNext and onMyError rather than the
 * Subscriber callbacks, so the shared token and toast handling runs first.
 */
package com.zenmerex.libnews.utils;

import com.zenmerex.af.common.log.LogUtils;
import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.zenmerex.newsapi.ResponseBase;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

import rx.Subscriber;

public class BaseServiceResponse<T> extends Subscriber<T> {

	@Override
	public void onCompleted() {
		// Unsubscribes once the stream completes; subclasses get no completion hook of their own.
		unsubscribe();
	}

	@Override
	public void onError(Throwable e) {

		if (processException(e)) {
			//通用异常拦截,全局性质异常弹出提示
		}
		// onMyError runs whether or not processException recognised the error, so subclasses see
		// every failure, including ones that already produced a toast.
		onMyError(e);
	}

	@Override
	public void onNext(T t) {
		//更新dc
		if(t instanceof ResponseBase){
			ResponseBase<T> sampleResponse = (ResponseBase<T>)t;
			String dc = sampleResponse.getToken();
			// The token is written only when it differs from the value APIConsts currently holds;
			// values that are not ResponseBase leave it untouched.
			if (!APIConsts.getDc().equals(dc)) {
				APIConsts.setDc(dc);
			}
		}
		
		if (onServiceError(t)) {
			//业务异常处理
		}
		// onMyNext still receives the value when onServiceError flagged it, so a subclass must
		// check isError itself if it needs to skip error payloads.
		onMyNext(t);
	}

	/**
	 * @param e
	 * @category 异常抛出
	 */
	public void onMyError(Throwable e) {
	}

	/**
	 * @param data
	 * @category 正常消分发
	 */
	public void onMyNext(T data) {
	}

	/**
	 * @param e
	 * @category 各种异常捕获
	 */
	protected boolean processException(Throwable e) {

		// Returns true only for a RetrofitError; null and every other throwable type return false
		// without a toast.
		boolean isTreated = false;

		if (e == null) {
			return false;
		}

		if (e instanceof RetrofitError) {
			RetrofitError error = (RetrofitError) e;
			// A non-null response means the server answered with an HTTP status. Every status,
			// listed or default, shows the same server-error toast, so only the log line carries
			// the code. A null response gets the network-error toast instead.
			if (error.getResponse() != null) {
				LogUtils.e("服务器开小差了,错误代码:" + error.getResponse().getStatus());
				switch (error.getResponse().getStatus()) {
					case HttpURLConnection.HTTP_NOT_FOUND:
						// 404错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;

					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						// 500错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;

					case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
						// 501错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;

					case HttpURLConnection.HTTP_BAD_GATEWAY:
						// 502网关错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;

					case HttpURLConnection.HTTP_UNAVAILABLE:
						// 503服务错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;
					default:
						// 其他错误，直接提示服务器异常
						ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_server_error));
						break;
				}
			} else {
				// 请检查你的网络
				ToastUtils.showToast(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.toast_net_error));
			}
			isTreated = true;
		}
		return isTreated;
	}

	/**
	 * @param data
	 * @category 业务异常捕获
	 */
	public boolean onServiceError(T data) {

		if(data instanceof ResponseBase){
			ResponseBase<T> sampleResponse = (ResponseBase<T>)data;
			
			if(sampleResponse.isError()){
				// The server message is shown as-is and true is returned; non-ResponseBase data
				// and responses not flagged as errors return false.
				ToastUtils.showToast(LibGlobal.getApp(), sampleResponse.getMsg());
				return true;
			}
		}
		
		return false;
	}
}
