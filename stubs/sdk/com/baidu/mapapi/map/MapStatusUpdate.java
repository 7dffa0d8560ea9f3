package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的状态变更：新的中心点和/或缩放级别。
 */
public class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** 把变更应用到当前状态，得到新状态 */
    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
