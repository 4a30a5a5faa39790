/*
 * Drives the settings page: the login entry and avatar, favorites, my comments, cache size and
 * clearing, feedback, version check, the about page and a push toggle. onCreateView inflates the
 * layout once and wires every view. An RxBus subscription refreshes the avatar whenever
 * E_ChangeIcon is posted, and onDestroy ends that subscription. onResume refreshes the login text
 * and version name, and setUserVisibleHint refreshes the cache size when the page becomes visible.
 * onClick sends each row to its activity, to the clear dialog or to the presenter's update check.
 */
package com.zenmerex.home.module.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.zenmerex.af.common.util.AppUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.checkupdate.R_sys_checkupdate;
import com.zenmerex.home.jpush.PushUtils;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.module.favorite.A_FavoriteActivity;
import com.zenmerex.home.module.login.A_PersonCenterActivity;
import com.zenmerex.home.module.login.A_UserResigerActivity;
import com.zenmerex.home.module.login.E_ChangeIcon;
import com.zenmerex.home.module.mycomment.A_MyCommentActivity;
import com.zenmerex.home.module.normalweb.A_WebPageActivity;
import com.zenmerex.home.module.reply.A_ReplyActivity;
import com.zenmerex.home.utils.CacheUtils;
import com.zenmerex.home.utils.CustomizeMsgDialog;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.view.CircleImageView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 设置Fragment
 *
 */
@RequiresPresenter(P_SettingsPresenter.class)
public class F_SettingsFragment extends BeamDataFragment<P_SettingsPresenter, R_sys_checkupdate>
        implements View.OnClickListener {
    /**
     * Kept for the fragment's lifetime, so the layout is inflated and its listeners attached only
     * once per instance.
     */
    private View rootView;

    private TextView tv_version,tv_cache,tv_login,tv_welcome;
    private CircleImageView img_icon;

    private Subscription rxSubscription;

    private CheckBox cb_push;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view is requested again, the same rootView is returned, so initRootView and its
        // RxBus subscription are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_settings, null);
            initRootView();
        }
        return rootView;
    }

    private void initRootView() {
        rootView.findViewById(R.id.layout_login).setOnClickListener(this);
        rootView.findViewById(R.id.layout_collect).setOnClickListener(this);
        rootView.findViewById(R.id.layout_comment).setOnClickListener(this);
        rootView.findViewById(R.id.layout_clear).setOnClickListener(this);
        rootView.findViewById(R.id.layout_reply).setOnClickListener(this);
        rootView.findViewById(R.id.layout_version).setOnClickListener(this);
        rootView.findViewById(R.id.layout_about_us).setOnClickListener(this);

        tv_login = (TextView) rootView.findViewById(R.id.tv_login);
        img_icon = (CircleImageView) rootView.findViewById(R.id.img_icon);
        tv_cache = (TextView) rootView.findViewById(R.id.tv_cache);
        tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        tv_welcome = (TextView) rootView.findViewById(R.id.tv_welcome);
        // The photo URL gets "?" plus the current time in milliseconds appended, so each load asks
        // for a URL that differs from the last one.
        if (UserInfoUtils.getInstance().isLogin()) {
            UserInfoUtils.getInstance().showUserIcon(getActivity(),img_icon,UserInfoUtils.getInstance().getUserphoto() + "?"
                    + System.currentTimeMillis(),false);
        }else{
            img_icon.setImageResource(R.drawable.ic_account_circle_white_48dp);
        }

        // Reloads the avatar whenever an E_ChangeIcon event is posted. The subscription is ended
        // in onDestroy, as it is made once with the kept root view.
        rxSubscription = RxBus.getDefault().toObserverable(E_ChangeIcon.class)
                .subscribe(new Action1<E_ChangeIcon>() {
                    @Override
                    public void call(E_ChangeIcon e_changeicon) {
                        UserInfoUtils.getInstance().showUserIcon(getActivity(),img_icon,UserInfoUtils.getInstance().getUserphoto() + "?"
                                + System.currentTimeMillis(),false);
                    }
                });

        cb_push = (CheckBox) rootView.findViewById(R.id.cb_push);
        // The box is set from the stored PushUtils flag before its listener is attached, so this
        // initial setChecked does not call the listener.
        cb_push.setChecked(PushUtils.getCanPush());
        cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored first, then JPush is resumed or stopped with the
                // application context, so the saved preference and the push service change
                // together.
                PushUtils.setCanPush(isChecked);
                if (isChecked){
                    JPushInterface.resumePush(getActivity().getApplicationContext());
                }else {
                    JPushInterface.stopPush(getActivity().getApplicationContext());

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state can change in the login or person-center screens opened from onClick, so the
        // label and welcome text are refreshed on every resume. When logged out, the avatar is
        // reset; when logged in, it is left to initRootView and E_ChangeIcon.
        if (UserInfoUtils.getInstance().isLogin()) {
            tv_login.setText(UserInfoUtils.getInstance().getUsername());
            tv_welcome.setVisibility(View.GONE);
        }else{
            img_icon.setImageResource(R.drawable.ic_account_circle_white_48dp);
            tv_login.setText(R.string.login_rightnow);
            tv_welcome.setVisibility(View.VISIBLE);
        }
        if (tv_version!=null) {
            // 版本名
            tv_version.setText(AppUtils.getVerName(getActivity()));
        }
    }

    /**
     * Compared with the current time in initViewOnShow; at 0, the 500 ms test passes.
     */
    long lasttime = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {//可见
            initViewOnShow();
        }
    }

    private void initViewOnShow() {
        try {
            long nowtime = System.currentTimeMillis();
            // Refreshes only when more than 500 ms separate now from lasttime, e.g. now 1200 and
            // lasttime 600 give 600 > 500, so the size is reloaded.
            if (nowtime - lasttime > 500) {
                tv_cache.setText(CacheUtils.getCacheSize(getContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the E_ChangeIcon subscription made in initRootView, so avatar events no longer
        // reach this fragment once it is destroyed.
        if (!rxSubscription.isUnsubscribed()) {
            rxSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_login) {
            // The login row opens the person center for a logged-in user and the registration
            // screen otherwise.
            if (UserInfoUtils.getInstance().isLogin()) {
                A_PersonCenterActivity.gotoActivity(getActivity());
            }else{
                A_UserResigerActivity.gotoActivity(getActivity());
            }

        } else if (viewId == R.id.layout_collect) {
            A_FavoriteActivity.gotoActivity(getActivity());

        } else if (viewId == R.id.layout_comment) {
            A_MyCommentActivity.gotoActivity(getActivity());
        } else if (viewId == R.id.layout_clear) {
            showClearDialog();
        } else if (viewId == R.id.layout_reply) {
            A_ReplyActivity.gotoActivity(getActivity());
        } else if (viewId == R.id.layout_version) {
            // Passing true marks the check as started by the user, so the presenter shows a toast
            // when there is no update or the check fails.
            getPresenter().checkUpdate(true);
        } else if (viewId != R.id.layout_about_us) {
        } else {
            // The about page URL is the API base URL plus "/about?ak=" and the app key, opened
            // with an empty thumb.
            A_WebPageActivity.gotoActivity(getContext(), getString(R.string.about_us), APIClientHome.getBASEURL() + "/about" + "?ak=" + LibGlobal.getInstance().AppKey(), "");

        }
    }

    private void showClearDialog() {
        if (!BizUtils.isDoubleClick()) {
            final CustomizeMsgDialog msgDialog = new CustomizeMsgDialog(getActivity(), R.style.dialog);
            msgDialog.tv_title.setText(getResources().getString(R.string.clear_date));
            msgDialog.tv_msg.setText(getResources().getString(R.string.clear_date_question));
            msgDialog.cancelButton.setText(getResources().getString(R.string.cancel));
            msgDialog.okButton.setText(getResources().getString(R.string.sure));
            msgDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgDialog.dismiss();
                }
            });
            msgDialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cache files are deleted on a new background thread, while Glide's
                    // clearMemory stays on this thread because Glide requires the main thread for
                    // it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheUtils.clearCache(getContext());
                        }
                    }).start();
                    Glide.get(getContext()).clearMemory();

                    // The label shows "0MB" at once, without waiting for the background deletion
                    // to finish.
                    tv_cache.setText("0MB");

                    msgDialog.dismiss();
                }
            });
            msgDialog.show();

        }
    }
}
