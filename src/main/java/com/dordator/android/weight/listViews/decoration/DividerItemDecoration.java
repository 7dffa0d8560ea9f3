package com.dordator.android.weight.listViews.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：1px，用主题的 android:listDivider，没有时用灰色。
 * orientation 为 1（竖直）时画在行下方，否则画在列右侧；drawLast 为 true 时最后一项后面也画。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int VERTICAL = 1;

    private final Drawable divider;
    private final Paint paint = new Paint();
    private final int orientation;
    private final boolean drawLast;

    public DividerItemDecoration(Context context, int orientation, boolean drawLast) {
        this.orientation = orientation;
        this.drawLast = drawLast;
        divider = listDivider(context);
        paint.setColor(Color.LTGRAY);
    }

    /** 主题的 android:listDivider，可能为 null */
    static Drawable listDivider(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    /** 用分割线图片或灰色画笔填充一个矩形 */
    static void drawRect(Canvas c, Drawable divider, Paint paint, int left, int top, int right, int bottom) {
        if (divider != null) {
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        } else {
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        return drawLast || parent.getChildLayoutPosition(view) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                drawRect(c, divider, paint, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                drawRect(c, divider, paint, left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom());
            }
        }
    }
}
