/*
 * Builds the list header for a special topic: a banner image scaled to the screen width, the topic
 * description, and a flow of column tags. The view is inflated once in the constructor.
 * onCreateView finds its children and sizes the image, so it must run before onBindView, which
 * fills the text, loads the image and builds the tags. Building the tags also computes a ColumnEx
 * for each column, holding the id and index of the column's first item in the topic's info list.
 * The fragment reads that map to style its rows, and tapping a tag passes the stored index to the
 * ListViewScrollTrigger.
 */
package com.zenmerex.libnews.module.specialtopic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.af.common.util.ViewUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResColumn;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResSpecial;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagFlowLayoutUtils;
import com.zhy.view.flowlayout.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class H_SpecialListHeader implements RecyclerArrayAdapter.ItemView {
    /**
     * Receives the index, within the topic's info list, of the first item of the column whose tag
     * was tapped.
     */
    public interface ListViewScrollTrigger{
        void onTrigger(int position);
    }
    private ImageView iv_title;
    private TextView tv_title;
    private ArrayList<TagInfo> tagList;
    private TagFlowLayout tc_container;
    /**
     * Keyed by column id. bindTagList fills it once, and F_SpecialListFragment reads the same
     * instance through getColumnExHashMap.
     */
    private final HashMap<Long, ColumnEx> columnExHashMap = new HashMap<>();
    private String imageUrl = "";
    private final Activity mContext;
    private final ResSpecial resSpecial;
    private final ListViewScrollTrigger trigger;
    private View seperate_line2;
    private int imageHeight;
    private int imageWidth;

    public H_SpecialListHeader(Activity mContext, ResSpecial resSpecial, ListViewScrollTrigger trigger) {
        this.mContext = mContext;
        this.resSpecial = resSpecial;
        this.trigger = trigger;
        // The view is inflated without a parent, so its layout params are set explicitly to fill
        // the width and wrap the height.
        this.container = LayoutInflater.from(mContext)
                .inflate(R.layout.head_special_list, null, false);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private final View container;

    @Override
    public View onCreateView(ViewGroup parent) {
        iv_title = (ImageView)container.findViewById(R.id.iv_title);
        tv_title = (TextView)container.findViewById(R.id.tv_title);
        tc_container = (TagFlowLayout)container.findViewById(R.id.tc_container);
        seperate_line2 = container.findViewById(R.id.seperate_line2);

        //按屏幕宽度设置图片高度
        imageWidth = ScreenUtils.getScreenWidth(mContext);
        // The image height follows from the screen width and the width-to-height ratio in the
        // integer resources. It is read back into imageHeight so the image can be cropped to the
        // same box.
        ViewUtils.setViewHeight(iv_title,imageWidth,
                mContext.getResources().getInteger(R.integer.specialtopic_img_width),
                mContext.getResources().getInteger(R.integer.specialtopic_img_height));
        imageHeight = iv_title.getLayoutParams().height;

        return container;
    }

    @Override
    public void onBindView(View headerView) {
        String desc = resSpecial.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            tv_title.setText(desc);
        }
        // imageUrl is empty only before the first bind, so the cropped image is requested once per
        // header.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = resSpecial.getImage();
            imageUrl = BizUtils.getCropImageUrl(imageWidth,imageHeight,imageUrl);
            Glide.with(mContext).load(imageUrl).into(iv_title);
        }

        bindTagList();

    }

    public HashMap<Long, ColumnEx> getColumnExHashMap() {
        return this.columnExHashMap;
    }

    private void bindTagList() {
        // Runs once per header. A null column list yields no tags, which hides the tag area and
        // its separator.
        if (tagList == null) {
            columnExHashMap.clear();
            tagList = new ArrayList<>();
            int i = 0;
            for (ResColumn item : resSpecial.getColumns() != null ? resSpecial.getColumns() : new ArrayList<ResColumn>()) {
                tagList.add(new TagInfo(""+item.getId(), item.getTitle()));
                // Two columns with the same id would leave only the later ColumnEx in the map.
                ColumnEx cex = processList(item.getId(), i, resSpecial.getColumns().size(), item.getTitle(), resSpecial.getInfos());
                columnExHashMap.put(item.getId(), cex);
                i++;
            }
            if (tagList.size() <= 0) {
                seperate_line2.setVisibility(View.GONE);
                tc_container.setVisibility(View.GONE);
            }
            else {
                String[] tagStrs = getTagStrArray().clone();
                if (tagStrs != null && tagStrs.length > 0) {
                    TagFlowLayoutUtils utils = new TagFlowLayoutUtils(mContext, tc_container, tagStrs);
                    utils.setWrapperListener((view, position, parent) -> {
                        // Tag ids hold the column id as a string, which is parsed back here to
                        // find the column's ColumnEx.
                        ColumnEx columnEx = columnExHashMap.get(Long.parseLong(tagList.get(position).getId()));
                        if (columnEx != null) {
                            trigger.onTrigger(columnEx.getPos());
                        }
                        return false;
                    });
                    utils.setTrimeToMaxLine(true);
                    utils.burn();
                }
                seperate_line2.setVisibility(View.VISIBLE);
                tc_container.setVisibility(View.VISIBLE);
            }
        }
    }

    private String[] getTagStrArray() {
        int size = tagList.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            TagInfo tagInfo = tagList.get(i);
            if (tagInfo != null) {
                result[i] = tagInfo.getText();
            }
        }
        return result;
    }

    /**
     * Records the first info whose cateid matches the column id. Example: for infos with cateids
     * [7, 3, 7], column 7 gets the id of infos[0] and pos 0, and column 3 gets pos 1. A column
     * with no matching info keeps the ColumnEx defaults for firstID and pos.
     */
    private ColumnEx processList(Long id, int idx, int count, String title, ArrayList<ResInfo> list) {
        ColumnEx result = new ColumnEx();
        result.setId(id);
        result.setTitle(title);
        result.setIdx(idx);
        result.setCount(count);
        int matchCount = 0;
        for (int i=0; i<list.size(); i++) {
            ResInfo item = list.get(i);
            if (item.getCateid() == id.longValue()){
                if (matchCount == 0)
                {
                    result.setFirstID(item.getId());
                    result.setPos(i);
                }
                matchCount++;
            }
        }
        return result;
    }
}
