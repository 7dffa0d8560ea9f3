/*
 * Validates mainland mobile and landline numbers with regular expressions, and opens a direct
 * call, the dialer or the SMS app through implicit intents built from a tel: or smsto: URI.
 */
package com.dordator.android.spsp.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话号码校验和拨号、短信
 */
public class PhoneUtils {

    /**
     * 手机号：1 开头、第二位 3-9，共 11 位
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() must cover the whole string. "13812345678" passes, "12812345678" fails on the
        // second digit, and a "+86" prefix fails.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 固定电话：区号(0 开头 3-4 位，可带 "-")+7-8 位号码，或不带区号的 7-8 位号码
     */
    public static boolean isPhone(String phone) {
        // "0571-88888888", "057188888888" and "88888888" pass. A local number with no area code
        // may not start with 0.
        return phone != null && phone.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
    }

    /**
     * 联系电话：手机号或固定电话
     */
    public static boolean isPhone2(String phone) {
        // Null returns false, because both checks reject null first.
        return isMobileNO(phone) || isPhone(phone);
    }

    /**
     * 直接呼叫（需 CALL_PHONE 权限，调用方先检查）
     */
    public static void call(String phone, Activity activity) {
        // The number is passed as given. Without CALL_PHONE, startActivity throws a
        // SecurityException.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /**
     * 打开拨号界面并填好号码
     */
    public static void calldial(String phone, Activity activity) {
        // ACTION_DIAL needs no permission, and the user still presses call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 打开短信界面，收件人为 phone
     */
    public static void sendSMS(String phone, Activity activity) {
        // ACTION_SENDTO with an smsto: URI is resolved only by messaging apps.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }
}
