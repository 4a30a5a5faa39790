package com.zenmerex.gaf.mvp.expansion.list;

/**
 * What a {@link BeamListFragment} installs around its list. Every setter changes this object and
 * returns it; {@link BeamListFragment#getConfig()} hands out a fresh one each time.
 * <ul>
 * <li>refresh: pull to refresh, calling the presenter's onRefresh;</li>
 * <li>loadmore / noMore / error: the adapter's "more" (calling the presenter's onLoadMore),
 * "no more" and "load failed, tap to retry" footers;</li>
 * <li>containerProgress / containerEmpty / containerError: the list's own progress, empty and
 * error views.</li>
 * </ul>
 * All are on by default.
 */
public class ListConfig {

    boolean refreshAble = true;
    boolean loadmoreAble = true;
    boolean noMoreAble = true;
    boolean errorAble = true;
    boolean containerProgressAble = true;
    boolean containerEmptyAble = true;
    boolean containerErrorAble = true;

    public ListConfig setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
        return this;
    }

    public ListConfig setLoadmoreAble(boolean loadmoreAble) {
        this.loadmoreAble = loadmoreAble;
        return this;
    }

    public ListConfig setNoMoreAble(boolean noMoreAble) {
        this.noMoreAble = noMoreAble;
        return this;
    }

    public ListConfig setErrorAble(boolean errorAble) {
        this.errorAble = errorAble;
        return this;
    }

    public ListConfig setContainerProgressAble(boolean containerProgressAble) {
        this.containerProgressAble = containerProgressAble;
        return this;
    }

    public ListConfig setContainerEmptyAble(boolean containerEmptyAble) {
        this.containerEmptyAble = containerEmptyAble;
        return this;
    }

    public ListConfig setContainerErrorAble(boolean containerErrorAble) {
        this.containerErrorAble = containerErrorAble;
        return this;
    }
}
