package com.dordator.android.weight.listViews;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 列表控件：内含一个 support RecyclerView 和一个空数据提示。
 * 行由 {@link UITableViewDelegate} 创建和绑定，数据由 {@link #setDataSource(List)} 给出。
 */
public class RecyclerView extends FrameLayout {

    private final android.support.v7.widget.RecyclerView recyclerView;
    private final TextView emptyView;
    private final ListAdapter adapter = new ListAdapter();

    private UITableViewDelegate delegate;
    private List<?> data;
    /** hideEmptyView() 之后不再显示空数据提示 */
    private boolean emptyViewHidden;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 提示在下层，列表在上层：列表背景透明，提示透过列表可见，触摸仍交给列表
        emptyView = new TextView(context);
        emptyView.setText("暂无数据");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        recyclerView = new android.support.v7.widget.RecyclerView(context);
        // 调用方未设置 LayoutManager 时按竖直列表显示
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        updateEmptyView();
    }

    public android.support.v7.widget.RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDelegate(UITableViewDelegate delegate) {
        this.delegate = delegate;
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置（或在原地修改后重新设置）数据，列表按新数据重新绑定。
     */
    public void setDataSource(List<?> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /** 空数据提示的文字 */
    public void setTextViewMessage(String message) {
        emptyView.setText(message);
    }

    /** 不再显示空数据提示 */
    public void hideEmptyView() {
        emptyViewHidden = true;
        updateEmptyView();
    }

    private void updateEmptyView() {
        boolean empty = data == null || data.isEmpty();
        emptyView.setVisibility(empty && !emptyViewHidden ? View.VISIBLE : View.GONE);
    }

    /** 行数为数据条数，行的创建与绑定交给 delegate */
    private class ListAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return delegate == null || data == null ? 0 : data.size();
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return delegate.getItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            delegate.onBindData((BaseViewHolder) holder, position);
        }
    }
}
