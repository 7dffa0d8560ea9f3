/*
 * Runs a map-based ride mode that the user opens by entering a destination and driver note, then
 * tracks location fixes, shows elapsed time and lets the user share the trip or place an emergency
 * call. Location messages arrive through update() from the RefreshSender observable; each fix
 * moves the map's location layer and is appended to the route list, and while the mode is open it
 * is also posted to the server and the route is redrawn. Opening posts to YECHE_OPEN and stores
 * the returned id, closing posts the last location to YECHE_END_SAVE. The open state, texts and
 * timer survive activity restarts through the "walkTemp" and "refId" preferences, written in
 * onDestroy and read back in initCacheData.
 */
package com.dordator.android.spsp.app.activitys.SafeTravel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.FriendsCircle.ContractChooseListActivity;
import com.dordator.android.spsp.app.services.WalkService;
import com.dordator.android.spsp.app.utils.BaiduMapOpr;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_yeche)
public class YeCheActivity extends BaseAppActivity implements Observer {
    @ViewInject(R.id.btn)
    private Button btn;
    @ViewInject(R.id.bmapView)
    private MapView mapView;
    @ViewInject(R.id.callPolice)
    private ImageView callPolice;
    @ViewInject(R.id.driver_msg)
    private EditText driver_msg;
    @ViewInject(R.id.tv_target_address)
    private EditText tv_target_address;


    @ViewInject(R.id.ll_driver_message)
    private LinearLayout ll_driver_message;
    @ViewInject(R.id.ll_times)
    private LinearLayout ll_times;
    @ViewInject(R.id.ll_target)
    private LinearLayout ll_target;
    @ViewInject(R.id.ll_user)
    private LinearLayout ll_user;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.tv_target)
    private TextView tv_target;

    /**
     * Declared but not read or assigned anywhere in this class.
     */
    private BaiduMapOpr locationOpr;
    //开关
    private boolean isOpen;
    private String str_driver_msg;
    private String strAddress;
    //id
    private String id;
    //路线
    JSONArray list;
    /**
     * Fixed value sent as "flag" with the emergency call report.
     */
    private String flag = "ride";
    BaiduMap mBaiduMap;
    BDLocation location;
    /**
     * Set true in init() before cached data is restored, so the first location passed to
     * setLocation, restored or live, centers the map.
     */
    Boolean isFirstLoc;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;


    /**
     * Last fix received in update(); a value of 0 means no fix has arrived yet, and onBtn refuses
     * to open the mode in that state.
     */
    private double latitude;
    private double longitude;
    /**
     * Bound to the main looper in init() so moveLooper's background thread can post marker updates
     * to the UI thread.
     */
    private Handler mHandler;

    /**
     * Elapsed seconds shown as mm:ss; incremented once per START_TIME tick.
     */
    private int time;


    /**
     * Both timers are self-rescheduling message loops: each handled tick posts the next one with a
     * delay, and the matching stop message removes the pending tick, which ends the loop. The
     * constants are compile-time statics, so using them in the switch before their declaration is
     * legal.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The tick only reschedules itself every DELAY_TIME ms; nothing in this file posts
                // the first SEND_LOCATION message.
                case SEND_LOCATION:
                    //TODO 发送包含自己位置和目的地的消息
                    handler.sendEmptyMessageDelayed(SEND_LOCATION, DELAY_TIME);
                    break;
                case CLOSE_LOCATION:
                    if (handler.hasMessages(SEND_LOCATION)) {
                        handler.removeMessages(SEND_LOCATION);
                    }
                    break;
                // Adds one second, refreshes the label, and schedules the next tick 1000 ms later;
                // a second START_TIME message sent while one is pending would run two chains and
                // count twice as fast.
                case START_TIME:
                    time++;
                    setTime();
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                    break;
                case END_TIME:
                    // Removing the pending tick is what stops the chain, because only a handled
                    // tick schedules the next one.
                    if (handler.hasMessages(START_TIME)) {
                        handler.removeMessages(START_TIME);
                    }
                    break;
            }
        }
    };
    public static final int DELAY_TIME = 10000;
    public static final int SEND_LOCATION = 1;
    public static final int CLOSE_LOCATION = 2;
    public static final int START_TIME = 3;
    public static final int END_TIME = 4;

    /**
     * Order matters: the map and handler must exist before initCacheData calls setLocation and may
     * start the timer, and isOpen must be restored before initBd decides whether to start the
     * service.
     */
    @Override
    protected void init() {
        isFirstLoc = true;
        location = new BDLocation();
        isOpen = false;
        list = new JSONArray();
        time = 0;
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mHandler = new Handler(Looper.getMainLooper());
        initCacheData();
        RefreshSender.getInstances().addObserver(this);
        initBd();
    }
    /**
     * Restores a session saved by onDestroy. Elapsed time continues across the gap: with saved
     * time 120, start_time 1000 and current epoch second 1030, time becomes 120 + 1030 - 1000 =
     * 150. Any exception, such as a missing integer key unboxing null, stops restoring the
     * remaining fields but is caught, and isOpen is still applied from whatever was read before
     * the failure.
     */
    private void initCacheData() {
        JSONObject o = new JSONObject();
        Boolean mIsOpen=false;
        String mstr_driver_msg="";
        String mstrAddress="";
        String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
        // Read unconditionally, so id is filled even when no walkTemp data exists.
        id=PreferencesUtil.getInstatnce(getApplicationContext()).getString("refId");
        if (!TextUtils.isEmpty(saveDate)) {
            try {
                o = JSON.parseObject(saveDate);
                list = JSON.parseArray(o.getString("zuobiao_list"));
                mIsOpen= o.getBoolean("isOpen");
                mstr_driver_msg=o.getString("str_driver_msg");
                mstrAddress=o.getString("strAddress");
                int mtime=o.getInteger("time");
                int start_time=o.getInteger("start_time");
                int end_time = (int) (System.currentTimeMillis() / 1000);
                time=mtime+end_time-start_time;

                BDLocation temp=new BDLocation();
                temp.setLatitude(o.getDouble("latitude"));
                temp.setLongitude(o.getDouble("longitude"));
                setLocation(temp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // getBoolean returns a boxed value that is null when the key is missing; the check
            // keeps isOpen false in that case.
            if (mIsOpen!=null)
                this.isOpen= mIsOpen;
            // Rebuilds the open-state UI from the local copies of the texts; the fields
            // str_driver_msg and strAddress stay empty, which is why onDestroy falls back to the
            // saved values.
            if (isOpen){
                ll_driver_message .setVisibility(View.GONE);
                ll_times .setVisibility(View.VISIBLE);
                ll_user .setVisibility(View.VISIBLE);
                ll_target .setVisibility(View.VISIBLE);
                callPolice .setVisibility(View.VISIBLE);
                tv_user.setText("备注："+mstr_driver_msg);
                tv_target.setText("目的地："+mstrAddress);
                btn.setText("退出夜车模式");
                handler.sendEmptyMessage(START_TIME);
            }
        }
    }

    /**
     * Starts WalkService only while the mode is closed; onDestroy stops it again when the mode is
     * still closed.
     */
    private void initBd() {
        if (!isOpen){
            //未开启夜车模式时启动定位服务
            Intent intent = new Intent(this, WalkService.class);
            startService(intent);
        }}




    /**
     * Pushes the fix into the map's my-location layer with the custom icon and zero direction, and
     * on the first call only animates the camera to the point at zoom 15; later calls move the
     * marker without moving the camera.
     */
    private void setLocation(BDLocation location) {
        this.location=location;

        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marka);
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Event(R.id.btn)
    private void onBtn(View view) {
        if (isOpen) {

            new AlertDialog.Builder(this).setMessage("您要退出夜车模式吗？")
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only on the positive button; the negative button just dismisses
                            // the dialog and leaves the mode open.
                            callPolice.setVisibility(View.GONE);
                            dialog.cancel();
                            btn.setEnabled(true);
                            handler.sendEmptyMessage(END_TIME);
                            ll_driver_message.setVisibility(View.VISIBLE);
                            ll_times.setVisibility(View.GONE);
                            ll_user.setVisibility(View.GONE);
                            ll_target.setVisibility(View.GONE);
                            btn.setText("开启夜车模式");
                            stop();
                        }
                    })
                    .show();
        } else {
            if (latitude == 0) {
                showCustomToast("暂未取得定位信息，请稍后");
            } else {
                // The counter is reset before validation, so even a rejected attempt zeroes time;
                // the timer itself is started only on a successful response.
                time = 0;
                strAddress = tv_target_address.getText().toString().trim();
                if (StringUtils.isEmpty(strAddress)) {
                    showCustomToast("请输入目的地！");
                } else if (strAddress.length() > 20) {
                    showCustomToast("目的地最多输入20个字符！");
                } else if (EmojiUtils.containsEmoji(strAddress)) {
                    showCustomToast("请勿输入表情符号！");
                } else {
                    str_driver_msg = driver_msg.getText().toString().trim();
                    if (StringUtils.isEmpty(str_driver_msg)) {
                        showCustomToast("请输入车牌号/司机信息等！");
                    } else if (str_driver_msg.length() > 20) {
                        showCustomToast("车牌号/司机信息最多输入20个字符！");
                    } else if (EmojiUtils.containsEmoji(str_driver_msg)) {
                        showCustomToast("请勿输入表情符号！");
                    } else {

                        EGRequestParams para = new EGRequestParams();
                        para.addBodyParameter("destination", strAddress);
                        para.addBodyParameter("remarks", str_driver_msg);
                        // Coordinates are sent as strings built by concatenation, e.g. 31.2
                        // becomes "31.2"; the parameter names must match what the server expects
                        // exactly as spelled.
                        para.addBodyParameter("originLatitude", latitude + "");
                        para.addBodyParameter("originlongtitude", longitude + "");
                        HttpUtil.post(this, UrlConfig.YECHE_OPEN, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String result1) {
                                isOpen = true;
                                showSuccess("已开启夜车模式");
                                btn.setText("退出夜车模式");
                                // The whole response body is taken as the session id and later
                                // used by send, endSave, call110 and onShare.
                                id = result1;

                                // Merges into any existing walkTemp JSON instead of replacing it,
                                // so keys already stored there are kept alongside isOpen and
                                // walkType.
                                JSONObject o = new JSONObject();
                                String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
                                if (!TextUtils.isEmpty(saveDate)) {
                                    o = JSON.parseObject(saveDate);
                                }
                                o.put("isOpen", true);
                                o.put("walkType", "1");

                                PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", o.toJSONString());
                                PreferencesUtil.getInstatnce(getApplicationContext()).save("refId", id);


                                ll_driver_message.setVisibility(View.GONE);
                                ll_times.setVisibility(View.VISIBLE);
                                ll_user.setVisibility(View.VISIBLE);
                                ll_target.setVisibility(View.VISIBLE);
                                callPolice.setVisibility(View.VISIBLE);
                                // Clears fixes gathered while the mode was closed, so the drawn
                                // route starts at the first fix after opening.
                                list.clear();
                                PreferencesUtil.getInstatnce(YeCheActivity.this).getUser(YeCheActivity.this);
                                tv_user.setText("备注："+ str_driver_msg);
                                tv_target.setText("目的地：" + strAddress);
                                handler.sendEmptyMessage(START_TIME);
                                JSONObject m=new JSONObject();
                                m.put("type", MsgType.SafeTravel_Start);
                                RefreshSender.getInstances().sendMessage(m.toJSONString());

                            }

                            @Override
                            public void complete(String result) {

                            }
                        });
                    }
                }
            }
        }

    }

    @Event(R.id.callPolice)
    private void onCall(View view) {
        View v = LayoutInflater.from(this)
                .inflate(R.layout.call_police, null, false);
        final Dialog dialog = new AlertDialog.Builder(this).setView(v).show();
        LinearLayout call = (LinearLayout) v.findViewById(R.id.call);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermission();
                } else {
                    call110();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Starts the ACTION_CALL intent for the number in the tel: URI and, independently of the
     * call's outcome, posts id and flag to CALL_POLICE with empty callbacks.
     */
    private void call110() {
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:110"));
        startActivity(phoneIntent);

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("flag", flag);
        HttpUtil.post(this, UrlConfig.CALL_POLICE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * The local request code 1 must match the requestCode check in onRequestPermissionsResult,
     * otherwise a grant would not lead to call110.
     */
    private void checkPermission() {
        int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {
                "android.permission.CALL_PHONE",};

        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有拨打电话的权限，去申请权限，会弹出对话框
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            call110();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls only when the first result is a grant; a denial or an empty result array, as when
        // the request is interrupted, does nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call110();
        }
    }

    @Event(R.id.callPolice1)
    private void onShare(View view) {
        if (isOpen) {
            Bundle bundle = new Bundle();
            String share_user_id = PreferencesUtil.getInstatnce(YeCheActivity.this).getUser(YeCheActivity.this).getString("id");
            bundle.putString("share_id", id);
            bundle.putString("lxType", "2");
            bundle.putString("share_user_id", share_user_id);
            bundle.putString("oprName", "分享");
            startActivityForResult(ContractChooseListActivity.class, "好友分享",bundle);
        } else {
            showCustomToast("您还未开启夜车模式！");
        }
    }

    /**
     * Uploads one fix for the session through postNoProcess; a latitude of exactly 0 is treated as
     * no fix and nothing is sent.
     */
    private void send(double lati, double longi) {

        Log.i("TEST","send");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("refId", id);
        if (lati != 0) {
            para.addBodyParameter("latitude", lati + "");
            para.addBodyParameter("longtitude", longi + "");
            HttpUtil.postNoProcess(this, UrlConfig.COORDINATE, para, new HttpUtil.Ok() {

                @Override
                public void success(String result) {

                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so its share flows receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets route and map state and re-enables the my-location layer, which drawableWay turns
     * off, before reporting the last known location as the end point.
     */
    private void stop() {
        list.clear();
        isOpen = false;
        mBaiduMap.clear();
        mBaiduMap.setMyLocationEnabled(true);
        endSave(location);
    }

    /**
     * Uses the BDLocation last passed to setLocation; on success shows a toast and broadcasts a
     * refresh message to other observers.
     */
    private void endSave(BDLocation location) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("endLatitude", location.getLatitude() + "");
        para.addBodyParameter("endlongtitude", location.getLongitude() + "");
        HttpUtil.post(this, UrlConfig.YECHE_END_SAVE, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("上传终点成功！");
                sendRefresh();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void sendRefresh() {
        JSONObject object = new JSONObject();
        object.put("type", MsgType.SafeTravelMainActivity_ReFresh);
        RefreshSender.getInstances().sendMessage(object.toJSONString());
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

        }

        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * Rebuilds the whole overlay set on every call: clears the map, hides the my-location layer,
     * puts start and end markers at the first and last route entries, then draws the path. With a
     * single entry both markers land on the same point and initRoadData draws no line.
     */
    private void drawableWay() {
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.clear();
        if (list.size() > 0) {
            //绘制起点
            LatLng latLng = new LatLng(list.getJSONObject(0).getDouble("latitude"), list.getJSONObject(0).getDouble("longitude"));
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.start_location);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(mCurrentMarker)
                    .zIndex(5);
            mBaiduMap.addOverlay(overlayOptions);
            //绘制终点
            LatLng latLng2 = new LatLng(list.getJSONObject(list.size() - 1).getDouble("latitude"), list.getJSONObject(list.size() - 1).getDouble("longitude"));
            BitmapDescriptor mCurrentMarker2 = BitmapDescriptorFactory
                    .fromResource(R.drawable.end_location);
            OverlayOptions overlayOptions2 = new MarkerOptions()
                    .position(latLng2)
                    .icon(mCurrentMarker2)
                    .zIndex(5);
            mBaiduMap.addOverlay(overlayOptions2);
            initRoadData();
        }
    }

    /**
     * Builds the polyline while replacing spikes: an interior point whose distances to both
     * neighbours exceed 200 m is swapped for the next point. For A, B, C with A–B 300 m and B–C
     * 250 m the output is A, C, C. The first and last points are always kept as they are.
     */
    private void initRoadData() {
        List<LatLng> polylines = new ArrayList<LatLng>();
        for (int i = 0; i < list.size(); i++) {
            LatLng prell = null;
            if (i - 1 >= 0) {
                prell = new LatLng(list.getJSONObject(i - 1).getDouble("latitude"), list.getJSONObject(i - 1).getDouble("longitude"));
            }
            LatLng curll = new LatLng(list.getJSONObject(i).getDouble("latitude"), list.getJSONObject(i).getDouble("longitude"));
            LatLng backll = null;
            if (i + 1 < list.size()) {
                backll = new LatLng(list.getJSONObject(i + 1).getDouble("latitude"), list.getJSONObject(i + 1).getDouble("longitude"));
            }

            if(prell!=null&&curll!=null&&backll!=null) {
                double lengthPre = DistanceUtil.getDistance(prell, curll);
                double lengthBack = DistanceUtil.getDistance(curll, backll);

                if ((lengthPre > 200) && (lengthBack > 200)) {
                    polylines.add(backll);
                } else {
                    polylines.add(curll);
                }
            }
            else{
                polylines.add(curll);
            }
        }

        // A polyline needs at least two points, so the heading marker is added only then; its
        // rotation comes from the first segment of the line just stored in mVirtureRoad.
        if (polylines.size() >= 2) {
            // 添加路线（轨迹）
            OverlayOptions polylineOptions = new PolylineOptions().points(polylines).width(10).color(Color.RED);
            mVirtureRoad = (Polyline) mBaiduMap.addOverlay(polylineOptions);
            // 定义Maker坐标点
            // 构建Marker图标
            OverlayOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.line)).position(polylines.get(0))
                    .rotate((float) getAngle(0));
            // 在地图上添加Marker，并显示
            mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
        }
    }

    /**
     * Replaced on each redraw; getAngle(int), getSlope(int) and moveLooper read their points from
     * the most recently drawn line.
     */
    private Polyline mVirtureRoad;
    private Marker mMoveMarker;

    // 根据路径点索引获取方向角
    private double getAngle(int startIndex) {
        // The index must have a successor on the line, since the angle is taken from the segment
        // startIndex to startIndex + 1.
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Returns a marker rotation in degrees from the slope in raw latitude/longitude units. A
     * segment with equal longitudes gives 0 going north and 180 going south. Otherwise atan gives
     * -90..90 degrees, then 90 is subtracted: due east (slope 0) gives -90, due west gives 90, and
     * north-east at slope 1 gives 45 - 90 = -45.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // This adds 180 degrees exactly when the longitude decreases, i.e. the heading points
        // west.
        if ((toPoint.longitude - fromPoint.longitude) < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * Solves latitude = slope * longitude + b for b through the given point, so moveLooper can
     * recover a longitude from any latitude on the segment.
     */
    private double getInterception(double slope, LatLng point) {

        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    private double getSlope(int startIndex) {
        if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getSlope(startPoint, endPoint);
    }

    // 根据点获取斜率
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    // 计算移动的距离
    private static final double DISTANCE = 0.0001;
    private static final int TIME_INTERVAL = 80;

    /**
     * Splits a step of length DISTANCE along a line of given slope into its latitude part,
     * DISTANCE * |slope| / sqrt(1 + slope²); at slope 1 this is 0.0001 / 1.414 ≈ 0.0000707, and a
     * vertical segment uses the full DISTANCE.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Starts a background thread that walks mMoveMarker along every segment of mVirtureRoad and
     * repeats from the start without end; each position and rotation change is posted to mHandler
     * so it runs on the main thread, with TIME_INTERVAL ms between steps.
     */
    public void moveLooper() {
        new Thread() {

            public void run() {
                while (true) {
                    for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {

                        final LatLng startPoint = mVirtureRoad.getPoints().get(i);
                        final LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                        mMoveMarker.setPosition(startPoint);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // refresh marker's rotate
                                if (mapView == null) {
                                    return;
                                }
                                mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                            }
                        });
                        double slope = getSlope(startPoint, endPoint);
                        // 是不是反向的标示
                        boolean isReverse = (startPoint.latitude > endPoint.latitude);

                        double intercept = getInterception(slope, startPoint);

                        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);


                        // Steps latitude from the segment start toward its end: going north the
                        // step is negative, so subtracting it raises j and the loop runs while j
                        // <= end; going south the loop runs while j > end. Longitude is recovered
                        // from the line equation, or kept fixed on a vertical segment.
                        for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                            LatLng latLng = null;
                            if (slope != Double.MAX_VALUE) {
                                latLng = new LatLng(j, (j - intercept) / slope);
                            } else {
                                latLng = new LatLng(j, startPoint.longitude);
                            }
                            final LatLng finalLatLng = latLng;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // refresh marker's position
                                    if (mapView == null) {
                                        return;
                                    }
                                    mMoveMarker.setPosition(finalLatLng);
                                }
                            });
                            try {
                                Thread.sleep(TIME_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }

        }.start();
    }

    /**
     * Formats time as zero-padded minutes and seconds, e.g. 125 gives "02:05"; minutes are not
     * folded into hours, so 6000 gives "100:00".
     */
    private void setTime() {
        int ss = time % 60;
        int mm = time / 60;
        String str_ss,str_mm;
        if (ss < 10) {
            str_ss = "0" + ss;
        } else str_ss = ss + "";
        if (mm < 10) {
            str_mm = "0" + mm;
        } else str_mm = mm + "";
        tv_time.setText(str_mm + ":" + str_ss);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops update() from touching views being torn down, and removing all
        // handler messages ends the timer chain.
        RefreshSender.getInstances().deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        // Open sessions are saved for initCacheData: empty texts, as after a restore, fall back to
        // the values already stored, and start_time is the current epoch second so the next start
        // can add the time spent away. A closed mode instead clears all three preferences and
        // stops WalkService.
        if (isOpen) {
            JSONObject o = new JSONObject();

            String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
            if (!TextUtils.isEmpty(saveDate)) {
                o = JSON.parseObject(saveDate);
            }
            if(TextUtils.isEmpty(str_driver_msg)){
                str_driver_msg=o.getString("str_driver_msg");
            }
            if (TextUtils.isEmpty(strAddress)){
                strAddress=o.getString("strAddress");
            }
            o.put("str_driver_msg",str_driver_msg);
            o.put("strAddress",strAddress);
            o.put("time",this.time);
            o.put("start_time",System.currentTimeMillis()/1000);

            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", o.toJSONString());


        } else {
            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", "");
            PreferencesUtil.getInstatnce(getApplicationContext()).save("refId", "");
            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkType", "");
            Intent intent = new Intent(this, WalkService.class);
            stopService(intent);
        }


        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()

        mapView.onDestroy();
    }

    /**
     * Only location messages are handled, and data must be a JSON string. Every fix is added to
     * the route even while the mode is closed; opening the mode and stop() clear it.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The data's toString() is parsed as JSON; a message without a "type" key fails the equals
        // check and is ignored.
        JSONObject object = JSON.parseObject(data.toString());
        if (MsgType.BaiDuLoacation.equals(object.getString("type"))) {
            if (list == null) {
                list = new JSONArray();
            }
            list.add(object);
            BDLocation temp = new BDLocation();
            // Storing the fix in these fields is what lets onBtn open the mode, since it checks
            // latitude against 0.
            latitude =  object.getDouble("latitude");
            longitude = object.getDouble("longitude");
                 temp.setLatitude(object.getDouble("latitude"));
                 temp.setLongitude(object.getDouble("longitude"));
                 setLocation(temp);
            // While open, each fix is uploaded and the full route is redrawn from list, which
            // already includes this fix.
            if(isOpen) {
                send(temp.getLatitude(), temp.getLongitude());
                drawableWay();
            }

        }
    }



}
