/*
 * A drop-down popup whose three rows report their position to a Lost listener. The constructor
 * inflates the layout, sizes the window to its content and wires each row. showPopupWindow toggles
 * the popup under an anchor view. The listener may be set through onLost after construction,
 * because each click reads the field only when it happens.
 */
package com.dordator.android.spsp.app.activitys.PopWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.Interface.Lost;

/**
 * 标题栏右上角的下拉菜单：三项，点选第 index 项时回调 Lost.onLost(index)。
 * 默认文字为失物招领的：0 全部招领、1 我的发布、2 发布招领，其他界面可改文字和图标。
 */
public class LostPopupWindow extends PopupWindow {

    private View conentView;
    private Lost lost;

    public LostPopupWindow(Activity context) {
        // Inflated with a null root, so the layout's root params are not applied; the window size
        // is set explicitly just below.
        conentView = LayoutInflater.from(context).inflate(R.layout.pop_lost, null);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set, even a transparent one, because on older platform versions
        // a PopupWindow only dismisses on outside touches when it has one.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 三行从上到下对应 0、1、2
        item(R.id.ll_item2, 0);
        item(R.id.ll_item1, 1);
        item(R.id.ll_item, 2);
    }

    private void item(int id, final int index) {
        conentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the listener runs, and a click with no listener set
                // only closes it.
                dismiss();
                if (lost != null) {
                    lost.onLost(index);
                }
            }
        });
    }

    /**
     * Exposes the inflated view so callers can change the row texts and icons.
     */
    public View getConentView() {
        return conentView;
    }

    /** 在 parent 下方显示，已显示时收起 */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }

    /**
     * Despite its name, this stores the listener rather than firing it; a second call replaces the
     * first.
     */
    public void onLost(Lost lost) {
        this.lost = lost;
    }
}
