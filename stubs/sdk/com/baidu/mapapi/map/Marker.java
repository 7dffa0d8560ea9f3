package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的标注，保存选项中的数据。
 * 轨迹动画在后台线程改位置，所以位置和角度用 volatile。
 */
public class Marker extends Overlay {

    volatile LatLng position;
    volatile float rotate;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;
    final boolean flat;
    final float anchorX;
    final float anchorY;

    Marker(MarkerOptions options) {
        position = options.position;
        rotate = options.rotate;
        icon = options.icon;
        zIndex = options.zIndex;
        draggable = options.draggable;
        flat = options.flat;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
    }

    /**
     * Only the stored value changes; Baidu's Marker also has getPosition, setIcon and remove().
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
