/*
 * Declares the Retrofit service whose methods each map one endpoint path to an RxJava Observable
 * of that endpoint's response type; Retrofit builds the implementation from the annotations. Every
 * method takes a parameter map that the caller has already signed. The annotation on that map
 * decides where the same map travels: @QueryMap puts it in the URL, @FieldMap in a url-encoded
 * form body, and @PartMap in multipart text parts. Callers therefore build and sign one map and
 * hand it over unchanged.
 */
package com.zenmerex.home.api;

import com.zenmerex.home.api.domain.R_news_ad;
import com.zenmerex.home.api.domain.R_user_center;
import com.zenmerex.home.api.domain.R_user_login;
import com.zenmerex.home.api.domain.R_user_openid_login;
import com.zenmerex.home.api.domain.R_user_seticon;
import com.zenmerex.home.api.domain.R_user_setopenuid;
import com.zenmerex.home.api.domain.R_user_setphone;
import com.zenmerex.home.api.domain.R_user_setscrname;
import com.zenmerex.home.api.domain.R_user_suggest;
import com.zenmerex.home.api.domain.R_user_vcode;
import com.zenmerex.home.api.domain.checkupdate.R_sys_checkupdate;
import com.zenmerex.home.api.domain.comment.R_comment_reply;
import com.zenmerex.home.api.domain.comment.R_user_comlist;
import com.zenmerex.newsapi.ResponseBase;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;
import rx.Observable;

/**
 * The home part's endpoints (Retrofit 1.9), relative to APIClientHome's base URL. Each takes the
 * signed parameters of one ApiRequestSign: reads as a query string, writes as a form body,
 * user_seticon as a multipart body.
 */
public interface HTTP_API_HOME {

    /**
     * A GET, so every signed key and value ends up in the query string of the URL.
     */
    @GET("/news/ad")
    Observable<R_news_ad> news_ad(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/vcode")
    Observable<R_user_vcode> user_vcode(@FieldMap Map<String, String> params);

    @GET("/user/center")
    Observable<R_user_center> user_center(@QueryMap Map<String, String> params);

    @GET("/user/comlist")
    Observable<R_user_comlist> user_comlist(@QueryMap Map<String, String> params);

    /**
     * Replies to the user's comments. Declared with R_user_comlist (same data as R_user_recomlist)
     * because APIClientHome.user_comlist returns both lists as one type.
     */
    @GET("/user/recomlist")
    Observable<R_user_comlist> user_recomlist(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/comment/reply")
    Observable<R_comment_reply> commoment_reply(@FieldMap Map<String, String> params);

    /**
     * Typed as the shared ResponseBase, so callers can read only the common status fields from
     * this reply.
     */
    @FormUrlEncoded
    @POST("/user/regpushid")
    Observable<ResponseBase> user_regpushid(@FieldMap Map<String, String> params);

    /**
     * The R_user_login reply carries the user under "userinfo" as a UserCenter.
     */
    @FormUrlEncoded
    @POST("/user/login")
    Observable<R_user_login> user_login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/openid_login")
    Observable<R_user_openid_login> user_openid_login(@FieldMap Map<String, String> params);

    /**
     * The signed parameters as text parts plus the image as the file part "icon".
     */
    @Multipart
    @POST("/user/seticon")
    Observable<R_user_seticon> user_seticon(@PartMap Map<String, String> params, @Part("icon") TypedFile icon);

    @FormUrlEncoded
    @POST("/user/setscrname")
    Observable<R_user_setscrname> user_setscrname(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/setphone")
    Observable<R_user_setphone> user_setphone(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/setopenuid")
    Observable<R_user_setopenuid> user_setopenuid(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/suggest")
    Observable<R_user_suggest> user_suggest(@FieldMap Map<String, String> params);

    /**
     * The CheckUpdate inside R_sys_checkupdate's "list" tells whether a newer version exists.
     */
    @GET("/sys/checkupdate")
    Observable<R_sys_checkupdate> sys_checkupdate(@QueryMap Map<String, String> params);
}
