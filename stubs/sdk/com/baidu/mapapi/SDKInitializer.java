package com.baidu.mapapi;

import android.content.Context;

/**
 * 替身（stand-in）：百度地图 SDK 的初始化入口。本替身的地图不加载引擎和密钥，无需初始化。
 */
public class SDKInitializer {

    /**
     * Does nothing in this stub, whereas Baidu's initialize sets up the SDK before its map
     * components are used.
     */
    public static void initialize(Context context) {
    }
}
