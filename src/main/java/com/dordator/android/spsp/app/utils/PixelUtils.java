/*
 * Converts density-independent pixels to physical pixels using the screen density.
 */
package com.dordator.android.spsp.app.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PixelUtils {

    /** dp 转像素 */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
