/*
 * Shows the splash screen for the presenter named in its annotation and carries out that
 * presenter's view commands. onCreate inflates the layout and looks up the splash image, the
 * cached image and the ad text view. The presenter then reads the two image views through their
 * getters and switches visibility through the set/show methods. Clicks on the splash image or the
 * ad text go back to the presenter, which decides whether to leave. Leaving always goes through
 * goMainAndFinish, with or without the ad info attached as an extra.
 */
package com.zenmerex.home.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataActivity;
import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_news_ad;
import com.zenmerex.home.api.domain.ResSplashInfo;
import com.zenmerex.libnews.utils.BizUtils;

@RequiresPresenter(P_SplashPresenter.class)
public class A_SplashActivity extends BeamDataActivity<P_SplashPresenter, R_news_ad> implements View.OnClickListener {


    /**
     * Extra key prefixed with this class's fully qualified name, so it cannot collide with extras
     * from other components; goToMainActivityWithExtra stores the ad info under it.
     */
    public static final String EXTRA_ADS = A_SplashActivity.class.getName() + ".ads";

    /**
     * The three views stay null until onCreate runs, which is why each view method below checks
     * for null first.
     */
    private ImageView iv_cache = null;
    private ImageView iv_splash = null;
    private View tv_ad = null;

    public ImageView getIv_cache() {
        return iv_cache;
    }

    public ImageView getIv_splash() {
        return iv_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getActivityLayoutResID());

        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        tv_ad = findViewById(R.id.tv_ad);
        iv_cache = (ImageView) findViewById(R.id.iv_cache);
    }

    private int getActivityLayoutResID() {
        return R.layout.a_splash_activity;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Forwards the resume lifecycle to the push SDK; it is paired with the onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        JPushInterface.onPause(this);
    }

    public void goToMainActivity() {
        Intent intent = getMainIntent();
        goMainAndFinish(intent);
    }

    @NonNull
    private Intent getMainIntent() {
        Intent intent = new Intent();
        intent.setClass(this, A_NewsHomeActivity.class);
        // CLEAR_TOP drops any activities above an existing home screen in the task, and NEW_TASK
        // lets the start happen as a task root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void goToMainActivityWithExtra(ResSplashInfo ads) {
        Intent intent = getMainIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ADS, ads);
        intent.putExtras(bundle);
        goMainAndFinish(intent);
    }

    private void goMainAndFinish(Intent intent) {
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    public void setTVGone() {
        if (tv_ad != null) {
            tv_ad.setVisibility(View.GONE);
        }
    }

    public void showTvAndSetClickListener() {
        if (iv_splash != null) {
            // The splash image becomes clickable only here, after an ad image has loaded; before
            // that, taps on it do nothing.
            iv_splash.setOnClickListener(this);
        }
        if (tv_ad != null) {
            tv_ad.setVisibility(View.VISIBLE);
            tv_ad.setOnClickListener(this);
        }
    }

    public void setOnlyCacheVisible() {
        setSplashIvInvisible();
        if (iv_cache != null) {
            iv_cache.setVisibility(View.VISIBLE);
        }
    }

    public void setSplashIvInvisible() {
        if (iv_splash != null) {
            iv_splash.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so the home screen is not opened twice.
        if (!BizUtils.isDoubleClick()) {
            getPresenter().adsAndTvOnclickOption();
        }
    }
}
