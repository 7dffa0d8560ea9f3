/*
 * Puts the parent's list inside a SwipeRefreshLayout and turns gestures into PullCallback calls.
 * Pulling down, or calling initLoad(), leads to onRefresh. Scrolling up to the last row leads to
 * onLoadMore when load-more is allowed. The spinner stays until setComplete() is called.
 */
package com.dordator.android.weight.listViews.pullloadview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dordator.android.weight.listViews.RecyclerView;

/**
 * 可下拉刷新、上拉加载更多的列表：下拉（或 initLoad）回调 onRefresh，
 * 向上滑到最后一行时回调 onLoadMore。请求结束后调用 setComplete()。
 */
public class UITableView extends RecyclerView {

    private final SwipeRefreshLayout refreshLayout;
    private PullCallback pullCallback;
    private boolean loadMoreEnabled;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 把列表放进下拉刷新容器，列表自身的适配器与空提示沿用父类
        android.support.v7.widget.RecyclerView list = getRecyclerView();
        // A view can have only one parent, so the list leaves this layout before it joins the
        // SwipeRefreshLayout; adding it while still attached would throw IllegalStateException.
        removeView(list);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Fires only on a user's pull-down gesture; with no callback set, the spinner still shows
        // and stays until setComplete().
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullCallback != null) pullCallback.onRefresh();
            }
        });
        list.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                // 只响应向上滑动，布局引起的回调不触发加载
                if (dy > 0 && isLastItemVisible()) loadMore();
            }
        });
    }

    /** 是否允许上拉加载更多 */
    public void isLoadMoreEnabled(boolean enabled) {
        // Starts false, so onLoadMore never fires until this is called with true.
        this.loadMoreEnabled = enabled;
    }

    public void setPullCallback(PullCallback callback) {
        this.pullCallback = callback;
    }

    /** 显示刷新状态并回调 onRefresh */
    public void initLoad() {
        refreshLayout.setRefreshing(true);
        // setRefreshing(true) from code does not notify the refresh listener, so onRefresh is
        // called here directly.
        if (pullCallback != null) pullCallback.onRefresh();
    }

    /** 一次刷新或加载结束 */
    public void setComplete() {
        refreshLayout.setRefreshing(false);
    }

    private boolean isLastItemVisible() {
        android.support.v7.widget.RecyclerView list = getRecyclerView();
        int count = list.getAdapter().getItemCount();
        if (count == 0 || !(list.getLayoutManager() instanceof LinearLayoutManager)) return false;
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        // Positions count from 0: with 20 items, a last visible position of 19 means the end of
        // the list is on screen.
        return manager.findLastVisibleItemPosition() >= count - 1;
    }

    private void loadMore() {
        if (!loadMoreEnabled || pullCallback == null) return;
        // onScrolled fires many times during one fling, so these checks stop a second onLoadMore
        // while one request is still in flight or nothing is left.
        if (pullCallback.isLoading() || pullCallback.hasLoadedAllItems()) return;
        pullCallback.onLoadMore();
    }
}
