package com.dordator.android.material.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从屏幕底部弹出、占满宽度的对话框。
 */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context, int style) {
        super(context, style);
    }

    /** 设置内容，返回自身以便接着 show() */
    public BottomSheetDialog contentView(View view) {
        setContentView(view);
        // 浮动窗口在 setContentView 时会被重设为包裹内容，所以在之后设置宽度与位置
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    /** 窗口背景透明 */
    public void clearBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
