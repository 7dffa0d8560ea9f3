/*
 * Horizontal row of five equally wide ImageViews showing full, half or empty star images for a
 * value from 0 to 5. setStar clamps the value and picks each star's image. While the bar is
 * clickable, a touch maps the finger's x position to a value rounded up to the step size. It then
 * redraws and notifies the listener, but only if the value changed. Touch input is taken only
 * after setClickable(true) has been called, since the flag lives in a field that only that
 * override sets.
 */
package com.dordator.android.spsp.app.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordator.android.spsp.R;

/**
 * 星级评分：一排五颗星，可点按选分，分值按步长（整颗或半颗）取，变化时通知监听
 */
public class RatingBar extends LinearLayout {

    /** 步长：半颗或整颗 */
    public enum StepSize {
        Half, Full
    }

    /** 评分变化监听 */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private boolean clickable;
    private float star;
    private StepSize stepSize = StepSize.Full;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Zero width with weight 1 gives each star exactly a fifth of the bar's width.
            addView(image, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Fills every child with the empty image, so the row shows five empty stars before any
        // value is set.
        setStar(0);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    /** 显示 star 颗星（0 到 5） */
    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView image = (ImageView) getChildAt(i);
            // Star i is full when the value reaches i+1, half when the value is between i and i+1,
            // and empty otherwise. 2.5 shows full, full, half, empty, empty; 2.2 also shows a half
            // third star.
            if (this.star >= i + 1) {
                image.setImageResource(R.drawable.star_full);
            } else if (this.star > i) {
                image.setImageResource(R.drawable.star_half);
            } else {
                image.setImageResource(R.drawable.star_empty);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the bar is not clickable, or not laid out yet (a width of 0 would divide by zero),
        // normal touch handling applies.
        if (!clickable || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            // 按触点所在的星：半颗步长时落在左半颗为 x.5，否则为整颗
            float count = event.getX() * STAR_COUNT / getWidth();
            // Rounds up to the step. In a 500px bar a touch at x=230 gives a count of 2.3, which
            // becomes 3 with the Full step and 2.5 with the Half step.
            float value = stepSize == StepSize.Half ? (float) Math.ceil(count * 2) / 2 : (float) Math.ceil(count);
            // Clamps to at least one step, so a touch at the very left edge gives 1 or 0.5, never
            // 0. Dragging past the right edge gives 5.
            value = Math.max(stepSize == StepSize.Half ? 0.5f : 1, Math.min(STAR_COUNT, value));
            // The listener fires only on a real change, so dragging inside the same star does not
            // repeat the callback.
            if (value != star) {
                setStar(value);
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(value);
                }
            }
        }
        // Consumes every event while clickable, so MOVE and UP keep arriving after DOWN.
        return true;
    }
}
