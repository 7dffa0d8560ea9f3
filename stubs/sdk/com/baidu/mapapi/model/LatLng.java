package com.baidu.mapapi.model;

/**
 * 替身（stand-in）：百度地图 SDK 的经纬度点（度）。
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
