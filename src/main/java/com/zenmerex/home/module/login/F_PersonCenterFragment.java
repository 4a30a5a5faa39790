/*
 * Shows the user's profile (avatar, nickname, phone and three third-party account labels) and
 * turns a tap on each row into an edit, bind or logout action. Edits go through the presenter.
 * update, setNickName and bindMobile are public so that outside callers can push new values into
 * the labels; the host activity calls bindMobile after a phone is verified. An RxBus subscription
 * is made while the view is built and released in onDestroyView; it listens for bind events. Each
 * label's text is the shared state: a non-empty label means that phone or platform already counts
 * as bound.
 */
package com.zenmerex.home.module.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_center;
import com.zenmerex.home.utils.DialogUtil;
import com.zenmerex.home.utils.NetworkUtil;
import com.zenmerex.home.utils.UserInfoUtils;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.utils.ToastUtils;
import com.zenmerex.libnews.view.CircleImageView;

import rx.Subscription;
import rx.functions.Action1;

@RequiresPresenter(P_PersonCenterPresenter.class)
public class F_PersonCenterFragment extends
        BeamDataFragment<P_PersonCenterPresenter, R_user_center> implements
        View.OnClickListener {

    private CircleImageView userIcon;//	头像
    private TextView tv_nick;//	昵称
    private TextView tv_mobile;//	手机号
    private TextView tv_sina_account;//	新浪微博账号
    private TextView tv_weixin_account;//	微信账号
    private TextView tv_qq_account;//	QQ 账号
    private LinearLayout ll_logout;
    private LinearLayout ll_nick;
    private LinearLayout ll_user_icon;
    private LinearLayout ll_telephone;
    private LinearLayout ll_weixin;
    private LinearLayout ll_qq;
    private LinearLayout ll_sina;
    /**
     * Assigned in bindThirdPlatform during onCreateView; onDestroyView dereferences it, so it
     * relies on the view having been created first.
     */
    private Subscription rxSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_personcenter, null);

        userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
        ll_logout = (LinearLayout) view.findViewById(R.id.ll_logout);
        tv_nick = (TextView) view.findViewById(R.id.nick_value);
        tv_mobile = (TextView) view.findViewById(R.id.telephone_value);
        tv_sina_account = (TextView) view.findViewById(R.id.tv_sina_account);
        tv_weixin_account = (TextView) view.findViewById(R.id.weixin_account);
        tv_qq_account = (TextView) view.findViewById(R.id.qq_account);

        ll_user_icon = (LinearLayout) view.findViewById(R.id.ll_user_icon);
        ll_nick = (LinearLayout) view.findViewById(R.id.ll_nick);
        ll_telephone = (LinearLayout) view.findViewById(R.id.ll_telephone);
        ll_sina = (LinearLayout) view.findViewById(R.id.ll_sina);
        ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
        ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);

        ll_user_icon.setOnClickListener(this);
        ll_nick.setOnClickListener(this);
        ll_telephone.setOnClickListener(this);
        ll_sina.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_logout.setOnClickListener(this);

        // Appends the current time as a query, e.g. photo.jpg?123. The URL then differs on every
        // view creation, and a cache keyed by URL cannot hand back an older picture.
        UserInfoUtils.getInstance().showUserIcon(getActivity(), userIcon,
                UserInfoUtils.getInstance().getUserphoto() + "?" + System.currentTimeMillis(), true);

        // Asks for fresh profile data; the answer fills the labels through update.
        getPresenter().updateData();
        bindThirdPlatform();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!rxSubscription.isUnsubscribed()) {
            rxSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_user_icon) {

            // The dialog uploads the chosen picture itself and calls back only after the server
            // accepts it. The callback then closes the dialog, shows the local image, broadcasts
            // E_ChangeIcon and reloads the profile.
            F_SelectPictureDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                    new F_SelectPictureDialogFragment.SelectPictureDialogCallBack() {
                        @Override
                        public void onSelectedPicture(
                                DialogFragment dialogFragment, String uriImg) {
                            dialogFragment.dismiss();
                            Glide.with(F_PersonCenterFragment.this.getActivity())
                                    .load(uriImg).into(userIcon);
                            RxBus.getDefault().post(new E_ChangeIcon());
                            getPresenter().updateData();
                        }
                    });

        } else if (viewId == R.id.ll_nick) {
            showNickDialog();

        } else if (viewId == R.id.ll_telephone) {
            showTelDialog();

        } else if (viewId == R.id.ll_sina) {
            // 新浪微博
                if (StringUtils.areNotEmpty(tv_sina_account.getText().toString())) {
                    // A non-empty label, set by update or by a bind event, means the account is
                    // already bound, so a second bind is refused. Otherwise the host's
                    // ThirdLoginUtil starts binding, which requires this fragment to sit inside
                    // A_PersonCenterActivity.
                    ToastUtils.showToast(getActivity(), R.string.account_bind_toast);
                } else {
                    ((A_PersonCenterActivity) getActivity()).mThirdLoginUtil.bindBySina();
                }
        } else if (viewId == R.id.ll_weixin) {
            // 微信
            if (StringUtils.areNotEmpty(tv_weixin_account.getText().toString())) {
                ToastUtils.showToast(getActivity(), R.string.account_bind_toast);
            } else {
                ((A_PersonCenterActivity) getActivity()).mThirdLoginUtil.bindByWeiXin();
            }
        } else if (viewId == R.id.ll_qq) {
            // QQ
            if (StringUtils.areNotEmpty(tv_qq_account.getText().toString())) {
                ToastUtils.showToast(getActivity(), R.string.account_bind_toast);
            } else {
                ((A_PersonCenterActivity) getActivity()).mThirdLoginUtil.bindByQQ();
            }
        } else if (viewId == R.id.ll_logout) {
            // Logout goes ahead only when a network is available; then the screen closes.
            // Otherwise a toast is shown and nothing changes.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                UserInfoUtils.getInstance().logout(getActivity());
                getActivity().finish();
            } else {
                ToastUtils.showToast(getActivity(), R.string.net_fail);
                return;
            }
        }
    }

    /**
     * 修改昵称对话框
     */
    public void showNickDialog() {
        // Pre-fills the editor with the nickname currently shown. Only the confirm button gets a
        // listener, and it reads the edited text from this same inflated view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_register_nick, null);
        EditText e_nick = (EditText) view.findViewById(R.id.user_nick);
        e_nick.setText(tv_nick.getText().toString());
        DialogUtil.askAlertDialog(getActivity(), "", "", view, null,
                getActivity().getString(R.string.sure),
                getActivity().getString(R.string.cancel),
                new NickSaveListener(view), null);
    }

    public void setNickName(String nick){
        tv_nick.setText(nick);
    }


    /**
     * 修改绑定手机号
     */
    public void showTelDialog() {
        // A non-empty phone label blocks the dialog, so an existing number cannot be replaced from
        // this screen.
        if (StringUtils.areNotEmpty(tv_mobile.getText().toString())) {
            ToastUtils.showToast(getActivity(), R.string.phone_binded);
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_user_register_telephone, null);
            EditText e_phone = (EditText) view
                    .findViewById(R.id.user_telephone);
            // This branch runs only when the label is empty, so the field always starts empty.
            e_phone.setText(tv_mobile.getText().toString());
            DialogUtil.askAlertDialog(getActivity(), "", "", view, null,
                    getString(R.string.sure),
                    getString(R.string.cancel), new RegesiterTelePhone(view), null);
        }
    }


    /**
     * Keeps the dialog's content view so that the typed nickname can be read when confirm is
     * pressed. The text goes to the presenter as typed, with no trimming or emptiness check here.
     */
    public class NickSaveListener implements DialogInterface.OnClickListener {
        private View view;

        public NickSaveListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EditText chanageNick = (EditText) (view
                    .findViewById(R.id.user_nick));
            getPresenter().changeNickName(chanageNick.getText().toString());
        }
    }

    /**
     * Reads the number typed into the phone dialog and passes it to the presenter's bindTelphone;
     * this class does no format check.
     */
    public class RegesiterTelePhone implements DialogInterface.OnClickListener {
        private View view;

        public RegesiterTelePhone(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            EditText e_phone = (EditText) (view
                    .findViewById(R.id.user_telephone));
            String phone = e_phone.getText().toString();
            getPresenter().bindTelphone(phone);

        }
    }

    /**
     * 绑定后更新数据
     *
     * @param nickString
     * @param mobileString
     * @param qq
     * @param weibo
     * @param weixin
     */
    public void update(String nickString, String mobileString, String qq,
                       String weibo, String weixin) {
        // Every field is overwritten from the arguments, so a null or empty nickname or phone
        // leaves that label blank.
        tv_nick.setText(nickString);
        tv_mobile.setText(mobileString);
        // Gives the logout row its red background and makes it clickable each time profile data
        // arrives.
        ll_logout.setBackgroundColor(getResources().getColor(R.color.button_text_red));
        ll_logout.setClickable(true);
        // Each label is cleared before it is set, so a platform that is no longer bound shows
        // empty and its row starts a bind again on tap. For example, qq "" and weibo "abc" show
        // only Sina as bound.
        tv_qq_account.setText("");
        if (StringUtils.areNotEmpty(qq)) {
            tv_qq_account.setText(R.string.binded);
        }
        tv_sina_account.setText("");
        if (StringUtils.areNotEmpty(weibo)) {
            tv_sina_account.setText(R.string.binded);
        }
        tv_weixin_account.setText("");
        if (StringUtils.areNotEmpty(weixin)) {
            tv_weixin_account.setText(R.string.binded);
        }

    }

    /**
     * Reads the number that A_TelephonevcodeActivity.setBackResult stored, rather than taking an
     * argument, so it is useful only after that result has returned.
     */
    public void bindMobile() {
        tv_mobile.setText(UserInfoUtils.getInstance().getMobileNumber());
    }

    /**
     * 绑定登陆账号后更新
     */
    public void bindThirdPlatform() {
        // Receives every E_BindAccount posted on the default bus. A platform label is set only
        // when the event's name is non-empty. Profile data is reloaded for every event, even one
        // whose platform matches none of the three.
        rxSubscription = RxBus.getDefault()
                .toObserverable(E_BindAccount.class)
                .subscribe(new Action1<E_BindAccount>() {
                    @Override
                    public void call(E_BindAccount e_bindAccount) {
                        if (e_bindAccount.getPlatform() == ThirdLoginUtil.THIRD_PARAM_QQ
                                && StringUtils.areNotEmpty(e_bindAccount.getName())) {
                            tv_qq_account.setText(R.string.binded);
                        }
                        if (e_bindAccount.getPlatform() == ThirdLoginUtil.THIRD_PARAM_SINA
                                && StringUtils.areNotEmpty(e_bindAccount.getName())) {
                            tv_sina_account.setText(R.string.binded);
                        }
                        if (e_bindAccount.getPlatform() == ThirdLoginUtil.THIRD_PARAM_WEIXIN
                                && StringUtils.areNotEmpty(e_bindAccount.getName())) {
                            tv_weixin_account.setText(R.string.binded);
                        }
                        /**刷新（UI和本地数据）*/
                        getPresenter().updateData();
                    }
                }, new Action1<Throwable>() {
                    // Supplying an error action keeps RxJava from raising
                    // OnErrorNotImplementedException; the error itself is ignored.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

}
