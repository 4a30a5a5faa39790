/*
 * Binds one comment to a list row: avatar, name, source title, digg icon and count, location and
 * time, an expandable body, and at most one quoted comment. The shared click listener is attached
 * to four views when the holder is created. The bound comment is written into those views' tags on
 * every bind, so the presenter can tell which item and which part was tapped. Digg state comes
 * from the BizUtils digg cache, which the presenter fills after a successful digg.
 */
package com.zenmerex.home.module.mycomment.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.view.CircleImageView;
import com.zenmerex.newsapi.domain.ResQuoteComment;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class VH_MyCommentViewHolder<M> extends BaseViewHolder<ResCommentHome> {

    private CircleImageView civ_uicon;
    private TextView tv_uname;

    private TextView tv_digg;
    private ImageView iv_common_zan;
    private TextView tv_loc_time;

    private ExpandableTextView expand_text_view;
    private TextView tv_src_url;
    //是回复的内容
    private LinearLayout ll_quote;
    private TextView tv_quote_uname;
    private ExpandableTextView expand_quote_text_view;

    private LinearLayout ll_digg;
    private View rl_comment;
    /**
     * Must be assigned before initViews runs, because that method attaches it to the clickable
     * views.
     */
    private OnClickListener onClickListener;
    private Context context;

    public VH_MyCommentViewHolder(ViewGroup parent, OnClickListener onClickListener) {
        super(parent, R.layout.item_mycomment);
        context = parent.getContext();
        this.onClickListener = onClickListener;
        initViews(parent);
    }

    private void initViews(ViewGroup parent) {
        context = parent.getContext();
        civ_uicon = (CircleImageView) itemView.findViewById(R.id.civ_uicon);
        tv_uname = (TextView) itemView.findViewById(R.id.tv_uname);
        tv_digg = (TextView) itemView.findViewById(R.id.tv_digg);
        iv_common_zan = (ImageView) itemView.findViewById(R.id.iv_common_zan);
        tv_loc_time = (TextView) itemView.findViewById(R.id.tv_loc_time);

        ll_quote = (LinearLayout) itemView.findViewById(R.id.ll_quote);

        tv_quote_uname = (TextView) itemView.findViewById(R.id.tv_quote_uname);
        expand_quote_text_view = (ExpandableTextView) itemView.findViewById(R.id.expand_quote_text_view);

        expand_text_view = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
        tv_src_url = (TextView) itemView.findViewById(R.id.tv_src_url);

        rl_comment = itemView.findViewById(R.id.rl_comment);
        ll_digg = (LinearLayout) itemView.findViewById(R.id.ll_digg);

        // 添加评论点击
        tv_src_url.setOnClickListener(onClickListener);
        // Listeners are attached only once; since tags are rewritten in setData, a recycled row
        // always reports its current item.
        ll_quote.setOnClickListener(onClickListener);
        rl_comment.setOnClickListener(onClickListener);
        ll_digg.setOnClickListener(onClickListener);


    }


    @Override
    public void setData(ResCommentHome resComment) {
        super.setData(resComment);
        if (resComment != null) {
            Glide.with(getContext()).load(resComment.getUicon()).into(civ_uicon);
            //icon 用户名
            tv_uname.setText(resComment.getUname());
            tv_src_url.setText(String.format(tv_src_url.getContext().getString(R.string.my_comment_real), resComment.getTitle()));

            // Every clickable view gets the same comment, and the presenter chooses the action by
            // view id.
            tv_src_url.setTag(resComment);
            ll_quote.setTag(resComment);
            rl_comment.setTag(resComment);
            ll_digg.setTag(resComment);

            iv_common_zan.setImageResource(R.drawable.ic_head_digged);
            // For a cached comment the shown count is the larger of the server and cached values.
            // With server 5 and cache 6 the model becomes 6; with server 8 it stays 8. The model
            // itself is updated, so later binds keep the value.
            if (BizUtils.getDiggCacheHashList().containsKey(resComment.getId())) {
                iv_common_zan.setImageResource(R.drawable.ic_head_digged);
                int digg = BizUtils.getDiggCacheHashList().getDigg(resComment.getId());
                if(resComment.getDigg()<=digg){
                    resComment.setDigg(digg);
                }
            } else {
                //赋值未点赞的图片
                iv_common_zan.setImageResource(R.drawable.ic_head_digg);
            }

            BizUtils.showRecount(tv_digg, resComment.getDigg());
            tv_loc_time.setText(resComment.getLoc() + " " + resComment.getReltime());

            // A new single-entry state map on each bind, so no expand state is kept for any row
            // between binds.
            SparseBooleanArray expandState = new SparseBooleanArray();
            expandState.put(0, true);
            expand_text_view.setText(resComment.getContent(), expandState, 0);

            // Only the first quote is shown; an empty list hides the whole quote block.
            if (resComment.getQuoteList().size() == 0) {
                ll_quote.setVisibility(View.GONE);
            } else {
                ll_quote.setVisibility(View.VISIBLE);
                //设置回复那一个人的信息
                if (StringUtils.isEmpty(resComment.getQuoteList().get(0).getLoc())) {
                    tv_quote_uname.setText(resComment.getQuoteList().get(0).getUname());
                } else {
                    tv_quote_uname.setText(resComment.getQuoteList().get(0).getUname() + " [" + resComment.getQuoteList().get(0).getLoc() + "]");
                }

                SparseBooleanArray expandState1 = new SparseBooleanArray();
                expandState1.put(0, true);
                expand_quote_text_view.setText(resComment.getQuoteList().get(0).getContent(), expandState1, 0);
            }


        }


    }

}
