/*
 * Adds a section header to the normal comment row: setData fills the base row first and then calls
 * setTypeText. TOP shows the wonderful-comment string and LATEST shows the latest-comment string.
 * Any other type leaves both header views untouched.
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

public class VH_CommentNormalViewHolderWithType extends VH_CommentNormalViewHolderNoType<ResComment>
        implements ICommentTypeInterface {

    private TextView tv_typetitle;
    private TextView tv_comment_number;

    public VH_CommentNormalViewHolderWithType(ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.item_commentlist_normal_with_type, onClickListener);
        initTypeViews();
    }

    private void initTypeViews() {
        tv_typetitle = ((TextView) itemView.findViewById(R.id.tv_typetitle));
        tv_comment_number = ((TextView) itemView.findViewById(R.id.tv_comment_number));
    }

    //for subclass
    public VH_CommentNormalViewHolderWithType(ViewGroup parent, @LayoutRes int res, View.OnClickListener onClickListener) {
        // This layout must contain tv_typetitle and tv_comment_number as well as every id the base
        // holder looks up.
        super(parent, res, onClickListener);
        initTypeViews();
    }

    @Override
    public void setData(ResComment data) {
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
            // The reply count is written only when this row is hosted in
            // A_VideoCommentListActivity; in other hosts tv_comment_number keeps whatever text it
            // already has. Appending "" makes the argument a String, so setText treats it as text;
            // a bare int would pick the resource-id overload.
            if (getContext() instanceof A_VideoCommentListActivity) {
                tv_comment_number.setText(CommentUtils.getCommentNum(data.getRepcount_all()) + "");
            }
        }
    }


}
