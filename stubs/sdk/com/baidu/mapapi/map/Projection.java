package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的屏幕坐标与经纬度换算。
 * 按墨卡托投影：缩放级别 z 时整个世界宽 256 * 2^z 像素，地图中心在 View 的中点。
 */
public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /** 屏幕坐标（相对 MapView 左上角）对应的经纬度 */
    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = worldX(status.target.longitude, size) + point.x - width / 2.0;
        double y = worldY(status.target.latitude, size) + point.y - height / 2.0;
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    /** 经纬度对应的屏幕坐标 */
    Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = worldX(latLng.longitude, size) - worldX(status.target.longitude, size) + width / 2.0;
        double y = worldY(latLng.latitude, size) - worldY(status.target.latitude, size) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private double worldSize() {
        return 256 * Math.pow(2, status.zoom);
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * size;
    }
}
