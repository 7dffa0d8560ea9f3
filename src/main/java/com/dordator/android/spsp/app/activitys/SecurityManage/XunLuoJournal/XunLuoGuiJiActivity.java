/*
 * Shows one patrol's track. init reads the patrol id from the extras and requests its points.
 * drawWay then turns the reply into start and end markers and a red route on the Baidu map, and
 * moves the camera to the last point. The map handle is taken once in init and reused by drawWay
 * inside the request callback. MapView is given the activity's resume, pause and destroy calls,
 * which it needs for its own lifecycle.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡逻轨迹：按巡逻记录 id 取轨迹点，在地图上画出起点、终点和路线
 */
@ContentView(R.layout.activity_xun_luo_gui_ji)
public class XunLuoGuiJiActivity extends BaseAppActivity {

    @ViewInject(R.id.guijiMapView)
    private MapView guijiMapView;

    /**
     * Map handle from guijiMapView, taken in init before the request is sent so drawWay can use it
     * in the callback.
     */
    private BaiduMap mBaiduMap;

    @Override
    protected void init() {
        String id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        guijiMapView.showZoomControls(false);
        mBaiduMap = guijiMapView.getMap();
        EGRequestParams params = new EGRequestParams();
        // Sent as xunluoId. It is null when the activity has no extras.
        params.addBodyParameter("xunluoId", id);
        HttpUtil.post(this, UrlConfig.XUNLUO_POINT_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                drawWay(JSON.parseArray(str));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /** 列表为新的在前，按时间先后画 */
    private void drawWay(JSONArray array) {
        // Walking from the last index puts the points in time order. For example, server order [C,
        // B, A] becomes [A, B, C], with A as the start marker and C as the end.
        List<LatLng> points = new ArrayList<>();
        for (int i = array.size() - 1; i >= 0; i--) {
            JSONObject point = array.getJSONObject(i);
            points.add(new LatLng(point.getDoubleValue("latitude"), point.getDoubleValue("longitude")));
        }
        // Clearing removes the overlays of any earlier draw.
        mBaiduMap.clear();
        if (points.size() > 0) {
            mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_location)).zIndex(5));
            mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_location)).zIndex(5));
            // A route needs two or more points. A single point still gets both markers at the same
            // place.
            if (points.size() >= 2) {
                mBaiduMap.addOverlay(new PolylineOptions().points(points).width(10).color(Color.RED));
            }
            // 地图移到终点
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(points.get(points.size() - 1), 17));
        } else {
            // When there are no points, a toast is shown and the map is not moved.
            showCustomToast("暂无轨迹数据");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView is forwarded each lifecycle call so its rendering pauses, resumes and is
        // released with the activity.
        guijiMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        guijiMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        guijiMapView.onDestroy();
    }
}
