/*
 * Adds a constructor to FullyLinearLayoutManager that sets the orientation and reverse order right
 * after the context-only super constructor, so callers keep the parent's measuring while choosing
 * a direction.
 */
package com.dordator.android.spsp.app.utils;

import android.content.Context;

import com.dordator.android.weight.listViews.manager.FullyLinearLayoutManager;

/**
 * 量出全部行高度的 LinearLayoutManager（可放在 ScrollView 中），可给方向和是否倒序；
 * 量高度按竖直排列计算
 */
public class FullyLinearLayoutManager2 extends FullyLinearLayoutManager {

    public FullyLinearLayoutManager2(Context context, int orientation, boolean reverseLayout) {
        super(context);
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }
}
