/*
 * Drives the news list for one channel. Refreshing requests the focus banner and the first page of
 * news separately. Each successful reply stores its list in a field, saves it to the disk cache
 * and rebuilds the adapter through cacheListView. It then posts an E_NewsListUpdate on RxBus,
 * which the subscription made in onCreate turns back into cacheListView calls when the channel id
 * matches this fragment's channel. Paging continues from the last item's id, and item clicks mark
 * the item read before dispatching it through ModuleMgr. setVideoOnClick has to run before rows
 * bind, or video rows get a null click listener.
 */
package com.zenmerex.libnews.module.newslist;

import android.os.Bundle;
import android.view.View;

import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.module.newslist.adapter.VH_NewsViedoViewHolder;
import com.zenmerex.libnews.module.videolive.V_DjVideoView;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.MyDiskLruCache;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.libnews.view.SliderItem;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.RD_news_focus;
import com.zenmerex.newsapi.domain.news.RD_news_list;
import com.zenmerex.newsapi.domain.news.R_news_focus;
import com.zenmerex.newsapi.domain.news.R_news_list;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Presenter是用于逻辑与Fragment分离，以便减轻Fragment代码复杂度。
 */

public class P_NewsListPresenter extends BeamListFragmentPresenter<F_NewsListFragment, ResInfo> implements RecyclerArrayAdapter.OnItemClickListener {
    /**
     * Created in onCreate and released in onDestroy, so onDestroy relies on onCreate having run.
     */
    private Subscription rxSubscription;
    /**
     * Last successful banner and list. Each reply passes both to cacheListView, so a banner update
     * keeps the current list and the reverse; either stays null until its first success, and
     * cacheListView then leaves that part alone.
     */
    private ArrayList<ResInfo> focusData = null;
    private ArrayList<ResInfo> listData = null;
    private DataAdapter mAdapter;

    private void setFocusData(ArrayList<ResInfo> focusData) {
        this.focusData = focusData;
    }

    private ArrayList<ResInfo> getFocusData() {
        return focusData;
    }

    private void setListData(ArrayList<ResInfo> listData) {
        this.listData = listData;
    }

    private ArrayList<ResInfo> getListData() {
        return listData;
    }

    @Override
    protected void onCreate(F_NewsListFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        // Events carry a channel id, so presenters for other channels ignore them; events posted
        // by this presenter's own callbacks also come back here.
        rxSubscription = RxBus.getDefault().toObserverable(E_NewsListUpdate.class)
                .subscribe(e_newsListUpdate -> {
                    if (e_newsListUpdate.getInfoId() == getView().mChannel.getId()) {
                        cacheListView(e_newsListUpdate.getRd_news_list().getList(), e_newsListUpdate.getRd_news_focus().getList());
                    }
                });
    }

    @Override
    protected void onCreateView(F_NewsListFragment view) {
        super.onCreateView(view);
    }

    /**
     * A non-null list replaces every row (clear, then addAll) and stops any inline video, because
     * its row may be gone. A non-null banner list replaces the slider header; null for either
     * leaves that part unchanged.
     */
    public void cacheListView(ArrayList<ResInfo> list, ArrayList<ResInfo> adslistTmp) {
        if (list != null) {
            getAdapter().clear();
            getAdapter().addAll(list);
            getAdapter().setOnItemClickListener(this);
            getView().videoFinish();
        }
        if (adslistTmp != null) {
            // Removing headers first keeps exactly one slider after repeated refreshes.
            getAdapter().removeAllHeader();
            SliderItem sliderItem = new SliderItem(adslistTmp);
            getAdapter().addHeader(sliderItem);
        }
    }

    public void getBanner() {
        APIClient.getInstance().news_focus(getView().mChannel.getId() + "").observeOn(AndroidSchedulers.mainThread()).cache()
                .subscribe(new BaseServiceResponse<R_news_focus>() {
                    @Override
                    public void onNext(R_news_focus r_news_focus) {
                        // A failed or empty focus reply leaves the shown banner and its cache
                        // entry untouched.
                        if (r_news_focus.isSucceed() && r_news_focus.getData().getList().size() > 0) {
                            //缓存焦点图
                            setFocusData(r_news_focus.getData().getList());
                            // The cache key is "newsfocus" plus the channel id under "List", for
                            // example "newsfocus12" for channel 12.
                            MyDiskLruCache.save(getView().getContext(), "List", "newsfocus" + getView().mChannel.getId(), r_news_focus.getData().getList());
                            cacheListView(getListData(),getFocusData());
                            RxBus.getDefault().post(new E_NewsListUpdate(getView().mChannel.getId(), r_news_focus.getData(), new RD_news_list()));
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    private void getList() {
        // Id "0" with "nearer" asks for the newest page; onLoadMore asks with the last item's id
        // and "farther".
        APIClient.getInstance().news_list(getView().mChannel.getId() + "", "0", "nearer")
                .observeOn(AndroidSchedulers.mainThread()).cache()
                .subscribe(new BaseServiceResponse<R_news_list>() {
                    @Override
                    public void onNext(R_news_list r_newsList) {
                        super.onNext(r_newsList);
                        // Cleared on every reply, successful or not, and again in onError, so the
                        // key never outlives a request.
                        BizUtils.removeSendUpdateKey("XW" + getView().mChannel.getId());

                        if (r_newsList.isSucceed()) {
                            BizUtils.removeIsUpdateKey("XW" + getView().mChannel.getId());
                            BizUtils.setIsUpdateNewsListMap("XW" + getView().mChannel.getId());
                            //日期格式化
                            for (int i = 0; i < r_newsList.getData().getList().size(); i++) {
                                r_newsList.getData().getList().get(i).setReltime(BizUtils.dateConversion(r_newsList.getData().getList().get(i).getReltime(), r_newsList.getTs()));
                            }
                            setListData(r_newsList.getData().getList());
                            //缓存列表
                            MyDiskLruCache.save(getView().getListView().getContext(), "List", "newslist" + getView().mChannel.getId(), r_newsList.getData().getList());
                            cacheListView(getListData(),getFocusData());
                            RxBus.getDefault().post(new E_NewsListUpdate(getView().mChannel.getId(), new RD_news_focus(), r_newsList.getData()));
                        }
                        getView().getListView().scrollToPosition(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With no rows to fall back on, the fragment shows a full error view;
                        // otherwise the stale rows stay and only the refresh indicator stops.
                        if (getAdapter().getCount() == 0) {
                            getView().showError(e);
                        } else {
                            getView().stopRefresh();
                        }
                        BizUtils.removeSendUpdateKey("XW" + getView().mChannel.getId());

                        getView().getListView().scrollToPosition(0);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消订阅
        if (!rxSubscription.isUnsubscribed()) {
            rxSubscription.unsubscribe();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Both requests run independently; whichever replies second renders with both fields
        // filled.
        getBanner();
        getList();
    }

    @Override
    public DataAdapter getAdapter() {
        // Built once. The anonymous subclass hooks binding to register rows for video playback.
        if (mAdapter == null) {
            try {
                mAdapter = new DataAdapter(getView().getContext()) {
                    @Override
                    public void OnBindViewHolder(BaseViewHolder holder, int position) {
                        super.OnBindViewHolder(holder, position);
                        // Maps the position as a string to the bound row view, so playback can
                        // find a row by position; recycled rows overwrite their position's entry.
                        getView().getVideoAdpListView().put("" + position, holder.itemView);//用于视频定位播放
                        if (holder instanceof VH_NewsViedoViewHolder) {
                            // The position is read back from this tag by the listener built in
                            // setVideoOnClick.
                            holder.itemView.findViewById(R.id.iv_video_start).setTag(position);


                            holder.itemView.findViewById(R.id.iv_video_img).setOnClickListener(getVideoOnClick());
                        }
                    }
                };
                return mAdapter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAdapter;
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if(this.getAdapter().getCount() == 0){
            return;
        }
        // Pages hold 20 items, so a count that is not a multiple of 20 means the last page was
        // short. For 47 items, 47 % 20 = 7 and paging stops; for 40 items, the next page is
        // requested after item 39's id.
        if (getAdapter().getCount() % 20 > 0) {
            getAdapter().stopMore();
        } else {
            APIClient.getInstance().news_list(getView().mChannel.getId() + "",
                    getAdapter().getItem(getAdapter().getCount() - 1).getId(), "farther")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseServiceResponse<R_news_list>() {
                        @Override
                        public void onNext(R_news_list r_newsList) {
                            super.onNext(r_newsList);
                            if (r_newsList.isSucceed()) {
                                //日期格式化
                                for (int i = 0; i < r_newsList.getData().getList().size(); i++) {
                                    r_newsList.getData().getList().get(i).setReltime(BizUtils.dateConversion(r_newsList.getData().getList().get(i).getReltime(), r_newsList.getTs()));
                                }

                                getAdapter().addAll(r_newsList.getData().getList());
                                // Re-registered after appending, as cacheListView also does.
                                getAdapter().setOnItemClickListener(P_NewsListPresenter.this);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Pausing rather than stopping lets the user retry the same page.
                            getAdapter().pauseMore();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            ResInfo resInfo = getAdapter().getItem(position);
            if (resInfo != null) {
                // Records the item id with today's date in the read cache and saves it, then
                // redraws every row.
                BizUtils.getReadCacheHashList().putInformation(resInfo.getId(), TimeUtils.getCurrentDate(TimeUtils.dateFormatYMD));
                BizUtils.getReadCacheHashList().save();
                getAdapter().notifyDataSetChanged();
                //视频条目单独保存播放时间
                if (resInfo.getStyle() == 4) {
                    getView().getmVideoView().savePGtime(resInfo.getSourceurl());
                }
                // Playback stops before navigating away through ModuleMgr.
                getView().videoFinish();
                ModuleMgr.doAction(getView().getContext(), getAdapter().getItem(position));
            }
        }
    }


    private View.OnClickListener mOnClickListener;

    private View.OnClickListener getVideoOnClick() {
        return mOnClickListener;
    }

    public void setVideoOnClick(final V_DjVideoView mVideoView) {
        // The item comes from the row's tag, a HashMap under "data", and the position from the
        // start icon's tag set during binding. Clicking the video already loaded only toggles its
        // controller; any other URL opens inline, with model 17 passed as a flag.
        mOnClickListener = (v) -> {
            if (null != mVideoView) {

                ResInfo listData = (ResInfo) ((HashMap) ((View) v.getParent()).getTag()).get("data");
                int clickItemPosition = (int) ((View) v.getParent()).findViewById(R.id.iv_video_start).getTag();
                String url = listData.getSourceurl();
                if (listData.getSourceurl().equals(mVideoView.getVideoUrl())) {
                    mVideoView.setmMediaController();
                } else {
                    mVideoView.listOpenVideo(url, v, listData.getModel() == 17, clickItemPosition, this,listData.getTurnoff()
                    );
                }
            }
        };
    }

}
