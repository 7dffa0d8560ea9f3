/*
 * Lets the user pick a point on a Baidu map and returns it to the calling activity as latitude and
 * longitude strings. init sets up the map, initMap registers a location callback and a
 * map-movement listener, and onResume calls startGPS on each resume. The first location fix
 * centres the map and seeds weidu/jingdu; after that, every finished pan or zoom overwrites them
 * with the map centre. The toolbar OK item checks that the GPS provider is on and that
 * fine-location permission is granted before goBack hands the point back; otherwise the screen
 * closes and opens system settings.
 */
package com.dordator.android.spsp.app.activitys.CompanyAuth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.utils.BDLocationOpr;

@ContentView(R.layout.activity_map)
public class CompanyAuthMapActivity extends BaseAppActivity {
    //地图
    @ViewInject(R.id.bmapView)
    private MapView bmapView;
    private BDLocation location;
    private BaiduMap baiduMap;
    private BDLocationOpr bdOpr;
    boolean isFirstLoc = true;// 是否首次定位
    @ViewInject(R.id.point)
    private ImageView point;
    @ViewInject(R.id.mapdate)
    private TextView mapdate;
    @ViewInject(R.id.ll_showjw)
    private LinearLayout ll_showjw;

    /**
     * Chosen latitude and longitude, shared by the location callback, the map listener and goBack;
     * they stay 0.0 if neither has fired before OK is pressed.
     */
    double weidu, jingdu;

    String wd, jd;

    @Override
    protected void init() {
        SDKInitializer.initialize(getApplicationContext());
        // Reset so the next fix recentres the map and reseeds the point.
        isFirstLoc=true;
        bmapView.showZoomControls(false);
        baiduMap = bmapView.getMap();
        // Turns on the map's own-location layer.
        baiduMap.setMyLocationEnabled(true);
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are requested on every resume, not only once in init.
        bdOpr.startGPS();
    }

    private void initMap() {
        bdOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation loca) {
                // The first fix becomes the chosen point until the user pans the map.
                if (isFirstLoc) {
                    weidu=loca.getLatitude();
                    jingdu=loca.getLongitude();
                }
                initMakerMap(loca);
            }
        },this);
        //添加地图移动监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            //地图状态改变开始
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            //地图状态更改
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            //地图状态改变完成
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // target is the map centre, so the chosen point is whatever sits under the middle
                // of the screen when the user stops moving the map; this replaces the first-fix
                // value.
                weidu=mapStatus.target.latitude;
                jingdu=mapStatus.target.longitude;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_ok);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.tb_ok:
                LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked, so network location alone does not count as
                // enabled.
                boolean gpsPermission =locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsPermission){//gps可用
                    // Even with GPS on, the point is returned only once fine-location permission
                    // is granted.
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        showCustomToast("请开启定位权限");
                        // The picker closes before general Settings opens, so the user comes back
                        // to the previous screen rather than to this map; a failure to start
                        // Settings is ignored, and returning false skips the superclass handling.
                        finish();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } catch(Exception e) {

                        }
                        return false;
                    }else {
                        // goBack sets RESULT_OK and finishes.
                        goBack();
                    }
                }else {
                    showCustomToast("请开启GPS定位服务");
                    finish();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch(Exception e) {

                    }
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("type", "map_type");
        // Coordinates go out as strings built by concatenation, e.g. 31.8206 becomes "31.8206", so
        // the receiver has to parse them; "type" marks the result as coming from this map.
        intent.putExtra("data_latitude", "" + weidu);
        intent.putExtra("data_longitude","" + jingdu);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    private void initMakerMap(BDLocation location) {

        // Clearing the flag here means only the first fix moves the camera; later fixes leave the
        // map where the user put it.
        if (isFirstLoc) {
            isFirstLoc = false;
            weidu=location.getLatitude();
            jingdu=location.getLongitude();
            // Centres on the fix at zoom level 15.
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            baiduMap.animateMapStatus(u);
        }
    }
}
