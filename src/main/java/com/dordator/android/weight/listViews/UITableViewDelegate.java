package com.dordator.android.weight.listViews;

import android.view.ViewGroup;

/**
 * 列表的行工厂：创建行的 ViewHolder，并把第 position 条数据绑定到行上。
 */
public interface UITableViewDelegate {

    android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    void onBindData(BaseViewHolder holder, int position);
}
