package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的标注选项。
 */
public class MarkerOptions extends OverlayOptions {

    LatLng position;
    BitmapDescriptor icon;
    int zIndex;
    boolean draggable;
    boolean flat;
    float anchorX = 0.5f;
    float anchorY = 1f;
    float rotate;

    public MarkerOptions position(LatLng position) {
        // A null position is accepted in this stub, unlike Baidu's position, which throws
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** 是否贴地（随地图旋转） */
    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /** 图标上对准坐标的点，按图标宽高的比例 */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    /** 旋转角度（度，逆时针） */
    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
