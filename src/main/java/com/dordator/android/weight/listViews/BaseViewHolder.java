package com.dordator.android.weight.listViews;

import android.view.View;

/**
 * 行的 ViewHolder 基类：自身就是整行的点击与长按监听。
 */
public abstract class BaseViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
}
