/*
 * Adds a section header to the quote comment row: setData fills the normal and quote parts through
 * the superclasses, then setTypeText writes the header. TOP shows the wonderful-comment string and
 * LATEST shows the latest-comment string; any other type leaves the header views untouched. For
 * the latest type, the reply count is also shown, but only inside A_VideoCommentListActivity.
 */
package com.zenmerex.libnews.module.newscommentlist.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.videonewsdetail.A_VideoCommentListActivity;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.newsapi.domain.ResComment;

/**
 * Quote
 */
public class VH_CommentQuoteViewHolderWithType extends VH_CommentQuoteViewHolderNoType<ResComment>
        implements ICommentTypeInterface {

    private TextView tv_typetitle;
    private TextView tv_comment_number;

    public VH_CommentQuoteViewHolderWithType(ViewGroup parent, View.OnClickListener onClickListener) {
        // This layout needs tv_typetitle and tv_comment_number on top of every id the normal and
        // quote holders look up.
        super(parent, R.layout.item_commentlist_quote_with_type, onClickListener);
        initTypeViews();
    }

    private void initTypeViews() {
        tv_typetitle = ((TextView) itemView.findViewById(R.id.tv_typetitle));
        tv_comment_number = (TextView) itemView.findViewById(R.id.tv_comment_number);
    }

    //for subclass
    public VH_CommentQuoteViewHolderWithType(ViewGroup parent, @LayoutRes int res, View.OnClickListener onClickListener) {
        super(parent, res, onClickListener);
        initTypeViews();
    }

    @Override
    public void setData(ResComment data) {
        // The superclass chain binds the normal fields and the quote block before the header is
        // set.
        super.setData(data);

//        添加评论类型（最新、精彩评论、置顶评论................）
        setTypeText(data);

    }

    @Override
    public void setTypeText(ResComment data) {
        //添加评论类型（最新、精彩评论、置顶评论................）
        if (data.getCommentType() == ICommentTypeInterface.COMMENT_TYPE_TOP) {

            tv_typetitle.setText(getContext().getString(R.string.commentlist_wonderfulcomment_str));

        } else if (data.getCommentType() == ICommentTypeInterface.COMMENT_TYPE_LATEST) {

            tv_typetitle.setText(getContext().getString(R.string.commentlist_latest_comment_str));
            // In other hosts tv_comment_number keeps its current text. The "" concatenation makes
            // setText receive a String and not a resource id.
            if (getContext() instanceof A_VideoCommentListActivity) {
                tv_comment_number.setText(CommentUtils.getCommentNum(data.getRepcount_all()) + "");
            }
        }
    }
}
