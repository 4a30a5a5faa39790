/*
 * Builds signed Retrofit calls for the home module's news, account, comment and update endpoints
 * and returns them as RxJava Observables. Each public method creates a new ApiRequestSign, adds
 * its named parameters, and passes the resulting map to one HTTP_API_HOME proxy that getRestClient
 * creates once and caches. Some methods go through observableInit, so the request runs on the io
 * scheduler and results arrive on the Android main thread. The rest return the bare Observable and
 * leave scheduling to the subscriber. onAppCreate passes the LibGlobal property and preference
 * configs to APIConsts.
 */
package com.zenmerex.home.model;

import android.content.Context;

import com.zenmerex.gaf.sdk.api.APIClientModel;
import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.gaf.sdk.api.ApiRequestSign;
import com.zenmerex.home.api.HTTP_API_HOME;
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
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.newsapi.ResponseBase;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class APIClientHome extends APIClientModel {

    private static final String BASEURL = "http://dx.newsportal.example/mcp/";
    /**
     * Both derived URLs add a path under BASEURL, so they share its host; in this class they are
     * only exposed through getters.
     */
    private static final String SERVICE_URL = BASEURL+"srv/def/";
    private static final String GOVENMENT_URL = BASEURL+"srv/gov/";

    /**
     * Retrofit proxies keyed by interface canonical name; static, so every instance shares them
     * for the life of the process.
     */
    private static final Map<String, Object> restInstances = new HashMap<String, Object>();

    public static APIClientHome getInstance(){
        return getInstance(APIClientHome.class);
    }

    public static String getBASEURL() {
        return BASEURL;
    }
    public static String getSERVICE() {
        return SERVICE_URL;
    }
    public static String getGOVENMENT() {
        return GOVENMENT_URL;
    }

    /**
     * Always binds to BASEURL; the service and government URLs are not used for this proxy.
     */
    private static HTTP_API_HOME getRestClient() {
        return getRestClient(HTTP_API_HOME.class,BASEURL);
    }

    /**
     * subscribeOn(io) keeps the HTTP work off the UI thread; observeOn(mainThread) lets
     * subscribers touch views directly; unsubscribeOn(io) keeps connection teardown off the main
     * thread.
     */
    private static Observable observableInit(Observable obser) {
        return obser.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io());
    }


    /**
     * Every adapter gets its own OkHttpClient with 15-second read and write timeouts; the connect
     * timeout keeps the OkHttp default.
     */
    private static RestAdapter createAdapter(String api_url) {
        OkHttpClient okClient = new OkHttpClient();
        okClient.setReadTimeout(15, TimeUnit.SECONDS);
        okClient.setWriteTimeout(15, TimeUnit.SECONDS);
        return new RestAdapter.Builder().setEndpoint(api_url).setClient
                (new OkClient(okClient)).build();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRestClient(final Class<T> clazz, final String api_url) {
        // The lookup key is only the class name, so once a proxy for a class exists, a later call
        // with a different api_url still returns the first proxy.
        Object restClient = restInstances.get(clazz.getCanonicalName());
        if (restClient == null) {
            RestAdapter restAdapter = createAdapter(api_url);
            restClient = restAdapter.create(clazz);
            restInstances.put(clazz.getCanonicalName(), restClient);
        }
        return (T) restClient;
    }

    @Override
    protected void onAppCreate(Context ctx) {
        super.onAppCreate(ctx);
        APIConsts.create(ctx, LibGlobal.getInstance()
                .getPropertiesConfig(), LibGlobal.getInstance().getPreferenceConfig());
    }

    public Observable<R_news_ad> news_ad() {
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();

        // Adds no parameters of its own; the map holds only what ApiRequestSign supplies itself.
        return observableInit(api.news_ad(ars.getParams()));
    }
    public Observable<R_user_vcode> user_vcode(String phone){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("phone",phone);

        return observableInit(api.user_vcode(ars.getParams()));
    }

    public Observable<R_user_center> user_center(){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();

        // Returned without observableInit, so the call runs on whatever scheduler the subscriber
        // chooses.
        return api.user_center(ars.getParams());
    }


    public Observable<R_user_comlist> user_comlist(int idx,String id,String cmd){
        // Page size is fixed at 20 for both list endpoints.
        int psize = 20;
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("id",id);
        ars.addParam("psize",psize);
        ars.addParam("cmd",cmd);
        // idx picks the endpoint: 0 gives user_comlist, and any other value gives user_recomlist;
        // both receive the same id, psize and cmd.
        if(idx==0) return api.user_comlist(ars.getParams());
        else return api.user_recomlist(ars.getParams());
    }
    public Observable<R_comment_reply> comment_reply(String infoid,String comid,String content){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("iid",infoid);
        ars.addParam("cid",comid);
        ars.addParam("content",content);

        return observableInit(api.commoment_reply(ars.getParams()));
    }
    public Observable<ResponseBase> user_regpushid(String id){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("id",id);

        return api.user_regpushid(ars.getParams());
    }
    public Observable<R_user_login> user_login(String phone,String vcode){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("phone",phone);
        ars.addParam("vcode",vcode);

        return api.user_login(ars.getParams());
    }
    public Observable<R_user_openid_login> user_openid_login(int platform,String uid,String screen_name,String profile_image_url){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("platform",platform);
        ars.addParam("uid",uid);
        ars.addParam("screen_name",screen_name);
        ars.addParam("profile_image_url",profile_image_url);

        return api.user_openid_login(ars.getParams());
    }
    public Observable<R_user_seticon> user_seticon(String _icon) throws Exception {
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        // _icon must be an absolute file-scheme URI string. new URI throws on bad syntax and new
        // File(URI) rejects other schemes, which is why the method declares Exception. The part is
        // always labelled image/jpg.
        TypedFile f_icon = new TypedFile("image/jpg",new File(new URI(_icon)));

        // Uses getPartParams rather than getParams because the icon is sent as a multipart upload.
        return api.user_seticon(ars.getPartParams(),f_icon);
    }
    public Observable<R_user_setscrname> user_setscrname(String name){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("name",name);

        return api.user_setscrname(ars.getParams());
    }
    public Observable<R_user_setphone> user_setphone(String phone,String vcode){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("phone",phone);
        ars.addParam("vcode",vcode);

        return api.user_setphone(ars.getParams());
    }
    public Observable<R_user_setopenuid> user_setopenuid(int platform,String uid,String screen_name,String profile_image_url){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("platform",platform);
        ars.addParam("uid",uid);
        ars.addParam("screen_name",screen_name);
        ars.addParam("profile_image_url",profile_image_url);

        return api.user_setopenuid(ars.getParams());
    }
    public Observable<R_user_suggest> user_suggest(String content){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();
        ars.addParam("content",content);

        return api.user_suggest(ars.getParams());
    }
    public Observable<R_sys_checkupdate> sys_checkupdate(){
        HTTP_API_HOME api = getRestClient();
        ApiRequestSign ars = new ApiRequestSign();

        return api.sys_checkupdate(ars.getParams());
    }


}
