package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 的地图状态：中心点和缩放级别。
 */
public class MapStatus {

    public final LatLng target;
    /**
     * This field is package-private here, while Baidu's MapStatus exposes zoom publicly, along
     * with rotate and overlook.
     */
    final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** 没有设置的项为空（NaN），应用时保持地图原来的值 */
        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
