package com.baidu.mapapi.map;

/**
 * 替身（stand-in）：百度地图 SDK 的图标工厂。
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // Only the id is kept, whereas Baidu's factory decodes the bitmap here.
        return new BitmapDescriptor(resourceId);
    }
}
