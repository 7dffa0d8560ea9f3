/*
 * Draws a 3-by-3 gesture pad and records which points a finger crosses. onTouchEvent builds the
 * ordered list of touched points; on release it turns the list into a digit string and hands it to
 * the callback. onDraw paints the connecting lines and the points from the same list, so every
 * touch event ends with invalidate. Both methods use center to map a column or row to pixels.
 */
package com.dordator.android.spsp.app.activitys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3×3 的点，按住依次划过的点组成图案（点序号 0-8，逐行从左到右），
 * 松手时与 password 比较；password 为空时直接回 checkedSuccess（设置手势时用）。
 */
public class GestureView extends View {

    private final String password;
    private final int width;
    private final Drawl.GestureCallBack callBack;
    /**
     * Touched point indices in order, with no duplicates; the list is cleared on each press and on
     * release.
     */
    private final List<Integer> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last finger position, used to draw the trailing line from the last touched point.
     */
    private float fingerX, fingerY;

    public GestureView(Context context, String password, int width, Drawl.GestureCallBack callBack) {
        super(context);
        this.password = password;
        this.width = width;
        this.callBack = callBack;
    }

    /** 放进父布局，宽高都是 width */
    public void setParentView(FrameLayout parent) {
        parent.addView(this, new FrameLayout.LayoutParams(width, width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, width);
    }

    private float center(int i) {
        // Each cell is a third of the width and its point sits in the middle: with width 300, the
        // centres are at 50, 150 and 250.
        return width / 3f * i + width / 6f;
    }

    /** 手指所在的点，不在任何点上时为 -1 */
    private int pointAt(float x, float y) {
        // A touch counts when it is within width/9 of a centre, about 33 px for width 300. Centres
        // are width/3 apart, so the circles never overlap and at most one point matches.
        float r = width / 9f;
        for (int i = 0; i < 9; i++) {
            float dx = x - center(i % 3), dy = y - center(i / 3);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                // 按下的点也算，接着同移动处理
            case MotionEvent.ACTION_MOVE:
                int i = pointAt(fingerX, fingerY);
                // A point already in the list is skipped, so passing back over it adds nothing.
                if (i >= 0 && !points.contains(i)) {
                    points.add(i);
                }
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder sb = new StringBuilder();
                for (int p : points) {
                    sb.append(p);
                }
                points.clear();
                // A release that touched no point calls neither callback.
                if (sb.length() > 0) {
                    if (TextUtils.isEmpty(password) || password.equals(sb.toString())) {
                        callBack.checkedSuccess(sb.toString());
                    } else {
                        callBack.checkedFail();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots have radius width/12, smaller than the touch radius of width/9, and lines are a
        // quarter of that radius thick.
        float r = width / 12f;
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 4);
        paint.setColor(Color.parseColor("#50a3ef"));
        for (int k = 1; k < points.size(); k++) {
            int a = points.get(k - 1), b = points.get(k);
            canvas.drawLine(center(a % 3), center(a / 3), center(b % 3), center(b / 3), paint);
        }
        if (!points.isEmpty()) {
            int last = points.get(points.size() - 1);
            canvas.drawLine(center(last % 3), center(last / 3), fingerX, fingerY, paint);
        }
        // 点：选中的实心蓝色，其余灰色圆圈
        for (int i = 0; i < 9; i++) {
            boolean on = points.contains(i);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#50a3ef") : Color.parseColor("#a9a9a9"));
            canvas.drawCircle(center(i % 3), center(i / 3), r, paint);
        }
    }
}
