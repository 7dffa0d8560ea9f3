/*
 * UITableView calls these; isLoading and hasLoadedAllItems must both be false before it calls
 * onLoadMore.
 */
package com.dordator.android.weight.listViews.pullloadview;

/**
 * 下拉刷新 / 上拉加载的回调。
 */
public interface PullCallback {

    void onLoadMore();

    void onRefresh();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
