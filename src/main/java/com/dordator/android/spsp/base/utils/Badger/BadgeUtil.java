/*
 * Resets the badge state: it stores a count of 0 under badgeNum and cancels every notification
 * this app has posted.
 */
package com.dordator.android.spsp.base.utils.Badger;

import android.app.NotificationManager;
import android.content.Context;

import com.dordator.android.spsp.base.utils.PreferencesUtil;

/**
 * 桌面角标。平台没有角标接口：角标数记在本地设置里，桌面显示的数字来自应用的通知
 */
public class BadgeUtil {

    /** 本地设置中的角标数 */
    private static final String BADGE_NUM = "badgeNum";

    /**
     * 角标清零：记数归 0，并清除本应用的全部通知
     */
    public static void initNum(Context context) {
        PreferencesUtil.getInstatnce(context).save(BADGE_NUM, 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If getSystemService returns null, only the stored count is reset.
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
