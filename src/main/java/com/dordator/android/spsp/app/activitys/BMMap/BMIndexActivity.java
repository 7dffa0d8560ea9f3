/*
 * Shows a map centered either on a place passed in the launching extras or on the device position,
 * and lets the user search nearby items by type. init reads the "lat", "lng" and "name" extras. A
 * nonzero latitude draws a marker, a floating label and a location point at that place; otherwise
 * the map follows fixes from a location helper. Each location callback stores the latest longitude
 * and latitude in lg and lt, which getData later posts with a 3000 search distance. A non-empty
 * result list goes as JSON text, with the chosen category, to the result list screen, which can
 * reopen this screen on a chosen item.
 */
package com.dordator.android.spsp.app.activitys.BMMap;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.widget.BMMapTypeDialog;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

@ContentView(R.layout.activity_bm_index)
public class BMIndexActivity extends BaseAppActivity {


    /**
     * Filled by the ViewInject annotation from the layout; init calls getMap on it straight away,
     * so it must already be bound when init runs.
     */
    @ViewInject(R.id.mapBaiDuView)
    private MapView mapBaiDuView;

    private BaiduMap mBaiduMap;

    private Bundle bundle;

    private JSONArray list;

    private BDLocationOpr locationOpr;

    private BDLocation location;
    /**
     * Latest longitude (lg) and latitude (lt) written by the location callbacks; both hold 0.0
     * until a first fix arrives, and getData posts whatever they hold at that moment.
     */
    private double lg;
    private double lt;
    private double lats;
    private double lngs;
    private String mID;
    /**
     * Category number from the type dialog, 1 or 2 whenever a search is started; the search
     * callback forwards it to the result screen as text.
     */
    private int cate;

    /**
     * One icon shared by the overlay marker and by both location-layer configurations.
     */
    BitmapDescriptor bdicon= BitmapDescriptorFactory.fromResource(R.drawable.icon_map);

    @Override
    protected void init() {
        // Read without a null check, so the launching intent must carry an extras bundle.
        bundle = getIntent().getExtras();

        mBaiduMap = mapBaiDuView.getMap();
        mapBaiDuView.showZoomControls(false);

        location = new BDLocation();

        list = new JSONArray();

        // getDouble yields 0.0 for a missing key, so opening this screen without "lat" selects the
        // device-location branch below.
        Double lat = bundle.getDouble("lat");
        Double lng = bundle.getDouble("lng");
        String  name = bundle.getString("name");

        // This first helper only records fixes into lg and lt, so a search has a position even
        // when the map shows a passed-in place.
        locationOpr=new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                lg=location.getLongitude();
                lt=location.getLatitude();
            }
        },this);
        locationOpr.startGPS();



        // Only a latitude of exactly 0 counts as "no place given"; for example, a result item with
        // lat 30.5 lands here and is centered at zoom 17.
        if(lat!=0) {
            LatLng latlny = new LatLng(lat, lng);
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(latlny)

                    .zoom(17)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

            // Adds the name label as a view anchored at the same point as the marker.
            showppop(latlny, name);
            MarkerOptions markerOptions = new MarkerOptions();//地图标注选项
            markerOptions.position(latlny).icon(bdicon).draggable(true);
            //清除所有图层，地图更新时先清除在更新
            mBaiduMap.clear();
            //显示一个图片图层
            mBaiduMap.addOverlay(markerOptions);
            // The location layer is fed the passed coordinates rather than a device fix, so its
            // icon sits on the target place.
            mBaiduMap.setMyLocationEnabled(true);

            mBaiduMap.setMapStatus(mMapStatusUpdate);

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())

                    .direction(0).latitude(lat)
                    .longitude(lng).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 设置定位图层的配置
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.COMPASS, true, bdicon);
            mBaiduMap.setMyLocationConfigeration(config);
        }
        else {

            // Centers on the lt/lg values held at this moment; the callback below only moves the
            // location point and never recenters the map.
            LatLng latlny = new LatLng(lt, lg);

            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(latlny)

                    .zoom(17)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);

            // The first helper is stopped and replaced, so from here on only the new one reports;
            // onDestroy stops whichever helper locationOpr holds last.
            locationOpr.stopGPS();
            locationOpr=new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
                @Override
                public void onOk(BDLocation location) {
                    lg=location.getLongitude();
                    // Each fix refreshes lg/lt for later searches and also redraws the location
                    // point with accuracy 0.
                    lt=location.getLatitude();


                    //定位图层初始化
                    // 设置是否打开定位图层
                    mBaiduMap.setMyLocationEnabled(true);
                    // 构造定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(0)
                            .direction(0) // 此处设置开发者获取到的方向信息，顺时针0-360
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    // 设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                    // 设置定位图层的配置
                    MyLocationConfiguration config = new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.COMPASS, true, bdicon);
                    mBaiduMap.setMyLocationConfigeration(config);
                }
            },this);
            locationOpr.startGPS();


        }
    }

    /**
     * Inflates the label layout, puts name into its title and attaches it in mapMode, so the label
     * stays pinned to latlny while the map pans or zooms.
     */
    private void showppop(LatLng latlny,String name) {

        View pop= View.inflate(getApplicationContext(), R.layout.list_item_mapmark, null);
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
               .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(latlny)
               .width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT)

               .build();
        TextView title=pop.findViewById(R.id.txtTilte);

        title.setText(name);
        mapBaiDuView.addView(pop, layoutParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // locationOpr may have been replaced during init; this stops the current helper so no more
        // fixes arrive after the screen is gone.
        if (locationOpr != null)
            locationOpr.stopGPS();
    }

    /**
     * Bound to the btnStatus click by the Event annotation; it opens the map-type dialog, whose
     * picked item starts a search.
     */
    @Event(R.id.btnStatus)
    private void mapTypeClick(View view){



        new BMMapTypeDialog(this, new BMMapTypeDialog.onItemClick() {
            @Override
            public void onClick(JSONObject object) {
                // fastjson getIntValue gives 0 when "category" is missing, and any value other
                // than 1 or 2 starts no request.
                cate = object.getIntValue("category");
                String name = object.getString("name");
                if(cate==1) {
                    getData("th", name);
                }
                else if(cate==2)
                {
                    getData("jw",name);
                }
            }
        }).show("");
    }

    /**
     *
     * @param category 类型，th 或 jw
     * @param name
     * */
    private void getData(String category,String name){
        // Sends a fixed 3000 distance and the current position as decimal text, e.g. lg 116.4
        // becomes "116.4".
        EGRequestParams par=new EGRequestParams();
        par.addBodyParameter("distance","3000");
        par.addBodyParameter("lg",""+lg);
        par.addBodyParameter("lt",""+lt);
        par.addBodyParameter("category",category);
        par.addBodyParameter("name",name);


        HttpUtil.post(BMIndexActivity.this, UrlConfig.BM_MAP_SEARCH_RESULT, par, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                list = JSON.parseArray(str);
                //将之前的表示去掉
                mBaiduMap.clear();
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        JSONObject object = list.getJSONObject(i);
                    }
                    // The list travels as JSON text and cate as a string such as "1", which is how
                    // the result screen reads them back.
                    Bundle bundle = new Bundle();
                    bundle.putString("list", list.toJSONString());
                    bundle.putString("cate",""+cate);
                    startActivity(BMMapSearchResultDialog.class, "查找结果", bundle);
                } else {
                    showCustomToast("附近未查询出相关结果！");

                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }

}
