package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

/**
 * 替身（stand-in）：极光推送 SDK。没有推送服务，注册 id 为空串，页面统计无事可做。
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        // JPush returns the device's registered id.
        return "";
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
