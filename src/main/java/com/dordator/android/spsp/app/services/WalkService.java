/*
 * Runs one location client on two triggers. onCreate starts the client and then posts a Runnable
 * on the main looper that asks for a fresh fix every INTERVAL milliseconds. Each fix goes through
 * onLocation, which always broadcasts it and also appends it to the saved walkTemp record, but
 * only while that record is open. walkTemp is read fresh from preferences on every fix rather than
 * cached. onDestroy removes the pending Runnable before stopping the client.
 */
package com.dordator.android.spsp.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.app.xmpp.MsgType;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

/**
 * 平安出行的定位服务：定时定位，每次的位置以 BaiDuLoacation 消息发给夜车、夜路界面；
 * 出行进行中（walkTemp 的 isOpen 为真）时把位置记入 walkTemp 的轨迹 zuobiao_list 和最后位置 latitude、longitude，
 * 界面关闭后再打开时据此恢复
 */
public class WalkService extends Service {

    /** 定位间隔（毫秒） */
    public static final int INTERVAL = 10000;

    private BDLocationOpr locationOpr;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each request, giving one requested fix per interval until onDestroy
     * removes it.
     */
    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            locationOpr.getmLocationClient().requestLocation();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
            @Override
            public void onOk(BDLocation location) {
                onLocation(location);
            }
        }, this);
        locationOpr.startGPS();
        // The first manual request waits a full interval, so until then fixes come only from
        // startGPS.
        handler.postDelayed(request, INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts polling; the intent itself is not read.
        return START_STICKY;
    }

    private void onLocation(BDLocation location) {
        JSONObject point = new JSONObject();
        point.put("type", MsgType.BaiDuLoacation);
        point.put("latitude", location.getLatitude());
        point.put("longitude", location.getLongitude());
        //记录轨迹
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(getApplicationContext());
        String saveDate = prefs.getString("walkTemp");
        if (!TextUtils.isEmpty(saveDate)) {
            JSONObject o = JSON.parseObject(saveDate);
            if (o.getBooleanValue("isOpen")) {
                // zuobiao_list is stored as JSON text inside the record, not as a nested array, so
                // it is parsed on read and written back with toJSONString; a missing list starts
                // empty. Example: a record {"isOpen":true} comes back with zuobiao_list holding
                // the text of a one-point array, and latitude and longitude set to that point.
                JSONArray track = o.getString("zuobiao_list") == null ? new JSONArray() : JSON.parseArray(o.getString("zuobiao_list"));
                track.add(point);
                o.put("zuobiao_list", track.toJSONString());
                o.put("latitude", location.getLatitude());
                o.put("longitude", location.getLongitude());
                prefs.save("walkTemp", o.toJSONString());
            }
        }
        // Sent whether or not a walk is open, so listeners still get the position when nothing is
        // being recorded.
        RefreshSender.getInstances().sendMessage(point.toJSONString());
    }

    @Override
    public void onDestroy() {
        // Removing the callback first keeps a pending run from calling requestLocation on a
        // stopped client.
        handler.removeCallbacks(request);
        locationOpr.stopGPS();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
