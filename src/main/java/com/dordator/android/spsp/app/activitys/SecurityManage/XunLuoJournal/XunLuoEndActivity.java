/*
 * Ends a patrol: it shows today's date, a start time from preferences and an end time from the
 * intent, draws the recorded track on a satellite map, and submits the patrol record. Track points
 * arrive as a JSON array string in the datalistTime extra. init parses them into array and centres
 * the map on the last point through setLocation, which calls drawableWay and then initRoadData to
 * place start and end markers and a red polyline. A touch on the map fills the latlngs distance
 * table and calls getminIndex to show the nearest point's time, and flag limits this to one lookup
 * per press. Submit, Up and Back each publish a message through RefreshSender, and the observer
 * registration made in init is removed in onDestroy.
 */
package com.dordator.android.spsp.app.activitys.SecurityManage.XunLuoJournal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.services.WalksService;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_xun_luo_end)
public class XunLuoEndActivity extends BaseAppActivity implements Observer {


    @ViewInject(R.id.edt_xunluo_date)
    private TextView edt_xunluo_date;
    @ViewInject(R.id.detail_xunluo_ren)
    private EditText detail_xunluo_ren;
    @ViewInject(R.id.edt_xunluo_start_time)
    private TextView edt_xunluo_start_time;
    @ViewInject(R.id.edt_xunluo_end_time)
    private TextView edt_xunluo_end_time;
    @ViewInject(R.id.xunluo_edt_address)
    private EditText xunluo_edt_address;
    @ViewInject(R.id.detail_xunluo_explain)
    private EditText detail_xunluo_explain;
    private BottomSheetDialog shenheDialog;

    private String nowDate;
    private String startTime;
    private String endTime;

    /**
     * Patrol record id from preferences; sent as id on submit and saved as empty after a
     * successful submit.
     */
    private String refid;

    /**
     * Track image value from the extras, sent as locusImage.
     */
    private String url;
    private String realName;
    private String enterpriseRefId;
    /**
     * Track points, each read for latitude and longitude strings and a createTime long. It starts
     * as an empty array so the size checks below work when no datalistTime extra is given.
     */
    private JSONArray array;
    private int selectId = 1;
    @ViewInject(R.id.xunluoendView)
    private MapView xunluoendView;
    private BaiduMap mBaiduMap;
    /**
     * Set true once a touch lookup has run and cleared on ACTION_UP, so one press triggers at most
     * one nearest-point search.
     */
    private boolean flag = false;
    private double longitude;
    private double latitude;
    private BDLocation location;
    /**
     * Last touch position in screen pixels, kept between touches.
     */
    private int x;
    private int y;
    /**
     * Scratch values in radians for the distance formula in the touch handler.
     */
    private double latS;
    private double latE;
    private double lonS;
    private double lonE;
    /**
     * Distance in metres from the touch point to each track point, index-aligned with array. It is
     * allocated only when datalistTime is non-empty.
     */
    private double[] latlngs;
    private LatLng geoPoint;
    private Marker mMoveMarker;
    private Polyline mVirtureRoad;

    //定位图层显示方式
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    @Override
    protected void init() {
        RefreshSender.getInstances().addObserver(this);
        array = new JSONArray();
        JSONObject jso = PreferencesUtil.getInstatnce(this).getUser(this);
        if (jso != null) {

            realName = jso.getString("realName");
        }
        // refid and startTime come from preferences, not from the intent, and are null if nothing
        // was saved under those keys.
        refid = PreferencesUtil.getInstatnce(this).getString("refid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            endTime = bundle.getString("end");
            url = bundle.getString("url");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            String latdata = bundle.getString("datalistTime");
            if (!StringUtils.isEmpty(latdata)) {
                array = JSON.parseArray(latdata);
                latlngs = new double[array.size()];
            }
        }
        startTime = PreferencesUtil.getInstatnce(this).getString("startTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        // Only today's date is displayed here; the end timestamp that is actually submitted is
        // taken again when commit is pressed.
        nowDate = sdf.format(curDate);
        edt_xunluo_date.setText(nowDate + "    " + TimerHelper.getInformDates(curDate));
        edt_xunluo_start_time.setText(Helper.value(startTime));
        edt_xunluo_end_time.setText(Helper.value(endTime));
        detail_xunluo_ren.setText(realName);

        // This BDLocation is filled from the last track point below, not from a live position fix.
        location = new BDLocation();

        xunluoendView.showZoomControls(false);

        mBaiduMap = xunluoendView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);//地图类型
        mBaiduMap.setTrafficEnabled(false);//实时交通图
        mBaiduMap.setMyLocationEnabled(true);//开启定位图层

        // With no track points the map keeps its default view, nothing is drawn, and no touch
        // listener is installed.
        if (array.size() > 0) {

            // The last point, at index size-1, becomes the location icon and the zoom centre.
            location.setLatitude(Double.parseDouble(array.getJSONObject(array.size() - 1).getString("latitude")));
            location.setLongitude(Double.parseDouble(array.getJSONObject(array.size() - 1).getString("longitude")));
            setLocation(location);
            xunluoendView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    double array_latitude = 0;
                    double array_longitude = 0;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Later ACTION_DOWN events are skipped until ACTION_UP resets flag.
                        if (!flag) {
                            try {
                                x = new Float(event.getX()).intValue();
                                y = new Float(event.getY()).intValue();
                            } catch (Exception e) {

                            }
                            Point pt = new Point(x, y);
                            // Converts the touched pixel into map coordinates through the map's
                            // current projection.
                            LatLng latlng = xunluoendView.getMap().getProjection().fromScreenLocation(pt);
                            for (int i = 0; i < array.size(); i++) {
                                // If an entry fails to parse, it takes the previous entry's
                                // values, or 0 for the first entry.
                                try {
                                    array_latitude = Double.parseDouble(array.getJSONObject(i).getString("latitude"));
                                    array_longitude = Double.parseDouble(array.getJSONObject(i).getString("longitude"));
                                } catch (Exception e) {

                                }
                                final double EARTH_RADIUS = 6371.00;// 地球平均半径(单位km)
                                latS = latlng.latitude * (Math.PI / 180);
                                latE = array_latitude * (Math.PI / 180);
                                lonS = latlng.longitude * (Math.PI / 180);
                                lonE = array_longitude * (Math.PI / 180);
                                // Spherical law of cosines: the central angle times 6371 km, then
                                // times 1000 for metres. For example, touching exactly on a point
                                // gives acos(1) = 0, so 0 m, and an angle of 0.00001 rad gives
                                // 6371 × 0.00001 × 1000 ≈ 64 m.
                                double distance = (Math.acos(Math.sin(latS) * Math.sin(latE) + Math.cos(latS) * Math.cos(latE) * Math.cos(lonE - lonS)) * EARTH_RADIUS) * 1000;
                                latlngs[i] = distance;
                            }
                            // Finds the nearest point, may show its time, and sets flag.
                            getminIndex();
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        flag = false;
                    }
                }
            });
        }
    }

    @Event(R.id.xunluo_edt_commit)
    private void commitMessage(View view) {
        // The submitted endDate is the moment commit is pressed, formatted to the minute, not the
        // end extra shown on screen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String date = sdf.format(curDate);
        String ren = detail_xunluo_ren.getText().toString().trim();
        String address = xunluo_edt_address.getText().toString().trim();
        String content = detail_xunluo_explain.getText().toString().trim();
        EGRequestParams params = new EGRequestParams();


        // Checks run in order: empty address first, then emoji in the address. Either one shows a
        // toast and sends no request.
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请输入巡逻地点");
        } else if (EmojiUtils.containsEmoji(address)) {
            showCustomToast("巡逻地点不能输入表情");
        } else {
            // patrolName is left out when the field is blank, while situation is sent even when
            // empty.
            if (!StringUtils.isEmpty(ren)) {
                params.addBodyParameter("patrolName", ren);
            }
            params.addBodyParameter("address", address);//巡逻地点
            params.addBodyParameter("id", refid);//ID
            params.addBodyParameter("startDate", startTime);//开始时间
            params.addBodyParameter("endDate", date);//结束时间
            params.addBodyParameter("locusImage", url);//轨迹图片
            params.addBodyParameter("dataType", "2");//巡逻类型
            params.addBodyParameter("situation", content);//巡逻情况
            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
            HttpUtil.post(this, UrlConfig.XUNLUO_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String t) {
                    // Hands enterpriseRefId back to the caller with RESULT_OK before finishing.
                    Bundle bundle = new Bundle();
                    bundle.putString("enterpriseRefId", enterpriseRefId);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    // Publishes a message of type finish to RefreshSender's observers.
                    JSONObject tjp = new JSONObject();
                    tjp.put("type", "finish");
                    RefreshSender.getInstances().sendMessage(tjp.toJSONString());
                    finish();
                    showSuccess("数据提交成功");
                    // After the record is stored, walkTemps and refid are saved as empty strings
                    // and WalksService is stopped.
                    PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemps", "");
                    PreferencesUtil.getInstatnce(getApplicationContext()).save("refid", "");
                    Intent intents = new Intent(XunLuoEndActivity.this, WalksService.class);
                    stopService(intents);

                }

                @Override
                public void complete(String t) {

                }
            });
        }
    }


    /**
     * 返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up sends a type 2 message and finishes, and super still receives the item afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:  // Respond to the action bar's Up/Home button
                JSONObject tjp = new JSONObject();
                tjp.put("type", "2");
                RefreshSender.getInstances().sendMessage(tjp.toString());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also publishes type 2, but only after the default back handling has run.
        super.onBackPressed();
        JSONObject tjp = new JSONObject();
        tjp.put("type", "2");
        RefreshSender.getInstances().sendMessage(tjp.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView's onResume, onPause and onDestroy are forwarded from the matching activity
        // callbacks here and below.
        xunluoendView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        xunluoendView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xunluoendView.onDestroy();
        //解除观察者模式
        RefreshSender.getInstances().deleteObserver(this);
    }

    /**
     * 画运动轨迹
     */
    private void drawableWay() {
        double array_latitude = 0;
        double array_longitude = 0;
        // Turns off the location layer that setLocation configured. clear() then removes every
        // overlay before the markers are redrawn.
        mBaiduMap.setMyLocationEnabled(false);
        if (array.size() > 0) {
            mBaiduMap.clear();
            // If the first point fails to parse, both values stay 0 and nothing is drawn. A first
            // point whose latitude or longitude is exactly 0 is skipped the same way.
            try {
                array_latitude = Double.parseDouble(array.getJSONObject(0).getString("latitude"));
                array_longitude = Double.parseDouble(array.getJSONObject(0).getString("longitude"));
            } catch (Exception e) {

            }
            if (array_latitude != 0 && array_longitude != 0) {
                LatLng startlatlng = new LatLng(array_latitude, array_longitude);
                BitmapDescriptor startbitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.start_location);
                OverlayOptions startoption = new MarkerOptions().position(startlatlng).icon(startbitmapDescriptor).zIndex(5);
                mBaiduMap.addOverlay(startoption);
                // The end marker uses the last entry, so with a single point the start and end
                // markers sit in the same place.
                LatLng endlatlng = new LatLng(Double.parseDouble(array.getJSONObject(array.size() - 1).getString("latitude")), Double.parseDouble(array.getJSONObject(array.size() - 1).getString("longitude")));
                BitmapDescriptor endbitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.end_location);
                OverlayOptions endoption = new MarkerOptions().position(endlatlng).icon(endbitmapDescriptor).zIndex(5);
                mBaiduMap.addOverlay(endoption);
                initRoadData();
            }

        }
    }

    /**
     * 初始化移动路线数据
     */
    private void initRoadData() {
        // Builds exactly one polyline vertex per track point.
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            LatLng pre_curl = null, curl = null, after_curl = null;
            if (i - 1 >= 0) {
                pre_curl = new LatLng(Double.parseDouble(array.getJSONObject(i - 1).getString("latitude")), Double.parseDouble(array.getJSONObject(i - 1).getString("longitude")));
            }
            curl = new LatLng(Double.parseDouble(array.getJSONObject(i).getString("latitude")), Double.parseDouble(array.getJSONObject(i).getString("longitude")));
            if (i + 1 < array.size()) {
                after_curl = new LatLng(Double.parseDouble(array.getJSONObject(i + 1).getString("latitude")), Double.parseDouble(array.getJSONObject(i + 1).getString("longitude")));
            }
            // Only interior points have both neighbours, so the first and last points are always
            // added as they are.
            if (pre_curl != null && curl != null && after_curl != null) {
                double pre_cu_length = DistanceUtil.getDistance(pre_curl, curl);//前后
                double after_cu_length = DistanceUtil.getDistance(curl, after_curl);
                // An interior point farther than 100 from both of its neighbours is replaced by
                // its successor. For example, with A, B, C where B is 150 from A and 120 from C,
                // the vertices become A, C, C.
                if (pre_cu_length > 100 && after_cu_length > 100) {
                    points.add(after_curl);
                } else {
                    points.add(curl);
                }
            } else {
                points.add(curl);
            }
        }

        // A polyline needs at least two vertices; with a single point only the markers are drawn.
        if (points.size() >= 2) {
            OverlayOptions ooPolyline = new PolylineOptions().points(points).width(10).color(Color.RED);
            mVirtureRoad = (Polyline) mBaiduMap.addOverlay(ooPolyline);

            // A flat marker centred on the first vertex and rotated along the first segment.
            OverlayOptions ooMove = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.line))
                    .position(points.get(0))
                    .rotate((float) getAngle(0));
            mMoveMarker = (Marker) mBaiduMap.addOverlay(ooMove);
        }
    }

    /**
     * 获取给定线段的对应的mMoveMarker 需要改变的角度
     *
     * @param startIndex
     * @return
     */
    private double getAngle(int startIndex) {
        // Needs a following vertex, because the last index has no segment after it.
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        // Equal longitudes: moving north gives 0, anything else gives 180.
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // The slope alone cannot tell opposite directions apart. When the latitude change and the
        // slope differ in sign, the longitude decreased, so 180 is added.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        // Converts atan to degrees and shifts by −90. From (0,0) to (1,1) the slope is 1 and atan
        // is 45°, giving −45. To (−1,−1) the slope is still 1 but the latitude falls, giving 45 +
        // 180 − 90 = 135.
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * 根据两点算出斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Double.MAX_VALUE marks a vertical line, and getAngle checks for it.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        // Latitude change divided by longitude change.
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
    }

    private void setLocation(BDLocation location) {
        this.location = location;
        // Direction is fixed at 0, and the coordinates come from the location passed in.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.patrol);
        //设置默认的定位图标
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
        // Animates to zoom level 17 centred on the point, then drawableWay draws the track.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                location.getLatitude(), location.getLongitude()), 17);
        mBaiduMap.animateMapStatus(u);
        drawableWay();
    }

    /**
     * 获取触摸点的最小值以及所属下标对应的时间
     */
    private void getminIndex() {
        // Linear scan; ties keep the earliest index because the comparison is strict.
        int minIndex = 0;
        for (int j = 0; j < latlngs.length; j++) {
            if (latlngs[j] < latlngs[minIndex]) {
                minIndex = j;
            }
        }
        if (array.size() > 0) {
            long time = ((JSONObject) array.get(minIndex)).getLongValue("createTime");
            // The toast appears only when the nearest point is under 5 m away and has a positive
            // createTime. A touch 3.2 m from a point shows that point's time; one 6 m away shows
            // nothing.
            if (time > 0 && latlngs[minIndex] < 5) {
                showCustomToast(TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", time));
            }
        }
        // Set even when no toast is shown, so each press is handled once.
        flag = true;
    }

    /**
     * RefreshSender notifications reach this method and are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

}
