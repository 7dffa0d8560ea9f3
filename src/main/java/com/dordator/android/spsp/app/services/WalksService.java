/*
 * Keeps a patrol track both in preferences and on the server. The first onStartCommand builds the
 * location client and then either resumes a saved patrol or starts a new one. A new one resets the
 * saved points, asks the server for a new record and, once the id arrives, starts a Runnable that
 * restarts the client every INTERVAL milliseconds. Each fix goes to record, which appends it to
 * walkTemps and uploads it against the saved refid. startTime is only read here, so another part
 * of the app must write it first.
 */
package com.dordator.android.spsp.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.utils.BDLocationOpr;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 巡逻记录服务：开始时在服务器上建一条进行中的巡逻记录（dataType 1，id 存为 refid），
 * 之后每隔一段时间定位一次，把位置（latitude、longitude、createTime）追加到 walkTemps 并上传到该巡逻的轨迹。
 * 结束巡逻（XunLuoEndActivity）提交后停止本服务。
 */
public class WalksService extends Service {

    /** 定位间隔（毫秒） */
    public static final long INTERVAL = 10000;

    private BDLocationOpr locationOpr;
    /**
     * Set in onDestroy and checked by the server callback, so a reply that arrives after the
     * service stops does not post locate again.
     */
    private boolean destroyed;
    private final Handler handler = new Handler();
    /**
     * Each run calls startGPS again, which per BDLocationOpr reports one more fix, then reposts
     * itself.
     */
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            locationOpr.startGPS();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start does any work; later starts while the service is alive skip this
        // block, so a second start cannot replace the running patrol.
        if (locationOpr == null) {
            locationOpr = new BDLocationOpr(new BDLocationOpr.OnLocationResult() {
                @Override
                public void onOk(BDLocation location) {
                    record(location);
                }
            }, this);
            String enterpriseRefId = intent == null ? null : intent.getStringExtra("enterpriseRefId");
            final PreferencesUtil prefs = PreferencesUtil.getInstatnce(getApplicationContext());
            // A null intent with a saved refid is treated as a system restart: walkTemps and refid
            // are kept, and locating resumes without a new server record. A null intent with no
            // saved refid goes on to create a fresh record with a null enterpriseRefId.
            if (intent == null && !StringUtils.isEmpty(prefs.getString("refid"))) {
                // 服务被系统重启：沿用已保存的巡逻记录和轨迹，继续定位
                handler.post(locate);
                return START_STICKY;
            }
            // Clears leftover points and id so the new patrol starts empty; refid stays empty
            // until the server answers.
            prefs.save("walkTemps", "[]");
            prefs.save("refid", "");
            // 建立进行中的巡逻记录
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
            params.addBodyParameter("startDate", prefs.getString("startTime"));
            params.addBodyParameter("dataType", "1");
            HttpUtil.postNoProcess(getApplicationContext(), UrlConfig.XUNLUO_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // Reads the reply as a JSON object with an id field; that id becomes the
                    // xunluoId of every uploaded point.
                    prefs.save("refid", JSON.parseObject(str).getString("id"));
                    // 记录建好后开始定位，轨迹点都归到这条记录
                    if (!destroyed) {
                        handler.post(locate);
                    }
                }

                // This callback is empty, so if creating the record fails, refid stays empty and
                // locating never starts.
                @Override
                public void complete(String str) {

                }
            });
        }
        return START_STICKY;
    }

    /** 记下一个位置 */
    private void record(BDLocation location) {
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(getApplicationContext());
        JSONArray points = JSON.parseArray(prefs.getString("walkTemps"));
        // If parsing the saved text yields null, a new array is started.
        if (points == null) {
            points = new JSONArray();
        }
        JSONObject point = new JSONObject();
        // Coordinates are saved as strings and createTime as epoch milliseconds; for example,
        // latitude 31.2 is stored as "31.2".
        point.put("latitude", location.getLatitude() + "");
        point.put("longitude", location.getLongitude() + "");
        point.put("createTime", System.currentTimeMillis());
        points.add(point);
        prefs.save("walkTemps", points.toJSONString());
        String refid = prefs.getString("refid");
        // Each point is saved locally first, and uploaded only when a record id exists; both
        // callbacks are empty, so a failed upload is not retried and the point remains only in
        // walkTemps.
        if (!StringUtils.isEmpty(refid)) {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("xunluoId", refid);
            params.addBodyParameter("latitude", point.getString("latitude"));
            params.addBodyParameter("longitude", point.getString("longitude"));
            HttpUtil.postNoProcess(getApplicationContext(), UrlConfig.XUNLUO_POINT_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String str) {

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Removing locate before stopGPS keeps a queued run from starting the client again;
        // locationOpr is still null if onStartCommand never ran.
        handler.removeCallbacks(locate);
        if (locationOpr != null) {
            locationOpr.stopGPS();
        }
    }
}
