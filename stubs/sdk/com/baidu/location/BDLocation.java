package com.baidu.location;

/**
 * 替身（stand-in）：百度定位 SDK 的定位结果：经纬度（度）、精度半径（米）、地址。
 */
public class BDLocation {

    /**
     * Baidu's BDLocation also has getLocType and getTime.
     */
    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

    /** 地址；没有解析出地址时为 null */
    public String getAddrStr() {
        return addrStr;
    }

    void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
