package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的距离工具。按球面大圆（haversine）计算两点距离。
 */
public class DistanceUtil {

    /** 地球平均半径（米） */
    private static final double EARTH_RADIUS = 6371008.8;

    /** 两点间的大圆距离（米） */
    public static double getDistance(LatLng p1, LatLng p2) {
        // A null point throws here; Baidu's getDistance returns -1 instead.
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
