package com.baidu.mapapi.map;

/**
 * 替身（stand-in）：百度地图 SDK 的覆盖物选项；BaiduMap.addOverlay 用它生成覆盖物。
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
