/*
 * Both methods only show the activity's custom toast saying the 群防群治 app, in its public or police
 * edition, is not installed, and nothing is launched.
 */
package com.dordator.android.spsp.app.utils;

import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.app.widget.views.CircleBarView;

/**
 * 打开群防群治。群防群治是另一个程序（单独的模块，不在本应用里），
 * 这里是替身：只提示它没有安装，进度环不用。
 */
public class JumpUtils {

    /** 群众版群防群治 */
    public static void jumpNormalQf(BaseAppActivity activity, CircleBarView barView) {
        activity.showCustomToast("未安装群防群治，请先安装");
    }

    /** 警务版群防群治 */
    public static void jumpPoliceQf(BaseAppActivity activity, CircleBarView barView) {
        activity.showCustomToast("未安装群防群治（警务版），请先安装");
    }
}
