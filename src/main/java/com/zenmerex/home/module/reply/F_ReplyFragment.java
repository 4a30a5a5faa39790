/*
 * Builds the feedback view, keeps its character counter in step with the text, and on submit hides
 * the keyboard and hands the raw text to P_ReplyPresenter.doReply. The limit comes from one
 * resource value and drives both the input filter and the counter. This keeps the shown count
 * within "0..max".
 */
package com.zenmerex.home.module.reply;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.data.BeamDataFragment;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_suggest;
import com.zenmerex.libnews.utils.KeyBoardUtils;

/**
 * Feedback form: a text box with a character counter and a submit button. The presenter checks
 * the text, sends it, and closes the screen after a successful send.
 */
@RequiresPresenter(P_ReplyPresenter.class)
public class F_ReplyFragment extends BeamDataFragment<P_ReplyPresenter, R_user_suggest>
        implements View.OnClickListener {

    /**
     * Set in onCreateView and used by onClick, so neither is valid before the view exists.
     */
    private EditText et_reply;
    private TextView tv_reply_count;
    /**
     * Read once from R.integer.reply_max_length; the filter and the counter both use this value,
     * so they always agree.
     */
    private int maxLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_reply, container, false);
        et_reply = (EditText) v.findViewById(R.id.et_reply);
        tv_reply_count = (TextView) v.findViewById(R.id.tv_reply_count);
        v.findViewById(R.id.tv_reply_submit).setOnClickListener(this);

        maxLength = getResources().getInteger(R.integer.reply_max_length);
        // LengthFilter also cuts pasted text, so the text never grows beyond maxLength characters.
        et_reply.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including a change the filter shortened, so the counter
                // shows the real length.
                showCount(s.length());
            }
        });
        // Fills the counter before the first keystroke; with an empty box the reply_count format
        // receives 0 and maxLength.
        showCount(0);
        return v;
    }

    private void showCount(int length) {
        tv_reply_count.setText(getString(R.string.reply_count, length, maxLength));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reply_submit) {
            // The keyboard is hidden before the presenter runs, so any message or screen change it
            // causes is not covered by the keyboard.
            KeyBoardUtils.hideKeyboard(getActivity(), et_reply);
            // The text is passed untrimmed; any check for empty or blank input is left to the
            // presenter.
            getPresenter().doReply(et_reply.getText().toString());
        }
    }
}
