package com.dordator.android.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的 RadioButton
 */
public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
