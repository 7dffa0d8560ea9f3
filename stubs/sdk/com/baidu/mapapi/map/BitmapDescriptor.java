package com.baidu.mapapi.map;

/**
 * 替身（stand-in）：百度地图 SDK 的图标描述，记下图标的资源 id。
 */
public class BitmapDescriptor {

    /**
     * Holds only a resource id in this stub, whereas Baidu's BitmapDescriptor wraps a bitmap
     * image.
     */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
