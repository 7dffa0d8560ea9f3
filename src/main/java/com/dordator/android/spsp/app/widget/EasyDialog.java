/*
 * Uses a full-screen translucent Dialog whose root FrameLayout covers the screen and holds one box
 * FrameLayout with the content. Setters store settings and return this for chaining. show applies
 * the background, width and margins, shows the dialog and, after the first layout pass, moves the
 * box next to the anchor view. Touching the root outside the box dismisses it, optionally through
 * a fade. show reads the colour, width mode and margins only when called, so set them first.
 */
package com.dordator.android.spsp.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 贴在某个控件旁的提示框（如长按后的“删除”）：内容为 setLayoutResourceId 的布局，
 * 按 setGravity 显示在控件上方、下方、左侧或右侧，可淡入淡出，点框外可关闭。
 */
public class EasyDialog {

    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_LEFT = 2;
    public static final int GRAVITY_RIGHT = 3;

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout root;
    private final FrameLayout box;
    private View contentView;
    private View attachedView;
    private int gravity = GRAVITY_TOP;
    /**
     * Opaque dark grey in ARGB, used for the rounded box background.
     */
    private int backgroundColor = 0xff555555;
    /**
     * When true, the box spans the root width minus the margins, and the x clamp in place is
     * skipped.
     */
    private boolean matchParent;
    /**
     * Margins are kept in pixels, converted from dp by setMarginLeftAndRight.
     */
    private int marginLeft;
    private int marginRight;
    private boolean touchOutsideDismiss = true;
    private ObjectAnimator showAnimator;
    private ObjectAnimator dismissAnimator;

    public EasyDialog(Context context) {
        this.context = context;
        // The translucent, title-less theme lets the root fill the screen so only the box and the
        // optional outside colour are seen.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        root = new FrameLayout(context);
        box = new FrameLayout(context);
        // The box starts as wrap-content, and show may widen it.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A clickable box consumes its own touches, so taps inside never reach the root's listener
        // and don't dismiss.
        box.setClickable(true);
        //点到提示框以外
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event swallows all touches outside the box, whether or
                // not dismissing is enabled.
                if (event.getAction() == MotionEvent.ACTION_DOWN && touchOutsideDismiss) {
                    dismiss();
                }
                return true;
            }
        });
        dialog.setContentView(root);
    }

    public EasyDialog setLayoutResourceId(int layoutId) {
        // Replaces any earlier content, so a second call swaps the layout.
        box.removeAllViews();
        // Inflated against box without attaching, so the layout's own params apply.
        contentView = LayoutInflater.from(context).inflate(layoutId, box, false);
        box.addView(contentView);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    /** GRAVITY_TOP/BOTTOM/LEFT/RIGHT：显示在控件的哪一侧 */
    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        // Targets the box's alpha, for example values 0f, 1f for a fade-in. A later call replaces
        // the animator.
        showAnimator = ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration);
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissAnimator = ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration);
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    /** 提示框是否横向占满（除去左右边距） */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /** 左右边距（dp） */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        // Converted to pixels once here, and both show and place use the pixel values.
        marginLeft = dp(left);
        marginRight = dp(right);
        return this;
    }

    /** 框外的遮罩颜色 */
    public EasyDialog setOutsideColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public EasyDialog show() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // Corners are rounded with a 4 dp radius.
        background.setCornerRadius(dp(4));
        box.setBackground(background);
        // The cast holds because box was added to a FrameLayout in the constructor.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        params.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.leftMargin = marginLeft;
        params.rightMargin = marginRight;
        box.setLayoutParams(params);
        //量出大小后摆到控件旁边
        box.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so place runs only after the first layout, not on later
                // relayouts.
                box.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                place();
            }
        });
        dialog.show();
        if (showAnimator != null) {
            showAnimator.start();
        }
        return this;
    }

    public void dismiss() {
        // Nothing to do when the dialog is not showing.
        if (!dialog.isShowing()) {
            return;
        }
        if (dismissAnimator == null) {
            dialog.dismiss();
            return;
        }
        // Clears any listener from an earlier dismiss, so only one end listener is attached.
        dismissAnimator.removeAllListeners();
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked again because the dialog may have been closed some other way while the
                // fade ran.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dismissAnimator.start();
    }

    private void place() {
        if (attachedView == null) {
            return;
        }
        // Both positions are screen coordinates. Subtracting the root's origin gives the anchor's
        // position inside root, where setX and setY apply.
        int[] anchor = new int[2];
        attachedView.getLocationOnScreen(anchor);
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        int ax = anchor[0] - origin[0];
        int ay = anchor[1] - origin[1];
        int w = box.getWidth();
        int h = box.getHeight();
        float x;
        float y;
        switch (gravity) {
            case GRAVITY_BOTTOM:
                // Centred on the anchor with the top edge at the anchor's bottom. Anchor x 100,
                // width 80 and box width 120 give x = 100 + (80 - 120) / 2 = 80.
                x = ax + (attachedView.getWidth() - w) / 2f;
                y = ay + attachedView.getHeight();
                break;
            case GRAVITY_LEFT:
                // The box's right edge meets the anchor's left edge, centred vertically.
                x = ax - w;
                y = ay + (attachedView.getHeight() - h) / 2f;
                break;
            case GRAVITY_RIGHT:
                x = ax + attachedView.getWidth();
                y = ay + (attachedView.getHeight() - h) / 2f;
                break;
            default:
                x = ax + (attachedView.getWidth() - w) / 2f;
                // Used for GRAVITY_TOP and for any value other than 1 to 3. The box's bottom edge
                // meets the anchor's top.
                y = ay - h;
                break;
        }
        if (!matchParent) {
            // Keeps the box between the margins. Root width 1080, marginRight 0, w 300 and x 900
            // give min(900, 780) = 780, and a negative x becomes marginLeft.
            x = Math.max(marginLeft, Math.min(x, root.getWidth() - marginRight - w));
            box.setX(x);
        }
        // Only the top edge is clamped, to 0.
        box.setY(Math.max(0, y));
    }

    private int dp(int value) {
        // The int cast truncates: 4 dp at density 2.625 is 10.5, which becomes 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
