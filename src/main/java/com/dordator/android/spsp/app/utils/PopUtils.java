/*
 * Inflates a layout into a focusable PopupWindow whose width is the layout's measured width. The
 * window and the layout view go to the caller through onGets, so it can bind data and listeners,
 * and then the window is shown. Placement is handed to the onSetShowLoacation given to the
 * constructor. Without one, the window drops down below the anchor view v.
 */
package com.dordator.android.spsp.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 自定义布局的弹出窗：调用者取得窗口和布局，并决定显示的位置
 */
public class PopUtils {

    /** 决定弹出窗显示在哪里 */
    public interface onSetShowLoacation {
        void onSet(PopupWindow popWindow, View v);
    }

    /** 取得弹出窗和它的布局 */
    public interface onGets {
        void onGetPopView(PopupWindow popupWindow);

        void onGetPopLayoutView(View view);
    }

    /**
     * Fixed for the object's lifetime. Null means the default drop-down placement.
     */
    private onSetShowLoacation showLoacation;

    public PopUtils(onSetShowLoacation showLoacation) {
        this.showLoacation = showLoacation;
    }

    public void showCustomPop(Context context, View v, int layout, onGets gets) {
        // Inflated with no parent, so the root's layout params in the XML are ignored, and the
        // measurement below supplies the width.
        View view = LayoutInflater.from(context).inflate(layout, null);
        // 先量出内容大小，调用者可按宽度计算位置
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Width is fixed to the measured width and height wraps. The final true makes the window
        // focusable, so it takes key events.
        PopupWindow popupWindow = new PopupWindow(view, view.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null transparent background keeps the layout's own look while letting outside
        // touches dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Both callbacks run before the window is shown, so the caller can fill the layout first.
        if (gets != null) {
            gets.onGetPopView(popupWindow);
            gets.onGetPopLayoutView(view);
        }
        if (showLoacation != null) {
            // In this branch the callback must call a show method itself, because nothing here
            // shows the window.
            showLoacation.onSet(popupWindow, v);
        } else {
            popupWindow.showAsDropDown(v);
        }
    }
}
