package com.dordator.android.material.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View 工具
 */
public class ViewUtil {

    /** 设置背景 */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
