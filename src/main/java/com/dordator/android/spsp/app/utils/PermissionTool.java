/*
 * Two stateless checks: whether the GPS location provider is switched on, and whether the app
 * holds the camera permission on a device that has a camera.
 */
package com.dordator.android.spsp.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.dordator.android.core.App;

/**
 * 权限与设备检查
 */
public class PermissionTool {

    /** GPS 定位是否打开 */
    public static boolean isOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off. Only the GPS provider is checked, so
        // network-only location still gives false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** 摄像头能否使用：已授予相机权限，且设备有摄像头 */
    public static boolean isCameraCanUse() {
        // Uses the application context from App, so callers need not pass a Context.
        Context context = App.app();
        // Context.checkSelfPermission exists from API 23. FEATURE_CAMERA_ANY is true for a front,
        // back or external camera.
        return context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
