/*
 * A Dialog with a caller-chosen theme and layout. getOkView looks up the ll_ok view in that layout
 * so the caller can attach the confirm action.
 */
package com.dordator.android.spsp.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.dordator.android.spsp.R;

/**
 * 仿iOS的提示框：内容为传入的布局，布局中的 ll_ok 为“确定”按钮
 */
public class IosDialog2 extends Dialog {

    public IosDialog2(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }

    /** “确定”按钮 */
    public LinearLayout getOkView() {
        // Returns null if the layout has no ll_ok view, and throws ClassCastException if that view
        // is not a LinearLayout.
        return (LinearLayout) findViewById(R.id.ll_ok);
    }
}
