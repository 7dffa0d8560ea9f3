/*
 * Shows a shared trip. One request fills the destination, remark, start time and in-progress or
 * finished status. A second request loads the recorded positions and draws them on a Baidu map.
 * init sends both with the trip id from the aqcxId extra, and they run independently, so either
 * part may appear first. The map view is given the activity's resume, pause and destroy calls,
 * which MapView needs to manage its rendering.
 */
package com.dordator.android.spsp.app.activitys.SafeTravel;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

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
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分享的行程（extras aqcxId 为行程 id）：目的地、备注、出发时间、是否已结束，地图上画出已记录的轨迹
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseAppActivity {

    @ViewInject(R.id.tv_target)
    private TextView tv_target;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.tv_points)
    private TextView tv_points;
    @ViewInject(R.id.bmapView)
    private MapView mapView;

    /**
     * Trip id from the extras. It stays null if the activity starts without extras, and is sent
     * unchanged in both requests.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("aqcxId");
        }
        // The zoom buttons are hidden. The camera is set by code once the track loads.
        mapView.showZoomControls(false);
        getData();
        getTrack();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.TRAVEL_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                tv_target.setText("目的地：" + Helper.value(object.getString("destination"), ""));
                tv_user.setText("备注：" + Helper.value(object.getString("remarks"), ""));
                // createTime is read as a long (0 when absent) and formatted by TimerHelper with a
                // minute-precision pattern.
                tv_time.setText("出发时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", object.getLongValue("createTime")));
                // 结束时上传了终点
                tv_state.setText(object.getString("endLatitude") == null ? "出行中" : "已结束");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 取行程记录的位置，按时间先后画出轨迹 */
    private void getTrack() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("refId", id);
        HttpUtil.postNoProcess(this, UrlConfig.COORDINATE_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray arr = JSON.parseArray(response);
                // The loop walks the array from its last index, so points run oldest first: index
                // 0 is the start and the last entry is the latest position. When the parse gives
                // null, i starts at -1, the loop is skipped and 0 positions are reported.
                List<LatLng> points = new ArrayList<>();
                // 列表新的在前
                for (int i = arr == null ? -1 : arr.size() - 1; i >= 0; i--) {
                    JSONObject o = arr.getJSONObject(i);
                    points.add(new LatLng(o.getDoubleValue("latitude"), o.getDoubleValue("longtitude")));
                }
                tv_points.setText("已记录 " + points.size() + " 个位置");
                BaiduMap map = mapView.getMap();
                // Overlays are cleared before new ones are added, so a repeated call does not
                // stack markers.
                map.clear();
                // With a single point, the start and end markers sit on the same spot and the
                // camera centres there at zoom 15.
                if (points.size() > 0) {
                    map.addOverlay(new MarkerOptions().position(points.get(0))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_location)).zIndex(5));
                    map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_location)).zIndex(5));
                    map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(points.get(points.size() - 1), 15));
                }
                // A polyline needs at least two points, so a one-point track shows only the
                // markers.
                if (points.size() >= 2) {
                    map.addOverlay(new PolylineOptions().points(points).width(10).color(Color.RED));
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView is forwarded each lifecycle call so it can resume, pause and free its rendering
        // resources with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
