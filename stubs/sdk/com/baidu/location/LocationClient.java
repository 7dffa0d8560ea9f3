/*
 * Reports at most once per start or requestLocation, using the system's last cached fix. Baidu's
 * LocationClient takes a fresh fix, can repeat at the option's scan interval, and also calls back
 * on failure with an error location type.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 替身（stand-in）：百度定位 SDK 的定位客户端。
 * start 和 requestLocation 时取系统 LocationManager 中 GPS 或网络定位最新的已知位置，
 * 用系统 Geocoder 解析地址（有的话），在主线程交给监听器；没有位置（或没有权限）时不回调。
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /** 已启动时请求一次定位，结果异步送到监听器 */
    public void requestLocation() {
        if (!started) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = lastKnownLocation();
                if (location == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // 没有定位权限
            } catch (IllegalArgumentException e) {
                // 设备没有这个定位源
            }
        }
        if (best == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        // System fixes are WGS-84, while Baidu's client converts to the coordinate type set in its
        // options.
        location.setLatitude(best.getLatitude());
        location.setLongitude(best.getLongitude());
        location.setRadius(best.hasAccuracy() ? best.getAccuracy() : 0);
        location.setAddrStr(address(best.getLatitude(), best.getLongitude()));
        return location;
    }

    /** 系统 Geocoder 解析出的地址，解析不了时为 null */
    private String address(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
