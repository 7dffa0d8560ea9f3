/*
 * Draws a ring: a light-gray full circle, with a blue arc over it whose sweep is the progress
 * share of 360 degrees. The arc starts at the top and runs clockwise. setProgress clamps the value
 * and redraws, and onDraw fits the ring to the smaller side of the view.
 */
package com.dordator.android.spsp.app.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：按 0～100 的进度画圆弧
 */
public class CircleBarView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleBarView(Context context) {
        this(context, null);
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 3 dp, converted to pixels with the screen density.
        float width = 3 * getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(width);
        bgPaint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public int getProgress() {
        return progress;
    }

    /** 进度，0～100 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because a stroke is drawn centered on the oval's
        // edge; a 6px stroke in a 200x300 view gives an oval from 3 to 197.
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // -90 starts the arc at 12 o'clock; progress 25 sweeps 90 degrees, which is a quarter
        // ring.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, paint);
    }
}
