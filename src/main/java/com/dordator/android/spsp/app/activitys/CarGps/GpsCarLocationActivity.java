/*
 * Shows where a tracked vehicle was last reported on a map. `init` reads `deviceID` and
 * `brandName` from the launching intent's extras, takes the map from the `MapView`, and posts
 * `deviceID` to the GPS location endpoint. The success callback fills the time and address labels,
 * then draws one marker at the reported lat/lng and centres the camera on it. `onResume`,
 * `onPause` and `onDestroy` each forward to the `MapView` after the superclass call, so the map
 * follows the activity's lifecycle.
 */
package com.dordator.android.spsp.app.activitys.CarGps;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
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

/**
 * 电瓶车当前位置：按设备号 deviceID 取定位器最后上报的位置，在地图上标出
 */
@ContentView(R.layout.activity_gps_car_location)
public class GpsCarLocationActivity extends BaseAppActivity {

    @ViewInject(R.id.bmapView)
    private MapView bmapView;
    @ViewInject(R.id.tv_brand)
    private TextView tv_brand;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    private BaiduMap baiduMap;
    private String deviceID;

    @Override
    protected void init() {
        // With no extras, `deviceID` stays null, yet the request is still sent, and the brand
        // label keeps whatever the layout gives it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceID = bundle.getString("deviceID");
            tv_brand.setText(Helper.value(bundle.getString("brandName"), ""));
        }
        // The map has to be fetched before `getData`, because the success callback draws on
        // `baiduMap`.
        baiduMap = bmapView.getMap();
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("deviceID", deviceID);
        HttpUtil.post(this, UrlConfig.GPS_CAR_LOCATION, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                long time = object.getLongValue("locTime");
                // A missing `locTime` reads as 0 through `getLongValue`, and the label is then
                // left unchanged rather than showing the epoch.
                if (time > 0) {
                    tv_time.setText(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
                }
                tv_address.setText(Helper.value(object.getString("address"), ""));
                // Missing coordinates read as 0.0 through `getDoubleValue`, so the marker would be
                // placed at 0,0.
                LatLng point = new LatLng(object.getDoubleValue("lat"), object.getDoubleValue("lng"));
                // Clearing first keeps a single marker on the map even when a later response draws
                // again.
                baiduMap.clear();
                baiduMap.addOverlay(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gps_car)));
                // Zoom level 17 centres a close view on the reported point.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17));
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmapView.onDestroy();
    }
}
