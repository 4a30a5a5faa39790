/*
 * Adds a quoted-comment block beneath the normal comment row. Only the first entry of the
 * comment's quote list is shown: its trimmed name, followed by its location in brackets when
 * present, and its content in a collapsible text view. The quote area uses the inherited click
 * listener and carries the comment as its tag, as the like and comment areas do.
 */
package com.zenmerex.libnews.module.newscommentlist.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResComment;
import com.zenmerex.newsapi.domain.ResQuoteComment;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;

public class VH_CommentQuoteViewHolderNoType<M> extends VH_CommentNormalViewHolderNoType<ResComment> {
    private LinearLayout ll_quote;
    private TextView tv_quote_uname;
    private ExpandableTextView expand_quote_text_view;

    public VH_CommentQuoteViewHolderNoType(ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.item_commentlist_quote_no_type, onClickListener);
        // This must run after the super constructor, because initViews sets onClickListener there;
        // running it first would attach a null listener to ll_quote.
        initQuoteViews();
    }

    private void initQuoteViews() {
        ll_quote = ((LinearLayout) itemView.findViewById(R.id.ll_quote));
        tv_quote_uname = ((TextView) itemView.findViewById(R.id.tv_quote_uname));
        expand_quote_text_view = ((ExpandableTextView) itemView.findViewById(R.id.expand_quote_text_view));
//        添加监听事件
        ll_quote.setOnClickListener(onClickListener);
    }

    //for subclass
    VH_CommentQuoteViewHolderNoType(ViewGroup parent, @LayoutRes int res, View.OnClickListener onClickListener) {
        super(parent, res, onClickListener);
        initQuoteViews();
    }

    @Override
    public void setData(ResComment data) {
        super.setData(data);

        // The quote area carries the comment itself, not the quote entry, so the listener must
        // read the quote list from that comment.
        ll_quote.setTag(data);

        // With a first quote named "A" at location "X" the header reads "A [X]". With only a
        // location it reads " [X]". With a null or empty list, or a null first entry, the name and
        // content both stay empty, so nothing from a previous row remains.
        StringBuilder unameSb = new StringBuilder("");
        String content = "";
        //引用列表
        ArrayList<ResQuoteComment> quoteList = data.getQuoteList();
        if (quoteList != null) {
            int size = quoteList.size();
            if (size > 0) {
                ResQuoteComment resQuoteComment = quoteList.get(0);
                if (resQuoteComment != null) {
                    String unameStr = resQuoteComment.getUname();
                    unameStr = BizUtils.trimTo12(unameStr);
                    if (!TextUtils.isEmpty(unameStr))
                        unameSb.append(unameStr);
                    String loc = resQuoteComment.getLoc();
                    if (!TextUtils.isEmpty(loc))
                        unameSb.append(" [").append(loc).append("]");

                    content = resQuoteComment.getContent();
                }
            }

        }

        tv_quote_uname.setText(unameSb.toString());
        //设置expandTextView
        //设置要修改的item及其状态
        SparseBooleanArray collapsedStatus = new SparseBooleanArray();
        // As in the base row, the quote text starts collapsed on every bind, and an expand is not
        // kept.
        collapsedStatus.put(0, true);

        //设置内容文本
        expand_quote_text_view.setText(content, collapsedStatus, 0);
    }

}
