/*
 * Wraps one LocationClient per instance, with a single listener registered in the constructor that
 * forwards every fix to the caller's OnLocationResult. Callers start and stop it through startGPS
 * and stopGPS. They can also reach the client through getmLocationClient to request extra fixes,
 * as WalkService does.
 */
package com.dordator.android.spsp.app.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：包装 LocationClient，把每次定位结果交给 OnLocationResult.onOk（主线程）。
 */
public class BDLocationOpr {

    public interface OnLocationResult {
        void onOk(BDLocation location);
    }

    private final LocationClient mLocationClient;

    public BDLocationOpr(final OnLocationResult result, Context context) {
        mLocationClient = new LocationClient(context);
        // The listener is attached before any start call, so no fix after the first startGPS is
        // missed.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                result.onOk(location);
            }
        });
    }

    /** 开始定位；每次调用都会报告一次当前位置 */
    public void startGPS() {
        mLocationClient.start();
    }

    /** 停止定位，之后不再回调 */
    public void stopGPS() {
        mLocationClient.stop();
    }

    public LocationClient getmLocationClient() {
        return mLocationClient;
    }
}
