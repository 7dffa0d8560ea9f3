/*
 * Button that, once setProgress has been called, fills the left part of its background in
 * translucent blue in proportion to the progress. It also shows the percentage as its text.
 */
package com.dordator.android.spsp.app.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带下载进度的按钮：setProgress(0-100) 在底色上画出已完成的部分并显示百分比。
 */
public class ProgressButton extends Button {

    /**
     * -1 means no progress yet, so onDraw draws no fill until setProgress runs; setProgress itself
     * never stores a value below 0.
     */
    private int progress = -1;
    private final Paint paint = new Paint();

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#8050a3ef"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        setText("正在下载 " + this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
        // The fill is drawn before super, so the button text stays on top of it; at 40 in a
        // 300px-wide button the fill covers 0 to 120px.
        super.onDraw(canvas);
    }
}
