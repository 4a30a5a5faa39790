/*
 * Keeps the signed-in user's uid, name, mobile number and photo URL in a lazily created single
 * instance, mirrored in the "userinfo" SharedPreferences file. login and logout write the file
 * first and then reload the fields from it, and getUserInfo reloads them at other times, so the
 * file is what survives restarts. logout also clears the value held by APIConsts and posts
 * E_ChangeIcon on RxBus. showUserIcon loads an avatar with Glide and can post the same event.
 */
package com.zenmerex.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.home.module.login.E_ChangeIcon;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.view.CircleImageView;

public class UserInfoUtils {
    private static UserInfoUtils mInstance = null;
    private String mUid = null;
    private String mUsername = null;
    private String mMobileNumber = null;
    private String mUserphoto = null;

    /**
     * Created on the first call; the fields stay null until getUserInfo, login or logout fills
     * them.
     */
    public static UserInfoUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoUtils();
        }
        return mInstance;
    }

    // 判断是否已经登录
    public boolean isLogin() {
        // Login state is decided only by the uid; the name, phone and photo play no part.
        return (StringUtils.areNotEmpty(mUid)) ? true : false;
    }

    /**
     * 注意：尽量用APP中的缓存，不要直接用SharedPreferences偷懒
     *
     * @param context
     */
    public void getUserInfo(Context context) {
        getUserinfoFromCache(context);
    }

    /**
     * 进行登录操作
     */
    public void login(Context context, String uid, String username, String mobileNumber, String userphoto) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("userinfo",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("uid", uid);
        editor.putString("username", username);
        editor.putString("mobileNumber", mobileNumber);
        editor.putString("userphoto", userphoto);
        // commit() writes synchronously, so the reads below see the new values.
        editor.commit();

        // Reloading means a null argument ends up as "": putString with null removes the key, and
        // getString then falls back to the default.
        mUid = sharedPrefs.getString("uid", "");
        mUsername = sharedPrefs.getString("username", "");
        mMobileNumber = sharedPrefs.getString("mobileNumber", "");
        mUserphoto = sharedPrefs.getString("userphoto", "");

    }

    /**
     * 进行登出操作，需要删除缓存中的用户信息
     */
    public void logout(Context context) {

        // All fields are blanked first and then written, so the file keeps empty strings rather
        // than losing the keys.
        mUsername = mMobileNumber = mUserphoto = mUid = "";
        SharedPreferences sharedPrefs = context.getSharedPreferences("userinfo",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("uid", mUid);
        editor.putString("username", mUsername);
        editor.putString("mobileNumber", mMobileNumber);
        editor.putString("userphoto", mUserphoto);
        editor.commit();

        mUid = sharedPrefs.getString("uid", "");
        mUsername = sharedPrefs.getString("username", "");
        mMobileNumber = sharedPrefs.getString("mobileNumber", "");
        mUserphoto = sharedPrefs.getString("userphoto", "");


        // 清空并保存
        APIConsts.setDc("");
        // Posted after the preferences and the APIConsts value are cleared, so subscribers to
        // E_ChangeIcon see the logged-out state.
        RxBus.getDefault().post(new E_ChangeIcon());

    }

    public void getUserinfoFromCache(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("userinfo",
                context.MODE_PRIVATE);
        mUid = sharedPrefs.getString("uid", "");
        mUsername = sharedPrefs.getString("username", "");
        mMobileNumber = sharedPrefs.getString("mobileNumber", "");
        mUserphoto = sharedPrefs.getString("userphoto", "");

    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Setters change only the in-memory copy and do not update the file, so the next
     * getUserinfoFromCache call replaces these values.
     */
    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getUserphoto() {
        return mUserphoto;
    }

    public void setUserphoto(String mUserphoto) {
        this.mUserphoto = mUserphoto;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public void setMobileNumber(String mMobileNumber) {
        this.mMobileNumber = mMobileNumber;
    }

    public void showUserIcon(Context context, final  CircleImageView imageView, String url, final boolean isSendRxBus) {

        Glide.with(context).load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the default account drawable is shown, and returning true
                        // tells Glide the target has already been handled.
                        imageView.setImageResource(com.zenmerex.home.R.drawable.ic_account_circle_white_48dp);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // The event is sent only when the caller asks for it, and only after the
                        // bitmap is ready; returning false lets Glide put the bitmap into the
                        // view.
                        if (isSendRxBus) {
                            RxBus.getDefault().post(new E_ChangeIcon());
                        }
                        return false;
                    }
                })
                .into(imageView);


    }
}
