/*
 * Declares the news server's JSON endpoints as a Retrofit interface, one method per path. Each
 * method returns an Observable that emits the parsed envelope, typed as the ResponseBase subclass
 * for that path, so callers read code, msg and data from a single object. The calls share no
 * state: the caller builds and signs the parameter map, passes it in, and subscribes. Paths
 * starting with a slash are resolved against the base URL configured on the RestAdapter.
 */
package com.zenmerex.newsapi;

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

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;
import rx.Observable;

/**
 * The news server's endpoints (Retrofit 1.9), relative to LibGlobal.AppBaseURL(). Each takes the
 * signed parameters of one ApiRequestSign: reads as a query string, writes as a form body.
 */
public interface HTTP_API {

	/**
	 * Fetches the app's system settings; it takes the same signed map as every other call.
	 */
	@GET("/sys/sys")
	Observable<R_sys> sys(@QueryMap Map<String, String> params);

	@GET("/news/chnl")
	Observable<R_news_chnl> news_chnl(@QueryMap Map<String, String> params);

	/**
	 * Returns one page of items for a channel; the channel is the ResChannel id sent as chnlid.
	 */
	@GET("/news/list")
	Observable<R_news_list> news_list(@QueryMap Map<String, String> params);

	@GET("/news/focus")
	Observable<R_news_focus> news_focus(@QueryMap Map<String, String> params);

	@GET("/news/sp")
	Observable<R_news_sp> news_sp(@QueryMap Map<String, String> params);

	@GET("/news/photos")
	Observable<R_news_photos> news_photos(@QueryMap Map<String, String> params);

	/**
	 * Counts a share (option 1) or a read (option 2); the answer is not read.
	 */
	@FormUrlEncoded
	@POST("/news/rb")
	Observable<ResponseBase> news_rb(@FieldMap Map<String, String> params);

	/**
	 * Videos come back as R_news_video, not inside news_list, so a video screen needs this
	 * separate call.
	 */
	@GET("/news/video")
	Observable<R_news_video> news_video(@QueryMap Map<String, String> params);

	@GET("/news/getarticle")
	Observable<R_news_getarticle> news_getarticle(@QueryMap Map<String, String> params);

	/**
	 * A form POST, so the signed fields travel in the body and never appear in the URL.
	 */
	@FormUrlEncoded
	@POST("/news/digg")
	Observable<R_news_digg> news_digg(@FieldMap Map<String, String> params);

	@GET("/comm/top")
	Observable<R_comm_top> comm_top(@QueryMap Map<String, String> params);

	@GET("/comm/list")
	Observable<R_comm_list> comm_list(@QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/comm/digg")
	Observable<R_comm_digg> comm_digg(@FieldMap Map<String, String> params);

	/**
	 * The method name common_reply differs from its path /comm/reply, so search for the method
	 * name when tracing reply calls.
	 */
	@FormUrlEncoded
	@POST("/comm/reply")
	Observable<R_comm_reply> common_reply(@FieldMap Map<String, String> params);

	@GET("/news/hot")
	Observable<R_news_hot> news_hot(@QueryMap Map<String, String> params);

	@GET("/news/search")
	Observable<R_news_search> news_search(@QueryMap Map<String, String> params);

	/**
	 * Returns the bullet comments of one video, named by the uricode taken from
	 * ResVideo.sourceurl.
	 */
	@GET("/news/getbullet")
	Observable<R_news_getbullet> news_getbullet(@QueryMap Map<String, String> params);

	/**
	 * The added bullet is sent as form fields; the result arrives as R_news_addbullet.
	 */
	@FormUrlEncoded
	@POST("/news/addbullet")
	Observable<R_news_addbullet> news_addbullet(@FieldMap Map<String, String> params);

	@GET("/news/audio")
	Observable<R_news_audio> news_audio(@QueryMap Map<String, String> params);
}
