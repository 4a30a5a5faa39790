/*
 * Shows a full-width, title-less dialog for writing a reply to a given article id and comment id.
 * showDialog builds it through newInstance, which stores both ids in the arguments bundle that
 * onCreateView reads back before inflating the layout. A text watcher counts down the characters
 * left against MAXLEN. Pressing OK checks the text, hides the buttons and locks the input, and
 * then doReplay sends the request. On success the new comment is posted on RxBus as an
 * E_SendComment and the dialog closes; on an error reply or a failure the buttons and input come
 * back.
 */
package com.zenmerex.home.module.mycomment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.KeyBoardUtils;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.comm.R_comm_reply;

import rx.android.schedulers.AndroidSchedulers;

public class F_CommentFragment extends DialogFragment implements View.OnClickListener
{

    /**
     * Budget shown in tv_maxlen as MAXLEN minus the current text length, so 100 typed characters
     * show 40.
     */
    private static final int MAXLEN = 140;

    /**
     * 文章id
     */
    private String Id = "";

    /**
     * 评论id
     */
    private String Cid = "";

    private EditText m_et_content;
    private TextView tv_maxlen;

    private RelativeLayout rl_loading;
    private ProgressBar iv_comment_loading;
    private TextView btn_comment_cancel;
    private TextView btn_comment_ok;

    private Context context;

    /**
     * Shows a new instance under the tag "dialog" in the given fragment manager.
     */
    public static void showDialog(Activity activity, FragmentManager fragmentManager, String id, String cId)
    {
        newInstance(id, cId).show(fragmentManager, "dialog");
    }

    /**
     * Passing the ids as arguments lets them survive the fragment being recreated; onCreateView
     * reads them back under the keys "id" and "cid".
     */
    static F_CommentFragment newInstance(String id, String cId)
    {

        F_CommentFragment f = new F_CommentFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("cid", cId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        @SuppressWarnings("deprecation")
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Stretches the dialog window to the full screen width and keeps its current height; this
        // runs in onStart because the dialog window exists by then.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {
        // Must be requested before the dialog's content is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept for the toasts in the network callbacks of doReplay.
        context = getContext();

        final Bundle bundle = getArguments();

        Id = bundle.getString("id");
        Cid = bundle.getString("cid");

        View v = inflater.inflate(R.layout.f_comment, container, false);

        m_et_content = (EditText) v.findViewById(R.id.et_content);
        tv_maxlen = (TextView) v.findViewById(R.id.tv_maxlen);
        rl_loading = (RelativeLayout) v.findViewById(R.id.rl_comment_loading);
        btn_comment_cancel = (TextView) v.findViewById(R.id.btn_comment_cancel);
        btn_comment_ok = (TextView) v.findViewById(R.id.btn_comment_ok);
        iv_comment_loading = (ProgressBar) v.findViewById(R.id.iv_comment_loading);
        btn_comment_cancel.setOnClickListener(this);
        btn_comment_ok.setOnClickListener(this);

        // Starts the counter before any typing, so an empty field shows 140.
        tv_maxlen.setText(MAXLEN - m_et_content.getText().length() + "");
        m_et_content.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The toast fires only when len is exactly 0, that is at 140 characters.
                int len = MAXLEN - s.length();
                tv_maxlen.setText(len + "");
                if (len == 0)
                {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.comment_most_words));
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_comment_cancel)
        {
            dismiss();
        }
        else if (id == R.id.btn_comment_ok)
            doCommentOk();
    }

    private void doCommentOk()
    {
        // Returns early when BizUtils.isDoubleClick reports a repeated tap, so a single text is
        // not sent twice.
        if (BizUtils.isDoubleClick())
            return;
        String txt = m_et_content.getText().toString().trim();
        // Trimmed text that is empty or is only the byte order mark character counts as no input.
        if (StringUtils.isEmpty(txt) || "\ufeff".equals(txt))
        {
            ToastUtils.show(getActivity(), getResources().getString(R.string.comment_input_content));
            return;
        }
        // 更新进度条的
        rl_loading.setVisibility(View.VISIBLE);
        // Hiding both buttons and disabling the field stops a second send or further editing while
        // the request runs; both callbacks in doReplay undo this.
        btn_comment_cancel.setVisibility(View.GONE);
        btn_comment_ok.setVisibility(View.GONE);
        // 设置评论信输入框不可输入
        m_et_content.setEnabled(false);
        // 回复评论请求
        doReplay(txt);

    }

    /**
     * 回复评论请求
     *
     * @param txt
     */
    private void doReplay(String txt)
    {
        // Results are moved to the main thread because both callbacks change views.
        APIClient.getInstance().common_reply(Id, Cid, txt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<R_comm_reply>()
                {
                    @Override
                    public void onNext(R_comm_reply r_comm_reply)
                    {
                        super.onNext(r_comm_reply);
                        // An error reply shows the server message and restores the buttons and the
                        // input, so the user can try again.
                        if (r_comm_reply.isError())
                        {
                            ToastUtils.show(context, r_comm_reply.getMsg());
                            rl_loading.setVisibility(View.GONE);
                            iv_comment_loading.clearAnimation();
                            btn_comment_cancel.setVisibility(View.VISIBLE);
                            btn_comment_ok.setVisibility(View.VISIBLE);
                            m_et_content.setEnabled(true);
                        }
                        else
                        {
                            ResComment comment = r_comm_reply.getData().getComment();
                            // Rewrites reltime with BizUtils.timeConversion, using the response
                            // timestamp ts, before the comment is broadcast.
                            comment.setReltime(BizUtils.timeConversion(comment.getReltime(), r_comm_reply.getTs()));
                            KeyBoardUtils.hideKeyboard(getContext(), m_et_content);
                            ToastUtils.show(context, context.getResources().getString(R.string.comment_success));
                            // Converted to ResCommentHome and posted, so subscribed
                            // F_MyCommentListFragment instances can put it at the top of their
                            // lists.
                            RxBus.getDefault().post(new E_SendComment(ResCommentHome.resComment2ResCommentHome(comment)));
                            m_et_content.setEnabled(true);
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed request restores the same UI state as an error reply, but shows
                        // no message toast here.
                        super.onError(e);
                        rl_loading.setVisibility(View.GONE);
                        iv_comment_loading.clearAnimation();
                        btn_comment_cancel.setVisibility(View.VISIBLE);
                        btn_comment_ok.setVisibility(View.VISIBLE);
                        m_et_content.setEnabled(true);
                    }
                });
    }
}
