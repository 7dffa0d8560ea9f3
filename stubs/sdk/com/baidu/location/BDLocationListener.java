package com.baidu.location;

/**
 * 替身（stand-in）：百度定位 SDK 的定位结果监听器。
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
