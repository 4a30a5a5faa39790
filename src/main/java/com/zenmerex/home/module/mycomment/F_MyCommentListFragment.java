/*
 * Shows one tab of the comment list and puts newly posted comments into it. onCreate subscribes to
 * E_SendComment on RxBus and onDestroy ends that subscription. The first time the page becomes
 * visible, setUserVisibleHint asks the presenter to load data. The list turns on the refresh, load
 * more, no-more and error states, and VH_MyCommentViewHolder binds each row using the presenter's
 * click listener.
 */
package com.zenmerex.home.module.mycomment;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenmerex.gaf.mvp.bijection.RequiresPresenter;
import com.zenmerex.gaf.mvp.expansion.list.ListConfig;
import com.zenmerex.home.api.domain.comment.ResCommentHome;
import com.zenmerex.home.module.mycomment.adapter.VH_MyCommentViewHolder;
import com.zenmerex.libnews.base.BizBeamListFragment;
import com.zenmerex.libnews.utils.RxBus;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

@RequiresPresenter(P_MyCommentListPresenter.class)
public class F_MyCommentListFragment extends BizBeamListFragment<P_MyCommentListPresenter,ResCommentHome>
{

    private Subscription rxSubscription;
    /**
     * Set once in onCreate; inserted comments get "?" plus this value added to their avatar url.
     */
    public long currenttime;
    /**
     * Set to false after the first load, so the load runs once per instance.
     */
    private boolean isFirstShow = true;

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewType)
    {
        return new VH_MyCommentViewHolder<ResCommentHome>(viewGroup,getPresenter().getOnClickListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currenttime = System.currentTimeMillis();
        rxSubscription = RxBus.getDefault().toObserverable(E_SendComment.class)
                .subscribe(new Action1<E_SendComment>()
                {
                    @Override
                    public void call(E_SendComment e_sendComment)
                    {

                        final ResCommentHome resComment = e_sendComment.resComment;

                        // The reply is the user's own comment: only the "my comments" tab (idx 0)
                        // lists it, not "replies to me".
                        if (resComment != null && getArguments().getInt("idx") == 0)
                        {
                            resComment.setCommentType(0);
                            // Rebuilds the adapter from its current items with the new comment at
                            // position 0.
                            final List<ResCommentHome> list = getPresenter().getAdapter().getAllData();
                            list.add(0, resComment);

                            // Adds "?" and currenttime to the avatar url, so it no longer matches
                            // the plain url.
                            resComment.setUicon(resComment.getUicon() + "?" + currenttime);
                            getPresenter().getAdapter().clear();
                            getPresenter().getAdapter().addAll(list);
                            getPresenter().getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on the first time the page is shown, so swiping back to it later does not
        // reload.
        if (isVisibleToUser && isFirstShow)
        {
            getPresenter().loadDataIsFirst(true);
            isFirstShow = false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ends the RxBus subscription, so events no longer reach this fragment after it is
        // destroyed.
        if (!rxSubscription.isUnsubscribed())
        {
            rxSubscription.unsubscribe();
        }
    }

    @Override
    protected ListConfig getConfig()
    {
        return super.getConfig().setLoadmoreAble(true).setRefreshAble(true).setNoMoreAble(true).setErrorAble(true);
    }
}
