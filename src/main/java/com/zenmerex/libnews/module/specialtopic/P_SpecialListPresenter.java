/*
 * Loads one special topic by its spid and shows its infos in a list fragment, grouped by column
 * under a header. onCreate reads spid and a share thumbnail URL from the fragment arguments and
 * then calls onRefresh, which requests news_sp and handles the result on the main thread. Each
 * response goes through dealRsp (empty or error states, column merging, time conversion, header,
 * share icon, toolbar title) and then bindAdatper. Item clicks record the read id before
 * dispatching the item, and onDestroy unsubscribes everything collected in mCompositeSubscription.
 */
package com.zenmerex.libnews.module.specialtopic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.gaf.mvp.expansion.list.BeamListFragmentPresenter;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.SocializeShareEntry;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.newsapi.domain.ResColumn;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResSpecial;
import com.zenmerex.newsapi.domain.news.RD_news_sp;
import com.zenmerex.newsapi.domain.news.R_news_sp;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class P_SpecialListPresenter extends BeamListFragmentPresenter<F_SpecialListFragment, ResInfo>
        implements RecyclerArrayAdapter.OnItemClickListener {
    /**
     * The list bound to the adapter. It starts empty, and dealRsp replaces it only when the
     * response has columns.
     */
    private List<ResInfo> resInfoList = new ArrayList<>();
    private String spid = "";
    /**
     * Collects the request subscription and each share-success subscription so onDestroy can
     * cancel them together.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private ResSpecial resSpecial = null;
    private String shareThumbUrl = "";

    /**
     * The header reports positions within the infos list. Adding the header count turns that into
     * an adapter position, so with one header, info 3 scrolls to 4.
     */
    private final H_SpecialListHeader.ListViewScrollTrigger trigger = new H_SpecialListHeader.ListViewScrollTrigger() {
        @Override
        public void onTrigger(int positionScrollTo) {
            positionScrollTo += getAdapter().getHeaderCount();
            getView().scrollToPositon(positionScrollTo);
        }
    };

    @Override
    protected void onCreate(F_SpecialListFragment view, Bundle savedState) {
        super.onCreate(view, savedState);
        Bundle arguments = view.getArguments();
        if (arguments != null) {
            spid = arguments.getString(A_SpecialActivity.EXTRA_SPID);
            shareThumbUrl = arguments.getString(A_SpecialActivity.EXTRA_SHARETHUMBURL);
            // getString can return null, so a missing thumbnail becomes "" before it reaches
            // getCropImageUrl.
            shareThumbUrl = TextUtils.isEmpty(shareThumbUrl) ? "" : shareThumbUrl;
        }
        // The first load starts as soon as the presenter is created, with no user pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requsetSpData();
    }

    private void requsetSpData() {
        // A null spid is sent as "".
        spid = TextUtils.isEmpty(spid) ? "" : spid;
        Observable<R_news_sp> r_news_spObservable = APIClient.getInstance().news_sp(spid);
        BaseServiceResponse<R_news_sp> observer = new BaseServiceResponse<R_news_sp>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().showError(e);
            }

            @Override
            public void onNext(R_news_sp r_news_sp) {
                super.onNext(r_news_sp);
                dealRsp(r_news_sp);
                // This runs after every branch of dealRsp. An empty or error response therefore
                // rebinds whatever resInfoList already held.
                bindAdatper();
            }
        };
        // Callbacks run on the main thread because every branch touches the view.
        Subscription subscription = r_news_spObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        mCompositeSubscription.add(subscription);
    }

    private void dealRsp(R_news_sp r_news_sp) {
        // Three cases show the empty view: no response, an error response whose message is shown,
        // and a response without nested data.
        if (r_news_sp == null) {
            getView().showEmpty(true, getView().getResources().getString(R.string.empty_msg));
        } else if (r_news_sp.isError()) {
            getView().showEmpty(true, r_news_sp.getMsg());
        } else if (r_news_sp.getData() != null && r_news_sp.getData().getData() != null) {
            RD_news_sp data = r_news_sp.getData();
            resSpecial = data.getData();
            getView().showEmpty(false, "");
            List<ResInfo> list = resSpecial.getInfos();
            ArrayList<ResColumn> columns = resSpecial.getColumns();
            // Example: columns A(1), B(2), C(3) with infos x(cate 2), y(1), z(2) become columns A,
            // B and list y, x, z; C is dropped for having no infos.
            if (columns != null) {//栏目合并
                // Mutates columns in place and returns the same list.
                ArrayList<ResColumn> resColumns = removeNoInfosColunms(list, columns);
                List<ResInfo> resList = reSortList(resColumns, list);
                resSpecial.setColumns(resColumns);
                resSpecial.setInfos((ArrayList<ResInfo>) resList);
                // Release times are converted against the server timestamp ts from the same
                // response.
                resetTime(r_news_sp, resList);
                resInfoList = resList;//app当前显示的资讯源列表
            }
            // Clearing first stops each refresh from stacking another header.
            getAdapter().removeAllHeader();
            getAdapter().addHeader(getView().getHeaderView(resSpecial, trigger));
            buidAndShowShareMenu();//按照业务和机型决定展示与否
            //设置toobar上的title
            String title = resSpecial.getTitle();
            // An empty title leaves the toolbar title unchanged.
            if (!TextUtils.isEmpty(title)) {
                getView().setUpToolBarTitle(title);
            }
        } else {
            getView().showEmpty(true, getView().getResources().getString(R.string.empty_msg));
        }
    }

    private void buidAndShowShareMenu() {
        //按照业务和机型决定展示与否
        if (resSpecial != null && BizUtils.showShareIcon()) {
            showShareMenuItem(resSpecial);
        }
    }

    /**
     * 展示分享菜单
     */
    private void showShareMenuItem(ResSpecial resSpecial) {
        FragmentActivity activity = getView().getActivity();
        // The share icon lives on the activity, so it is only shown when the fragment is hosted by
        // A_SpecialActivity.
        if (activity instanceof A_SpecialActivity) {
            A_SpecialActivity act = (A_SpecialActivity) activity;
            setShareIconVisible(act, resSpecial);
        }
    }

    /**
     * Rebuilds the share entry and replaces the icon's click listener on every successful
     * response, so a share always uses the latest topic data.
     */
    public void setShareIconVisible(A_SpecialActivity act, ResSpecial resSpecial) {
        act.setShareIconVisible();
        final SocializeShareEntry shareEntry = new SocializeShareEntry();
        shareEntry.setTitle(resSpecial.getTitle());
        shareEntry.setText(resSpecial.getDesc());
        shareEntry.setTargetUrl(resSpecial.getShareurl());
        // The thumbnail is cropped to the share width and height held in integer resources.
        String imagePath = BizUtils.getCropImageUrl(getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_width),
                getView().getActivity().getResources().getInteger(R.integer.share_media_thumb_height), shareThumbUrl);
        shareEntry.setImagePath(imagePath);
        // The share-success request is tracked in the composite so it is cancelled in onDestroy.
        shareEntry.setSuccessCallback(() -> mCompositeSubscription.add(BizUtils.shareCallback(spid)));
        act.getShareIcon().setOnClickListener((View view) -> {
            NewsSDK.Default.getISocializeShare().share(getView().getActivity(), shareEntry);
        });
    }

    /**
     * Null or empty lists are left alone, and null items are skipped.
     */
    private void resetTime(R_news_sp r_news_sp, List<ResInfo> list) {
        if (list != null && list.size() > 0) {
            int size = list.size();
            ResInfo resInfo;
            for (int i = 0; i < size; i++) {
                resInfo = list.get(i);
                if (resInfo != null)
                    resInfo.setReltime(BizUtils.dateConversion(resInfo.getReltime(), r_news_sp.getTs()));
            }
        }
    }

    /**
     * 对 要显示的data重新排序,实现专题list栏目合并的需求
     *
     * @param columns    所有栏目
     * @param resInfoSet 所有专题 [infos]
     * @return 返回 排序后的专题[infos], 以便 用于 观察每个info[当前idex/] 所属的栏目id
     */
    private List<ResInfo> reSortList(ArrayList<ResColumn> columns, List<ResInfo> resInfoSet) {
        // Walks the columns in order and appends each column's infos in their original relative
        // order. Infos whose cateid matches no column are left out, and a column id listed twice
        // repeats its infos.
        int length = columns.size();
        List<ResInfo> tempListContainer = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ResColumn resColumn = columns.get(i);
            List<ResInfo> tempList = new ArrayList<>();
            long id = resColumn.getId();
            for (ResInfo r : resInfoSet) {
                if (r.getCateid() == id) {
                    tempList.add(r);
                }
            }
            tempListContainer.addAll(tempList);
        }
        return tempListContainer;
    }

    /**
     * 过滤掉空列表的栏目（包括列表为null）
     */
    private ArrayList<ResColumn> removeNoInfosColunms(List<ResInfo> infoSet, ArrayList<ResColumn> columns) {
        //这是最特殊的数据情况一个栏目下面没有任何新闻资讯
        if (infoSet == null || infoSet.size() == 0) {
            // With no infos, every column is cleared, so reSortList returns an empty list.
            columns.clear();
        } else {
            //过滤出没有专题的栏目按顺序由大到小删除
            int len = columns.size();
            ResColumn column;
            if (len > 0) {
                // Iterates backwards so each removal does not shift the indices still to be
                // visited.
                for (int i = len - 1; i > -1; i--) {
                    column = columns.get(i);
                    if (!containsColunmsId(column.getId(), infoSet)) {
                        columns.remove(column);
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Linear scan that returns true on the first info whose cateid equals id.
     */
    private boolean containsColunmsId(long id, List<ResInfo> infoSet) {
        for (ResInfo r : infoSet) {
            long colid = r.getCateid();
            if (colid == id) {
                return true;
            }
        }
        return false;
    }

    private void bindAdatper() {
        // Clear then addAll replaces the rows instead of appending. The click listener is set
        // again on each bind.
        getAdapter().clear();
        getAdapter().addAll(resInfoList);
        getAdapter().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            ResInfo item = getAdapter().getItem(position);
            if (item != null) {
                //更新readCache缓存里面的readIds
                BizUtils.getReadCacheHashList().putInformation(item.getId(), TimeUtils.getCurrentDate(TimeUtils.dateFormatYMD));
                BizUtils.getReadCacheHashList().save();
                // Redraws the rows after the read cache has changed.
                getAdapter().notifyDataSetChanged();
                // ModuleMgr decides what opening this item does.
                ModuleMgr.doAction(getView().getContext(), item);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In RxJava 1, a CompositeSubscription that has been unsubscribed immediately unsubscribes
        // anything added later, so late share callbacks are cancelled too.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
