/*
 * Builds query parameters for each endpoint of a news server and returns Rx Observables that do
 * the network work on the IO scheduler and deliver results on the Android main thread. Every
 * endpoint method follows the same path: get the cached Retrofit proxy for HTTP_API, fill a new
 * ApiRequestSign with its values, pass getParams() to the matching HTTP_API method, and wrap the
 * result with observableInit. Proxies live in a static map keyed by interface name, so the base
 * URL read from LibGlobal on the first call is the one every later call uses. onAppCreate sets up
 * APIConsts from LibGlobal's properties and preference config.
 */
package com.zenmerex.libnews.model;

import android.content.Context;

import com.zenmerex.gaf.sdk.api.APIClientModel;
import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.gaf.sdk.api.ApiRequestSign;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.newsapi.HTTP_API;
import com.zenmerex.newsapi.domain.comm.R_comm_digg;
import com.zenmerex.newsapi.domain.comm.R_comm_list;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;
import com.zenmerex.newsapi.domain.comm.R_comm_top;
import com.zenmerex.newsapi.domain.news.R_news_addbullet;
import com.zenmerex.newsapi.domain.news.R_news_audio;
import com.zenmerex.newsapi.domain.news.R_news_chnl;
import com.zenmerex.newsapi.domain.news.R_news_digg;
import com.zenmerex.newsapi.domain.news.R_news_focus;
import com.zenmerex.newsapi.domain.news.R_news_getarticle;
import com.zenmerex.newsapi.domain.news.R_news_getbullet;
import com.zenmerex.newsapi.domain.news.R_news_hot;
import com.zenmerex.newsapi.domain.news.R_news_list;
import com.zenmerex.newsapi.domain.news.R_news_photos;
import com.zenmerex.newsapi.domain.news.R_news_search;
import com.zenmerex.newsapi.domain.news.R_news_sp;
import com.zenmerex.newsapi.domain.news.R_news_video;
import com.zenmerex.newsapi.domain.sys.R_sys;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class APIClient extends APIClientModel {

	/**
	 * Page size sent by comm_top; news_list, comm_list and news_search send a literal 20 instead.
	 */
	private static final int PAGE_SIZE_TOP = 10;
	/**
	 * Page size sent by news_focus.
	 */
	private static final int PAGE_SIZE_FOCUS = 10;

	/**
	 * Option value sent to the news_rb endpoint by the one-argument news_rb_share.
	 */
	private static final int NEWS_RB_SHARE = 1;
	/**
	 * Option value sent to the news_rb endpoint by news_rb_read.
	 */
	private static final int NEWS_RB_READ = 2;

	/**
	 * Delegates to APIClientModel, which hands back the instance it keeps for this class.
	 */
	public static APIClient getInstance() {
		return APIClientModel.getInstance(APIClient.class);
	}

	/**
	 * Maps an interface's canonical name to its Retrofit proxy; filled lazily by
	 * getRestClient(Class, String).
	 */
	private static final Map<String, Object> restInstances = new HashMap<String, Object>();

	/**
	 * The base URL only matters on the first call, because later calls find HTTP_API already
	 * cached.
	 */
	private static HTTP_API getRestClient() {
		return getRestClient(HTTP_API.class, LibGlobal.getInstance()
				.AppBaseURL());
	}

	/**
	 * Requests run on an IO thread, results and errors arrive on the main thread, and
	 * unsubscribing happens on IO. Nothing in this class subscribes, so callers must subscribe to
	 * get a result.
	 */
	private static Observable observableInit(Observable observable) {
		return observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.unsubscribeOn(Schedulers.io());
	}

	/**
	 * Read and write timeouts are 15 seconds each; the connect timeout is left at OkHttp's
	 * default.
	 */
	private static RestAdapter createAdapter(String api_url) {
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(15, TimeUnit.SECONDS);
		// Adapter
		return new RestAdapter.Builder().setEndpoint(api_url)
				.setClient(new OkClient(okHttpClient)).build();
	}

	/**
	 * Create an instance of the specified Java interface to communicate with a
	 * server. Instances are cached by class name.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getRestClient(Class<T> clazz, String api_url) {
		// The key is the class name alone, so a later call with a different api_url still returns
		// the proxy built for the first URL.
		Object client = restInstances.get(clazz.getCanonicalName());
		if (client == null) {
			// On a cache miss, a new adapter and proxy are built and stored for later calls.
			RestAdapter restAdapter = createAdapter(api_url);
			client = restAdapter.create(clazz);
			restInstances.put(clazz.getCanonicalName(), client);
		}
		return (T) client;
	}

	/**
	 * Called when the application is created.
	 * 
	 * @param ctx
	 *            the application Instance
	 */
	@Override
	protected void onAppCreate(Context ctx) {
		// The superclass setup runs first, then APIConsts is created from LibGlobal's configs.
		super.onAppCreate(ctx);
		APIConsts.create(ctx, LibGlobal.getInstance().getPropertiesConfig(),
				LibGlobal.getInstance().getPreferenceConfig());
	}

	/**
	 * Unlike the other endpoint methods, this one is static. It sends no parameters beyond what
	 * ApiRequestSign adds by itself.
	 */
	public static Observable<R_sys> sys() {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		return observableInit(api.sys(ars.getParams()));
	}

	public Observable<R_news_chnl> news_chnl() {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		return observableInit(api.news_chnl(ars.getParams()));
	}

	/**
	 * Pages through a channel, with infoid and cmd passed as given and psize fixed at 20.
	 */
	public Observable<R_news_list> news_list(String chnlid, String infoid,
			String cmd) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("chnlid", chnlid);
		ars.addParam("infoid", infoid);
		ars.addParam("psize", 20);
		ars.addParam("cmd", cmd);
		return observableInit(api.news_list(ars.getParams()));
	}

	public Observable<R_news_focus> news_focus(String chnlid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("chnlid", chnlid);
		ars.addParam("psize", PAGE_SIZE_FOCUS);
		return observableInit(api.news_focus(ars.getParams()));
	}

	public Observable<R_news_sp> news_sp(String spid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("spid", spid);
		return observableInit(api.news_sp(ars.getParams()));
	}

	public Observable<R_news_photos> news_photos(String phid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("phid", phid);
		return observableInit(api.news_photos(ars.getParams()));
	}

	/**
	 * Sends option 1 to news_rb through the two-argument overload.
	 */
	public Observable news_rb_share(String infoid) {
		return news_rb_share(infoid, NEWS_RB_SHARE);
	}

	/**
	 * Despite its name, this goes through news_rb_share with option 2, so both paths hit the same
	 * news_rb endpoint.
	 */
	public Observable news_rb_read(String infoid) {
		return news_rb_share(infoid, NEWS_RB_READ);
	}

	/**
	 * Sends any option value unchanged to news_rb; the two methods above fix it at 1 or 2.
	 */
	public Observable news_rb_share(String infoid, int option) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("option", option);
		return observableInit(api.news_rb(ars.getParams()));
	}

	public Observable<R_news_video> news_video(String infoid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		return observableInit(api.news_video(ars.getParams()));
	}

	public Observable<R_news_getarticle> news_getarticle(String infoid,
			String tmplver) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("tmplver", tmplver);
		return observableInit(api.news_getarticle(ars.getParams()));
	}

	/**
	 * The option is forwarded as is; no range is checked here.
	 */
	public Observable<R_news_digg> news_digg(String infoid, int option) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("option", option);
		return observableInit(api.news_digg(ars.getParams()));
	}

	public Observable<R_comm_top> comm_top(String infoid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("psize", PAGE_SIZE_TOP);
		return observableInit(api.comm_top(ars.getParams()));
	}

	/**
	 * infoid and comid are sent as given, with psize fixed at 20.
	 */
	public Observable<R_comm_list> comm_list(String infoid, String comid,
			String cmd) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("comid", comid);
		ars.addParam("cmd", cmd);
		ars.addParam("psize", 20);
		return observableInit(api.comm_list(ars.getParams()));
	}

	public Observable<R_comm_digg> comm_digg(String comid) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("comid", comid);
		return observableInit(api.comm_digg(ars.getParams()));
	}

	/**
	 * Sends infoid, comid and content to api.common_reply; none of them is checked here.
	 */
	public Observable<R_comm_reply> common_reply(String infoid, String comid,
			String content) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("comid", comid);
		ars.addParam("content", content);
		return observableInit(api.common_reply(ars.getParams()));
	}

	public Observable<R_news_hot> news_hot() {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		return observableInit(api.news_hot(ars.getParams()));
	}

	/**
	 * word, id and cmd are sent as given, with psize fixed at 20.
	 */
	public Observable<R_news_search> news_search(String word, String id,
			String cmd) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("word", word);
		ars.addParam("id", id);
		ars.addParam("psize", 20);
		ars.addParam("cmd", cmd);
		return observableInit(api.news_search(ars.getParams()));
	}

	// 弹幕
	public Observable<R_news_getbullet> news_getbullet(String id) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("id", id);
		return observableInit(api.news_getbullet(ars.getParams()));
	}

	/**
	 * All four values go through unchecked, including vtime as a string.
	 */
	public Observable<R_news_addbullet> news_addbullet(String infoid, String id,
			String vtime, String content) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		ars.addParam("infoid", infoid);
		ars.addParam("id", id);
		ars.addParam("vtime", vtime);
		ars.addParam("content", content);
		return observableInit(api.news_addbullet(ars.getParams()));
	}

	public Observable<R_news_audio> news_audio(String id) {
		HTTP_API api = getRestClient();
		ApiRequestSign ars = new ApiRequestSign();
		// The argument is sent under the key "infoid", while news_getbullet sends its id under
		// "id".
		ars.addParam("infoid", id);
		return observableInit(api.news_audio(ars.getParams()));
	}

}
