package com.zenmerex.home;

import android.app.Application;
import android.support.annotation.NonNull;

import com.zenmerex.favorite.NewsFavoriter;
import com.zenmerex.gaf.sdk.api.APIClientModel;
import com.zenmerex.home.jpush.PushUtils;
import com.zenmerex.home.utils.ShareConstants;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.socialize.ShareConfigBean;
import com.zenmerex.libnews.socialize.UmengConfigBean;
import com.zenmerex.libnews.socialize.UmengShare;

/**
 * The application: does the start-up every entry (launcher, push) relies on, in this order.
 * 1. LibGlobal first: BizUtils reads LibGlobal.getApp() while its class loads, and the API
 *    models read its settings.
 * 2. The API models' bootstrap (APIClientModel.onAppCreate of each model, once, on first use).
 * 3. The news library's plug-ins: favorites kept on the device and Umeng share with the
 *    platform keys of ShareConstants.
 * 4. Push, which reads the saved push switch.
 * 5. The logged-in user from the cache, so isLogin() survives a restart.
 */
public class HomeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LibGlobal.init(this);
        APIClientModel.init(this);

        AppShare share = new AppShare();
        NewsSDK.Default = new NewsSDK(new NewsFavoriter(this), share);
        share.init(this);

        PushUtils.initJPush();
        UserInfoUtils.getInstance().getUserInfo(this);
    }

    /**
     * Share through Umeng with the app's WeChat, QQ and Sina keys, plus SMS, email and "copy link".
     */
    static class AppShare extends UmengShare {

        @NonNull
        @Override
        public ShareConfigBean getConfigBean() {
            return new UmengConfigBean.Builder()
                    .setWx(ShareConstants.wxAppKey, ShareConstants.wxSercet)
                    .setQQ(ShareConstants.qqId, ShareConstants.qqKey)
                    .setSina(ShareConstants.sinaKey, ShareConstants.sinaSecret)
                    .setSms()
                    .setEmail()
                    .setCopy()
                    .build();
        }
    }
}
