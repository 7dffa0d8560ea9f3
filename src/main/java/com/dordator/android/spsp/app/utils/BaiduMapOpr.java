package com.dordator.android.spsp.app.utils;

/**
 * 地图操作类。只有 YeCheActivity/YeLuActivity 把它声明为字段类型，从不创建或调用，所以没有成员。
 */
public class BaiduMapOpr {
}
