/*
 * Runs a night-walk safety screen on a Baidu map. Location messages arriving through the
 * RefreshSender observer move the map, and while a session is open each fix is uploaded and the
 * recorded track is redrawn with start and end markers. The button opens a session with the server
 * (destination plus current position) and closes it by uploading the last known position as the
 * end point. Session state is kept in the walkTemp preference, so a recreated activity resumes the
 * panels and the timer. WalkService is stopped on destroy only when no session is open, and a
 * Handler drives the one-second timer.
 */
package com.dordator.android.spsp.app.activitys.SafeTravel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 夜路模式
 */
@ContentView(R.layout.activity_yeche)
public class YeLuActivity extends BaseAppActivity implements Observer {

    @ViewInject(R.id.bmapView)
    private MapView mapView;
    @ViewInject(R.id.btn)
    private Button btn;
    @ViewInject(R.id.ll_driver_message)
    private LinearLayout ll_driver_message;
    @ViewInject(R.id.callPolice)
    private ImageView callPolice;
    @ViewInject(R.id.ll_times)
    private LinearLayout ll_times;
    @ViewInject(R.id.ll_user)
    private LinearLayout ll_user;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_user)
    private TextView tv_user;
    @ViewInject(R.id.ll_target)
    private LinearLayout ll_target;
    @ViewInject(R.id.tv_target)
    private TextView tv_target;
    @ViewInject(R.id.tv_target_address)
    private EditText tv_target_address;
    @ViewInject(R.id.driver_msg)
    private EditText driver_msg;

    private BaiduMapOpr locationOpr;
    /**
     * True until the first setLocation call centres the map; init sets it back to true.
     */
    private Boolean isFirstLoc;
    private BaiduMap mBaiduMap;
    public static final int SEND_LOCATION = 1;
    public static final int CLOSE_LOCATION = 2;
    public static final int START_TIME = 3;
    public static final int END_TIME = 4;
    /**
     * Last fix passed to setLocation; stop sends it to the server as the end point.
     */
    private BDLocation location;
    /**
     * Track points in arrival order, each the whole location message with its latitude and
     * longitude keys; drawableWay treats the first as the start and the last as the end.
     */
    JSONArray list;
    /**
     * Whether a session is open; it gates uploads, track drawing and sharing, and it decides what
     * onDestroy keeps or clears.
     */
    private boolean isOpen;
    /**
     * Sent with the 110 call report.
     */
    private String flag = "walk";
    /**
     * Elapsed session seconds, shown by setTime.
     */
    private int time;
    /**
     * Size in degrees of one animation step in moveLooper, before getXMoveDistance scales it to a
     * latitude step.
     */
    private static final double DISTANCE = 0.0001;
    public static final int DELAY_TIME = 10000;
    /**
     * Set by each location message and zero until the first one arrives, which onBtn uses to
     * refuse to open a session.
     */
    private double latitude;
    private double longitude;
    /**
     * Record id returned by the open request, persisted as refId and sent with coordinates, the
     * end save, the police report and shares.
     */
    private String id;
    /**
     * Destination typed when opening; after a restore from the cache it stays unset until
     * onDestroy reads it back from walkTemp.
     */
    private String strAddress;
    private String str_driver_msg;
    /**
     * Bound to the thread that constructs the activity; every message kind either reschedules
     * itself or removes the pending messages of its partner kind.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_LOCATION:
                    // Reschedules itself every DELAY_TIME ms and does nothing else, so it keeps
                    // running until a CLOSE_LOCATION message removes the pending copy.
                    handler.sendEmptyMessageDelayed(SEND_LOCATION, DELAY_TIME);
                    break;
                case START_TIME:
                    // One tick per second: the counter grows, the label is redrawn and the next
                    // tick is queued.
                    time++;
                    setTime();
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                    break;
                case END_TIME:
                    // Stops the timer by dropping the queued tick; time keeps its value.
                    if (handler.hasMessages(START_TIME)) {
                        handler.removeMessages(START_TIME);
                    }
                    break;
                case CLOSE_LOCATION:
                    if (handler.hasMessages(SEND_LOCATION)) {
                        handler.removeMessages(SEND_LOCATION);
                    }
                    break;
            }
        }
    };

    /**
     * Sets the starting state, restores a saved session, subscribes to location messages and then
     * starts the service. The order matters because the cache restore may flip isOpen and replace
     * list.
     */
    @Override
    protected void init() {

        btn.setText("开启夜路模式");
        ll_driver_message.setVisibility(View.GONE);
        isFirstLoc = true;
        location = new BDLocation();
        isOpen = false;
        list = new JSONArray();
        time = 0;
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Used by moveLooper to post marker updates from its worker thread onto the main thread.
        mHandler = new Handler(Looper.getMainLooper());

        //读取缓存
        initCacheData();

        // Incoming fixes are appended to whatever list the cache restore left behind.
        RefreshSender.getInstances().addObserver(this);
        // Runs after the restore, so WalkService is started only when no saved session is open.
        initBd();
    }

    /**
     * Rebuilds a session saved by onDestroy from the walkTemp JSON and the refId preference; with
     * no saved JSON nothing changes.
     */
    private void initCacheData() {
        String saveDate = "";
        Boolean mIsOpen = false;
        String mstr_driver_msg = "";
        String mstrAddress = "";
        JSONObject o = new JSONObject();

        saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
        id = PreferencesUtil.getInstatnce(getApplicationContext()).getString("refId");
        if (!TextUtils.isEmpty(saveDate)) {
            try {
                o = JSON.parseObject(saveDate);
                list = JSON.parseArray(o.getString("zuobiao_list"));
                mIsOpen = o.getBoolean("isOpen");
                mstr_driver_msg = o.getString("str_driver_msg");
                mstrAddress = o.getString("strAddress");
                // A missing time or start_time key makes the Integer unboxing throw, so the rest
                // of the block is skipped, but mIsOpen is already set.
                int mtime = o.getInteger("time");
                int start_time = o.getInteger("start_time");
                int end_time = (int) (System.currentTimeMillis() / 1000);
                // Adds the seconds spent away to the saved count: saved time 120, saved start_time
                // 1000 and now 1060 give 120 + 60 = 180.
                time = mtime + (end_time - start_time);
                BDLocation temp = new BDLocation();
                temp.setLatitude(o.getDouble("latitude"));
                temp.setLongitude(o.getDouble("longitude"));

                setLocation(temp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // getBoolean yields null when the key is absent, and the field then keeps false.
            if (mIsOpen != null) {
                isOpen = mIsOpen;
            }

            if (isOpen) {
                ll_driver_message.setVisibility(View.GONE);
                ll_times.setVisibility(View.VISIBLE);
                ll_user.setVisibility(View.VISIBLE);
                ll_target.setVisibility(View.VISIBLE);
                callPolice.setVisibility(View.VISIBLE);
                tv_user.setText("备注：" + mstr_driver_msg);
                tv_target.setText("目的地：" + mstrAddress);
                btn.setText("退出夜路模式");
                // Resumes the counter from the restored value instead of from zero.
                handler.sendEmptyMessage(START_TIME);
            }
        }
    }

    /**
     * Dials 110 at once with the CALL action, which needs the CALL_PHONE permission, then reports
     * the session id and flag to the server. The response is ignored.
     */
    private void call110() {
        Intent phoneIntent = new Intent(
                "android.intent.action.CALL", Uri.parse("tel:110"));
        startActivity(phoneIntent);

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("flag", flag);
        HttpUtil.post(this, UrlConfig.CALL_POLICE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

            }

            @Override
            public void complete(String str) {
            }
        });
    }

    private void checkPermission() {
        // Must match the requestCode that onRequestPermissionsResult checks.
        int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.CALL_PHONE};
        // Check if we have call phone permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            call110();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only when the first requested permission, CALL_PHONE, was granted; a denial does
        // nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call110();
        }
    }

    /**
     * Starts WalkService only when the restored state is closed; an open session keeps the service
     * that onDestroy left running.
     */
    private void initBd() {
        if (!isOpen) {
            Intent intent = new Intent(this, WalkService.class);
            startService(intent);
        }
    }


    /**
     * Stores the fix, shows it on the my-location layer with direction 0 and the custom marker,
     * and animates to zoom level 15 only on the first fix.
     */
    private void setLocation(BDLocation location) {
        this.location = location;
        // 设置定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marka);
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);

        if (isFirstLoc) {
            isFirstLoc = false;
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            15);
            mBaiduMap.animateMapStatus(u);
        }

    }

    /**
     * Open sessions get a confirmation dialog before closing; closed ones validate the destination
     * and ask the server to open a session.
     */
    @Event({R.id.btn})
    private void onBtn(View view) {
        if (isOpen) {
            new AlertDialog.Builder(this)
                    .setMessage(
                            "您要退出夜路模式吗？")
                    .setNegativeButton("否",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    callPolice.setVisibility(View.GONE);
                                    isOpen = true;
                                    // Stops the timer by way of the handler; time keeps its last
                                    // value.
                                    handler.sendEmptyMessage(END_TIME);
                                    ll_times.setVisibility(View.GONE);
                                    ll_user.setVisibility(View.GONE);
                                    ll_target.setVisibility(View.GONE);
                                    btn.setText("开启夜路模式");
                                    // stop clears the track and the map, sets isOpen to false and
                                    // uploads the last fix as the end point.
                                    stop();
                                }
                            }).show();
        } else {
            // Zero means no location message has arrived yet.
            if (latitude == 0) {
                this.showCustomToast("暂未取得定位信息，请稍后");
                return;
            }
            time = 0;
            strAddress = tv_target_address.getText()
                    .toString()
                    .trim();
            if (StringUtils.isEmpty(strAddress)) {
                this.showCustomToast("请输入目的地！");
                return;
            }
            // Checks are ordered: empty first, then longer than 20 characters, then emoji; the
            // first failure shows a toast and returns.
            if (strAddress.length() > 20) {
                this.showCustomToast("目的地最多输入20字符！");
                return;
            }
            if (EmojiUtils.containsEmoji(strAddress)) {
                this.showCustomToast("请勿输入表情符号！");
                return;
            }

            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("destination", strAddress);
            para.addBodyParameter("originLatitude", "" + latitude);
            para.addBodyParameter("originlongtitude", "" + longitude);
            // The UI changes only in the success callback, so a failed request leaves the session
            // closed.
            HttpUtil.post(this, UrlConfig.YELU_OPEN, para,
                    new HttpUtil.Ok() {
                        @Override
                        public void success(String str) {
                            isOpen = true;
                            YeLuActivity.this.showSuccess("已开启夜路模式");
                            btn.setText("退出夜路模式");
                            // The whole response body is taken as the session id.
                            id = str;

                            // Merges into any saved JSON so that keys already stored are kept.
                            JSONObject o = new JSONObject();
                            String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
                            if (!TextUtils.isEmpty(saveDate)) {
                                o = JSON.parseObject(saveDate);
                            }
                            o.put("isOpen", true);
                            o.put("walkType", "2");
                            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", o.toJSONString());
                            PreferencesUtil.getInstatnce(getApplicationContext()).save("refId", id);

                            ll_driver_message.setVisibility(View.GONE);
                            ll_times.setVisibility(View.VISIBLE);
                            ll_user.setVisibility(View.VISIBLE);
                            ll_target.setVisibility(View.VISIBLE);
                            callPolice.setVisibility(View.VISIBLE);
                            // Drops points gathered before opening, so the drawn track begins at
                            // this moment.
                            list.clear();
                            JSONObject user = PreferencesUtil
                                    .getInstatnce(YeLuActivity.this)
                                    .getUser(YeLuActivity.this);
                            // Shows the account's real name, or empty text when it is missing, and
                            // keeps it so onDestroy can persist it.
                            tv_user.setText("姓名:" + Helper.value(user.getString("realName"), ""));
                            str_driver_msg = Helper.value(user.getString("realName"), "");
                            tv_target.setText("目的地：" + strAddress);
                            handler.sendEmptyMessage(START_TIME);

                            JSONObject m = new JSONObject();
                            // Tells other observers that a trip has started.
                            m.put("type", MsgType.SafeTravel_Start);
                            RefreshSender.getInstances().sendMessage(m.toJSONString());
                        }

                        @Override
                        public void complete(String str) {
                        }
                    });
        }
    }

    /**
     * Shows a call-or-cancel dialog; on Android 6.0 and up the call goes through the runtime
     * permission check first.
     */
    @Event({R.id.callPolice})
    private void onCall(View view) {
        View v = LayoutInflater.from(this).inflate(
                R.layout.call_police, null, false);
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
     * Only an open session has an id to share; the contact picker receives the session id and the
     * user's id.
     */
    @Event(R.id.tv_share)
    private void onShare(View view) {
        if (isOpen) {
            Bundle bundle = new Bundle();
            final String share_user_id = PreferencesUtil.getInstatnce(
                    YeLuActivity.this).getUser(YeLuActivity.this).getString("id");

            bundle.putString("share_id", this.id);
            bundle.putString("share_user_id", share_user_id);
            bundle.putString("oprName", "分享");
            bundle.putString("lxType", "1");

            this.startActivityForResult(ContractChooseListActivity.class, "好友分享", bundle);
        } else {
            this.showCustomToast("您还未开启夜路模式！");
        }
    }

    /**
     * Uploads one track point for the current session without a progress indicator; the response
     * is ignored.
     */
    private void send(double lati, double longi) {
        Log.i("TEST", "send");
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("refId", id);
        // A zero latitude is taken as no fix, and nothing is sent.
        if (lati != 0) {
            para.addBodyParameter("latitude", lati + "");
            para.addBodyParameter("longtitude", longi + "");
            HttpUtil.postNoProcess(this, UrlConfig.COORDINATE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {

                }

                @Override
                public void complete(String str) {
                }
            });
        }
    }

    /**
     * drawableWay turns the my-location layer off, so it is switched back on here after the
     * overlays are cleared.
     */
    private void stop() {
        list.clear();
        isOpen = false;
        mBaiduMap.clear();
        mBaiduMap.setMyLocationEnabled(true);

        endSave(location);
    }

    /**
     * Posts the session id and end coordinates; on success a toast is shown and a refresh message
     * tells the trip list to reload.
     */
    private void endSave(BDLocation location) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        para.addBodyParameter("endLatitude", location.getLatitude() + "");
        para.addBodyParameter("endlongtitude", location.getLongitude() + "");
        HttpUtil.post(this, UrlConfig.YELU_END_SAVE, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                YeLuActivity.this.showCustomToast("上传终点成功！");
                sendRefresh();
            }

            @Override
            public void complete(String str) {
            }
        });
    }


    /**
     * Hides the my-location layer and redraws every overlay from list. With a single point the
     * start and end markers coincide and no line is drawn.
     */
    private void drawableWay() {
        //更新坐标显示
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.clear();
        if (list.size() > 0) {
            //起点
            LatLng point = new LatLng(list.getJSONObject(0).getDouble("latitude"),
                    list.getJSONObject(0).getDouble("longitude"));
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.start_location);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point).icon(bitmap).zIndex(5);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            //终点
            LatLng point2 = new LatLng(list.getJSONObject(list.size() - 1).getDouble("latitude"),
                    list.getJSONObject(list.size() - 1).getDouble("longitude"));
            //构建Marker图标
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                    .fromResource(R.drawable.end_location);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option2 = new MarkerOptions()
                    .position(point2).icon(bitmap2).zIndex(5);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option2);

            //画线
            initRoadData();
        }
    }


    /**
     * Builds the polyline points from list and skips isolated spikes. An interior point more than
     * 100 m from both neighbours is replaced by its successor; the endpoints are always kept.
     */
    private void initRoadData() {
        List<LatLng> polylines = new ArrayList<LatLng>();

        for (int i = 0; i < list.size(); i++) {
            LatLng prell;    //除去第一个的点的前一个点
            if (i - 1 >= 0) {
                prell = new LatLng(list.getJSONObject(i - 1).getDouble("latitude"),
                        list.getJSONObject(i - 1).getDouble("longitude"));
            } else {
                prell = null;
            }
            LatLng curll = new LatLng(list.getJSONObject(i).getDouble("latitude"),
                    list.getJSONObject(i).getDouble("longitude"));    //当前点
            LatLng backll;    //除去最后一个点后面的点
            if (i + 1 < list.size()) {
                backll = new LatLng(list.getJSONObject(i + 1).getDouble("latitude"),
                        list.getJSONObject(i + 1).getDouble("longitude"));
            } else {
                backll = null;
            }
            if (prell != null && curll != null && backll != null) {
                double lengthPre = DistanceUtil.getDistance(prell, curll);    //当前点与前一点的距离
                double lengthBack = DistanceUtil.getDistance(curll, backll);    //当前点与后一点的距离
                // For points A, B and C with AB = 150 m and BC = 200 m, B is swapped for C, giving
                // A, C, C.
                if (lengthPre > 100 && lengthBack > 100) {
                    polylines.add(backll);
                } else {
                    polylines.add(curll);
                }
            } else {
                polylines.add(curll);
            }
        }


        // A polyline needs at least two points; the same check lets getAngle(0) find a second
        // point.
        if (polylines.size() >= 2) {
            OverlayOptions polylineOptions = new PolylineOptions().points(polylines).width(10).color(Color.RED);
            mVirtureRoad = (Polyline) mBaiduMap.addOverlay(polylineOptions);
            //添加一个虚拟的小人
            OverlayOptions markerOptions = new MarkerOptions().flat(true).anchor
                    (0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.line))
                    .position(polylines.get(0)).rotate((float) getAngle(0));
            // Kept, with the polyline, for moveLooper to animate.
            mMoveMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));
        }

    }


    /**
     * Rotation of the segment starting at startIndex on the stored polyline; it throws when that
     * index has no next point.
     */
    private double getAngle(int startIndex) {
        if (startIndex + 1 >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Returns the marker rotation in degrees. Equal longitudes give 0 when heading north and 180
     * otherwise. The extra 180 is added when the segment heads west. For example, slope 1 heading
     * north-east gives 45-90 = -45, and heading south-west gives 135.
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
        if ((toPoint.longitude - fromPoint.longitude) < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        // Slope -1 heading north-west gives -45 + 180 - 90 = 45.
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * Marker and polyline created by initRoadData and used by the angle helpers and moveLooper.
     */
    private Marker mMoveMarker;
    private Polyline mVirtureRoad;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    private Handler mHandler;


    /**
     * Offset b in latitude = slope * longitude + b: slope 3 through latitude 2, longitude 1 gives
     * b = -1.
     */
    private double getInterception(double slope, LatLng point) {

        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * Slope of the stored polyline's segment starting at startIndex; it throws when there is no
     * next point.
     */
    private double getSlope(int startIndex) {
        if (startIndex + 1 >= mVirtureRoad.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
        LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
        return getSlope(startPoint, endPoint);

    }

    /**
     * Latitude change per longitude change. Equal longitudes return Double.MAX_VALUE as a vertical
     * marker, which getAngle, getXMoveDistance and moveLooper test for.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /**
     * Latitude part of one DISTANCE step along the line, DISTANCE * |slope| / sqrt(1 + slope^2).
     * Slope 1 gives about 0.0000707; a vertical line takes the full step.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Milliseconds between animation steps.
     */
    private static final int TIME_INTERVAL = 80;

    /**
     * Starts a worker thread that moves the marker along every polyline segment without end.
     * Position and rotation changes are posted to mHandler, and the thread sleeps between steps.
     */
    public void moveLooper() {
        new Thread() {

            public void run() {

                while (true) {
                    for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
                        final LatLng startPoint = mVirtureRoad.getPoints().get(i);
                        final LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                        // Called directly on the worker thread, unlike the posted updates below.
                        mMoveMarker.setPosition(startPoint);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (mapView == null)
                                    return;
                                mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                            }
                        });
                        double slope = getSlope(startPoint, endPoint);
                        //是不是正向的标示
                        boolean isReverse = (startPoint.latitude > endPoint.latitude);
                        double intercept = getInterception(slope, startPoint);

                        // Negative when heading north, so subtracting it below raises the
                        // latitude.
                        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);


                        // Continues while latitude has not passed the end, at or below it going
                        // north and above it going south. A vertical segment spanning 0.001
                        // degrees takes about 10 steps, about 800 ms.
                        for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                            LatLng latLng = null;
                            if (slope != Double.MAX_VALUE) {
                                // Longitude is solved from the line equation for each latitude;
                                // vertical segments keep the start longitude.
                                latLng = new LatLng(j, (j - intercept) / slope);
                            } else {
                                latLng = new LatLng(j, startPoint.longitude);
                            }

                            final LatLng finalLatLng = latLng;

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (mapView == null)
                                        return;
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
     * Formats time as zero-padded minutes and seconds, with minutes not wrapped at 60: 3725 gives
     * 62:05.
     */
    private void setTime() {
        String str_ss = "";
        String str_mm = "";
        int ss = time % 60;
        int mm = time / 60;
        if (ss < 10) {
            str_ss = "0" + ss;
        } else {
            str_ss = "" + ss;
        }
        if (mm < 10) {
            str_mm = "0" + mm;
        } else {
            str_mm = "" + mm;
        }
        this.tv_time.setText(str_mm + ":" + str_ss);
    }

    /**
     * MapView needs the activity's lifecycle calls forwarded to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Unsubscribes and drops all queued messages, which stops the timer. An open session is saved
     * for initCacheData; otherwise the saved state is cleared and WalkService is stopped.
     */
    @Override
    protected void onDestroy() {
        RefreshSender.getInstances().deleteObserver(this);
        handler.removeCallbacksAndMessages(null);

        if (isOpen) {
            JSONObject o = new JSONObject();
            String saveDate = PreferencesUtil.getInstatnce(getApplicationContext()).getString("walkTemp");
            if (!TextUtils.isEmpty(saveDate)) {
                o = JSON.parseObject(saveDate);
            }

            // After a restore these fields were never set, so the values already saved are written
            // back.
            if (TextUtils.isEmpty(str_driver_msg)) {
                str_driver_msg = o.getString("str_driver_msg");
            }
            if (TextUtils.isEmpty(strAddress)) {
                strAddress = o.getString("strAddress");
            }
            o.put("str_driver_msg", str_driver_msg);
            o.put("strAddress", strAddress);
            o.put("time", time);
            // Stored in epoch seconds so that initCacheData can add the time spent away.
            o.put("start_time", System.currentTimeMillis() / 1000);
            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", o.toJSONString());
        } else {
            // Empty values make the next initCacheData skip the restore.
            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkTemp", "");
            PreferencesUtil.getInstatnce(getApplicationContext()).save("refId", "");
            PreferencesUtil.getInstatnce(getApplicationContext()).save("walkType", "");
            Intent intent = new Intent(this, WalkService.class);
            stopService(intent);
        }
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Broadcasts the refresh message type to all RefreshSender observers.
     */
    private void sendRefresh() {

        JSONObject object = new JSONObject();
        object.put("type", MsgType.SafeTravelMainActivity_ReFresh);
        RefreshSender.getInstances().sendMessage(object.toJSONString());
    }

    /**
     * Handles only Baidu location messages; other message types are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        JSONObject object = JSON.parseObject(data.toString());

        if (MsgType.BaiDuLoacation.equals(object.getString("type"))) {
            if (list == null) {
                list = new JSONArray();
            }
            // The raw message is stored, and its latitude and longitude keys are what the drawing
            // code reads.
            list.add(object);
            BDLocation temp = new BDLocation();
            // Kept even while closed, so onBtn can tell that a fix exists.
            latitude = object.getDouble("latitude");
            longitude = object.getDouble("longitude");
            temp.setLatitude(object.getDouble("latitude"));
            temp.setLongitude(object.getDouble("longitude"));

            setLocation(temp);

            // Uploading and track drawing happen only during an open session.
            if (isOpen) {
                send(temp.getLatitude(), temp.getLongitude());
                drawableWay();
            }
        }
    }

    /**
     * Shows a toast for a share result, an error or a cancel, and logs the error message when one
     * is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            YeLuActivity.this.showCustomToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            YeLuActivity.this.showCustomToast("分享失败啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            YeLuActivity.this.showCustomToast("分享取消了");
        }
    };
}
