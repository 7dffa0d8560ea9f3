package com.dordator.android.weight.listViews.manager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordator.android.core.LogUtil;

/**
 * 量出全部行高度的 GridLayoutManager：列表在 ScrollView 中也能完整显示。
 * 带 getH 回调时，内容高度（像素）每次变化都会回调给调用方。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /** 内容高度回调 */
    public interface getH {
        void getH(int heightPx);
    }

    private final String tag;
    private final getH callback;
    private int reportedHeight = -1;

    public FullyGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, null, null);
    }

    public FullyGridLayoutManager(Context context, int spanCount, String tag, getH callback) {
        super(context, spanCount);
        this.tag = tag;
        this.callback = callback;
        // 由 onMeasure 自己量全部子项
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY && callback == null) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int height = measureAll(this, recycler, state, widthSpec, heightSpec, getSpanCount(), getSpanSizeLookup());
        if (callback != null && height != reportedHeight) {
            reportedHeight = height;
            LogUtil.d(tag + " content height " + height);
            callback.getH(height);
        }
    }

    /**
     * 逐个量出全部子项，按 spanCount 列排成行，设置测量尺寸并返回内容高度（含内边距）。
     */
    static int measureAll(RecyclerView.LayoutManager manager, RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec, int spanCount, SpanSizeLookup lookup) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int usable = width - manager.getPaddingLeft() - manager.getPaddingRight();
        Rect insets = new Rect();
        int total = 0;
        int rowHeight = 0;
        int spanInRow = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            int spanSize = lookup == null ? 1 : Math.min(lookup.getSpanSize(i), spanCount);
            if (spanInRow + spanSize > spanCount) {
                total += rowHeight;
                rowHeight = 0;
                spanInRow = 0;
            }
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            manager.calculateItemDecorationsForChild(child, insets);
            int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            child.measure(RecyclerView.LayoutManager.getChildMeasureSpec(usable * spanSize / spanCount, horizontal, lp.width, false),
                    RecyclerView.LayoutManager.getChildMeasureSpec(0, vertical, lp.height, true));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vertical);
            spanInRow += spanSize;
            recycler.recycleView(child);
        }
        int content = total + rowHeight + manager.getPaddingTop() + manager.getPaddingBottom();

        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int height = content;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(content, heightSize);
        }
        manager.setMeasuredDimension(width, height);
        return content;
    }
}
