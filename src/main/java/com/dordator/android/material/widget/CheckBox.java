package com.dordator.android.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的 CheckBox
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
