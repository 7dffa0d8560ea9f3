package com.baidu.mapapi.map;

/**
 * 替身（stand-in）：百度地图 SDK 的定位图层配置：显示模式、是否显示方向、图标。
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        /**
         * Baidu's LocationMode also has FOLLOWING.
         */
        NORMAL, COMPASS
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
