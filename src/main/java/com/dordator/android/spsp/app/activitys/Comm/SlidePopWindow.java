/*
 * A bottom-anchored popup listing the items of a JSON array. The constructor builds one TextView
 * per item, labelled with its labelKey field, and wires each one to hand its item to the listener
 * and close. It wires the cancel row to just close. show places the window at the bottom of the
 * screen, falling back to the activity's decor view when the given view is not yet attached.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.R;

/**
 * 从底部滑出的选项列表：每项显示 labelKey 字段，点一项交给 onOkListener 并关闭
 */
public class SlidePopWindow extends PopupWindow {

    public interface onOkListener {
        void onClick(JSONObject jsonObject);
    }

    public SlidePopWindow(Context context, JSONArray items, String labelKey, final onOkListener listener) {
        // The final true makes the popup focusable, so it takes touches and the back key closes
        // it.
        super(LayoutInflater.from(context).inflate(R.layout.pop_slide_list, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with outside touch so that tapping outside the popup closes
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        LinearLayout ll_items = (LinearLayout) getContentView().findViewById(R.id.ll_items);
        for (int i = 0; i < items.size(); i++) {
            // Each row captures its own item in a final variable, so a click passes that row's
            // object, not the last one in the loop.
            final JSONObject item = items.getJSONObject(i);
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_slide_pop, ll_items, false);
            tv.setText(item.getString(labelKey));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(item);
                    dismiss();
                }
            });
            ll_items.addView(tv);
        }
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 在屏幕底部显示；parent 未显示在窗口中时（如刚填充的布局）用它所属界面的窗口 */
    public void show(View parent) {
        View anchor = parent;
        // showAtLocation needs a view that has a window token, and an unattached view has none, so
        // its activity's decor view is used instead. If the context is not an Activity, the given
        // view is used as is.
        if (parent.getWindowToken() == null && parent.getContext() instanceof Activity) {
            anchor = ((Activity) parent.getContext()).getWindow().getDecorView();
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
