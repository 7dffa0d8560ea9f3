package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身（stand-in）：百度地图 SDK 的折线选项。
 */
public class PolylineOptions extends OverlayOptions {

    List<LatLng> points = new ArrayList<LatLng>();
    int width = 5;
    int color = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        // Fewer than two points pass in this stub; Baidu's throws IllegalArgumentException for
        // them.
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    /** 线宽（像素） */
    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    /** 颜色（ARGB） */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(this);
    }
}
