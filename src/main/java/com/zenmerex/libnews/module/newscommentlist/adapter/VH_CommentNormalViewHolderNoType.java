/*
 * Binds one ResComment into a list row: avatar, trimmed name, like icon and count, a location/time
 * line, and collapsible body text. Both constructors go through initViews, which finds the child
 * views and attaches the shared click listener to the like area and the comment area. Subclasses
 * pass their own layout through the package-private constructor, so that layout must contain every
 * id looked up here. For non-null data, setData stores the comment in the base class and then sets
 * every view, including the empty cases, so a reused holder shows nothing from its previous row.
 */
package com.zenmerex.libnews.module.newscommentlist.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.module.newscommentlist.P_CommentListPresenter;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.view.CircleImageView;
import com.zenmerex.newsapi.domain.ResComment;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.ms.square.android.expandabletextview.ExpandableTextView;

/**
 * Normal
 */
public class VH_CommentNormalViewHolderNoType<M> extends BaseViewHolder<ResComment> {
    /**
     * Package-private so that subclasses can attach the same listener to their own clickable
     * views, as the quote holder does with its quote area.
     */
    View.OnClickListener onClickListener;

    private CircleImageView civ_uicon;
    private TextView tv_uname;
    private TextView tv_digg;
    private ImageView iv_common_zan;
    private TextView tv_loc_time;
    private ExpandableTextView expand_text_view;
    private LinearLayout ll_digg;
    private View rl_comment;

    public VH_CommentNormalViewHolderNoType(ViewGroup parent, View.OnClickListener onClickListener) {
        super(parent, R.layout.item_commentlist_normal_no_type);
        initViews(parent, onClickListener);
    }

    /**
     * Used by subclasses to swap in a layout; findViewById returns null for any missing id, and
     * the setOnClickListener calls in initViews would then throw.
     */
    VH_CommentNormalViewHolderNoType(ViewGroup parent, @LayoutRes int res, View.OnClickListener onClickListener) {
        super(parent, res);
        initViews(parent, onClickListener);
    }

    private void initViews(ViewGroup parent, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        civ_uicon = ((CircleImageView) itemView.findViewById(R.id.civ_uicon));
        tv_uname = ((TextView) itemView.findViewById(R.id.tv_uname));
        tv_digg = ((TextView) itemView.findViewById(R.id.tv_digg));
        iv_common_zan = ((ImageView) itemView.findViewById(R.id.iv_common_zan));
        tv_loc_time = ((TextView) itemView.findViewById(R.id.tv_loc_time));
        expand_text_view = ((ExpandableTextView) itemView.findViewById(R.id.expand_text_view));
        ll_digg = ((LinearLayout) itemView.findViewById(R.id.ll_digg));
        rl_comment = itemView.findViewById(R.id.rl_comment);
        ll_digg.setOnClickListener(onClickListener);
        rl_comment.setOnClickListener(onClickListener);
    }

    @Override
    public void setData(ResComment data) {
        super.setData(data);

        if (data != null) {
            //添加公共数据
            setCommonData(data);
        }
    }

    private void setCommonData(ResComment data) {
        //头像地址后追加加载时间参数
        String uicon = data.getUicon() + "?" + P_CommentListPresenter.UICON_LOAD_TIME_MILS;

        if (!TextUtils.isEmpty(data.getUicon())) {

            Glide.with(getContext()).load(uicon).diskCacheStrategy(DiskCacheStrategy.ALL).into(civ_uicon);
        } else {
            // A reused holder must not keep the previous comment's avatar.
            Glide.clear(civ_uicon);
        }

        String uname = data.getUname();
        // A null or empty result is written as an empty string rather than skipped, so the
        // previous row's name does not remain.
        uname = BizUtils.trimTo12(uname);
        if (!TextUtils.isEmpty(uname)) {
            tv_uname.setText(uname);
        } else {
            tv_uname.setText("");
        }

        // Both clickable views carry the bound comment, so a listener that reads the view's tag
        // gets this row's comment.
        ll_digg.setTag(data);
        rl_comment.setTag(data);
        // A comment whose id is in the digg cache shows the digged icon, and its count is raised
        // to the cached value when the server value is not higher. With server 5 and cache 6 the
        // row shows 6, and data is changed to 6; with server 7 and cache 6 it keeps 7.
        if (BizUtils.getDiggCacheHashList().containsKey(data.getId())) {

            Resources resources = getContext().getResources();

            Uri uriDigged = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.ic_head_digged)
                    + '/' + resources.getResourceTypeName(R.drawable.ic_head_digged) + '/' + resources.getResourceEntryName(R.drawable.ic_head_digged));

            Glide.with(getContext()).load(uriDigged).placeholder(R.drawable.ic_head_digg).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_common_zan);

            if (data.getDigg() <= BizUtils.getDiggCacheHashList().getDigg(data.getId())) {
                data.setDigg(BizUtils.getDiggCacheHashList().getDigg(data.getId()));
            }

        } else {

            Resources resources = getContext().getResources();

            Uri uriDigg = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.ic_head_digg)
                    + '/' + resources.getResourceTypeName(R.drawable.ic_head_digg) + '/' + resources.getResourceEntryName(R.drawable.ic_head_digg));

            Glide.with(getContext()).load(uriDigg).placeholder(R.drawable.ic_head_digg).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_common_zan);
        }

        //设置digg文本
        BizUtils.showRecount(tv_digg, data.getDigg());

        //设置loc地区和reltime发布时间
        StringBuilder localAndTime = new StringBuilder("");

        // Location and time are joined by one space. Location "X" with time "3m" gives "X 3m";
        // with no location the text is " 3m", and with neither it is empty.
        String loc = data.getLoc();
        if (!TextUtils.isEmpty(loc)) {
            localAndTime.append(loc);
        }

        String reltime = data.getReltime();
        if (!TextUtils.isEmpty(reltime)) {
            localAndTime.append(" ").append(reltime);
        }

        tv_loc_time.setText(localAndTime.toString());

        //设置expandTextView
        //设置要修改的item及其状态
        SparseBooleanArray collapsedStatus = new SparseBooleanArray();
        // A new array marks position 0 as collapsed on every bind, and setText reads position 0,
        // so the body always starts collapsed and an earlier expand is not kept.
        collapsedStatus.put(0, true);

        //设置内容文本
        expand_text_view.setText(data.getContent(), collapsedStatus, 0);
    }

}
