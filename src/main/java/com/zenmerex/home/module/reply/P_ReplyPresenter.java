/*
 * Sends the user's feedback text to the server and reports the outcome through the bound
 * F_ReplyFragment. doReply checks the message, calls the user_suggest API and handles the reply on
 * the main thread. On success it shows a toast and closes the screen; when the server reports an
 * error, it shows the server's message.
 */
package com.zenmerex.home.module.reply;

import android.text.TextUtils;

import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragmentPresenter;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_suggest;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;

public class P_ReplyPresenter extends BeamDataFragmentPresenter<F_ReplyFragment, R_user_suggest> {

    /**
     * The message is trimmed before the emptiness check, so input of only spaces, such as "   ",
     * becomes "" and gets a prompt instead of being sent; null is refused the same way.
     */
    public void doReply(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            msg = msg.trim();
        }
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getView().getActivity(), R.string.write_reply_msg);
            return;
        }
        // observeOn delivers the reply on the main thread, so the toasts and onBackPressed can
        // touch the UI.
        APIClientHome.getInstance().user_suggest(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_user_suggest>() {
                    @Override
                    public void onNext(R_user_suggest r_user_suggest) {
                        super.onNext(r_user_suggest);
                        if(r_user_suggest.isError()){
                            ToastUtils.showToast(getView().getActivity(), r_user_suggest.getMsg());
                        }else{
                            ToastUtils.showToast(getView().getActivity(), R.string.reply_success);
                            // Leaves the feedback screen only after a successful submission.
                            getView().getActivity().onBackPressed();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are handled only by BaseServiceResponse; no toast is added
                        // here.
                        super.onError(e);
                    }
                });
    }

}
