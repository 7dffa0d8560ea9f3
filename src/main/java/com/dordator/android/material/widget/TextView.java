package com.dordator.android.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的 TextView
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
