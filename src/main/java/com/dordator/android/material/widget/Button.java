package com.dordator.android.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的 Button
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
