package com.dordator.android.weight.listViews.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：1px，格子右侧与下方各一条；最后一列右侧不画，最后一行下方只在 drawLast 为 true 时画。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final Paint paint = new Paint();
    private final boolean drawLast;

    public DividerGridItemDecoration(Context context, boolean drawLast) {
        this.drawLast = drawLast;
        divider = DividerItemDecoration.listDivider(context);
        paint.setColor(Color.LTGRAY);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        return position % spanCount == spanCount - 1;
    }

    private boolean isLastRow(int position, int spanCount, int count) {
        int lastRowSize = count % spanCount == 0 ? spanCount : count % spanCount;
        return position >= count - lastRowSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int spanCount = spanCount(parent);
        int right = isLastColumn(position, spanCount) ? 0 : 1;
        int bottom = !drawLast && isLastRow(position, spanCount, state.getItemCount()) ? 0 : 1;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = spanCount(parent);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (drawLast || !isLastRow(position, spanCount, count)) {
                DividerItemDecoration.drawRect(c, divider, paint, left, bottom, right + 1, bottom + 1);
            }
            if (!isLastColumn(position, spanCount)) {
                DividerItemDecoration.drawRect(c, divider, paint, right, top, right + 1, bottom);
            }
        }
    }
}
