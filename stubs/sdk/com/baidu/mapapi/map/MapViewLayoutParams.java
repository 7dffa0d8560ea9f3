package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身（stand-in）：百度地图 SDK 中 MapView 子 View 的布局参数。
 * mapMode 时子 View 的底边中点对准 position，随地图移动。
 */
public class MapViewLayoutParams extends FrameLayout.LayoutParams {

    public enum ELayoutMode {
        /**
         * Baidu's enum also has absoluteMode, which pins a child to a screen point; MapView here
         * never reads layoutMode.
         */
        mapMode
    }

    final ELayoutMode layoutMode;
    final LatLng position;

    private MapViewLayoutParams(Builder b) {
        super(b.width, b.height);
        layoutMode = b.layoutMode;
        position = b.position;
    }

    public static class Builder {

        private ELayoutMode layoutMode = ELayoutMode.mapMode;
        private LatLng position;
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(this);
        }
    }
}
