package com.dordator.android.spsp.app.Interface;

/**
 * 弹出菜单选中第 index 项的回调
 */
public interface Lost {
    void onLost(int index);
}
