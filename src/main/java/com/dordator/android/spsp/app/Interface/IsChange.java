package com.dordator.android.spsp.app.Interface;

/**
 * 数据已改变的回调
 */
public interface IsChange {
    void change();
}
