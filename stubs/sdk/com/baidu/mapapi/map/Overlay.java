package com.baidu.mapapi.map;

/**
 * 替身（stand-in）：百度地图 SDK 的覆盖物（标注、折线）的基类。
 */
public abstract class Overlay {
}
