/*
 * A plain ImageView subclass that adds no behaviour. Its three constructors pass straight to
 * ImageView, so it can be created in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.dordator.android.spsp.app.widget.CommView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 通用图片控件（详情页中显示上传的图片）
 */
public class ComImageView extends ImageView {

    public ComImageView(Context context) {
        super(context);
    }

    public ComImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
