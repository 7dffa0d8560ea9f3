package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身（stand-in）：百度地图 SDK 的地图控制器。不绘制，只保存覆盖物、地图状态、
 * 定位图层数据、地图类型/路况开关和监听器；状态改变时通知监听器并让 MapView 重新摆放子 View。
 */
public class BaiduMap {

    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    /** 新地图的中心 (0,0)、缩放级别 12 */
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private int mapType = 1;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** 加一个覆盖物，返回的 Marker/Polyline 保存选项中的数据 */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** 清除所有覆盖物 */
    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        statusChangeStart();
        statusChange(update.applyTo(status));
        statusChangeFinish();
    }

    /** 没有动画可播，效果同 setMapStatus */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Baidu's projection also allows for map rotation and tilt; this one knows only centre, zoom
     * and view size.
     */
    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    /** MapView 收到触摸事件时调用 */
    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** 地图内容随手指移动 (dx, dy) 像素：中心移到原来 (中点 - d) 处的经纬度 */
    void scrollBy(float dx, float dy) {
        Point center = new Point(Math.round(mapView.getWidth() / 2f - dx),
                Math.round(mapView.getHeight() / 2f - dy));
        statusChange(new MapStatus(getProjection().fromScreenLocation(center), status.zoom));
    }

    void statusChangeStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    void statusChange(MapStatus newStatus) {
        status = newStatus;
        mapView.requestLayout();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void statusChangeFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }
}
